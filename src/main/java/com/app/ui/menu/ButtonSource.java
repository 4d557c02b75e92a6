/*
 * Supplies buttons and reports whether they need rebuilding before use.
 */
package com.app.ui.menu;

import javax.swing.AbstractButton;

public interface ButtonSource {
	boolean isDirty();

	AbstractButton[] getButtons();
}
