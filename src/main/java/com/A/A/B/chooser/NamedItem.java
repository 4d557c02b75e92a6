/*
 * Items with a name that can be changed, used by the chooser, its renderer and NameUtils.
 */
package com.A.A.B.chooser;

public interface NamedItem {
	String getName();
	void setName(String name);
}
