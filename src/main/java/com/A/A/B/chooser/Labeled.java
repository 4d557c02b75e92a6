/*
 * Items identified by a display label, matched by label in ItemComboPanel and NameUtils.
 */
package com.A.A.B.chooser;

public interface Labeled {
	String getLabel();
}
