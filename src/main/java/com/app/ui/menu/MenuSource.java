/*
 * Supplies menu items and reports whether they need rebuilding before use.
 */
package com.app.ui.menu;

import javax.swing.JMenuItem;

public interface MenuSource {
	boolean isDirty();

	JMenuItem[] getItems();
}
