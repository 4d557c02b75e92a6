/*
 * Draws each list cell as the item's name, with the dialog's item icon; each value must be a
 * NamedItem for the cast to succeed, and the name is passed on as the text to render.
 */
package com.A.A.B.chooser;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ChooserRenderer extends DefaultListCellRenderer {
	private ChooserDialog dialog;

	public ChooserRenderer(ChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, ((NamedItem)value).getName(), index, isSelected, cellHasFocus);
		setIcon(dialog.getItemIcon());
		return this;
	}
}
