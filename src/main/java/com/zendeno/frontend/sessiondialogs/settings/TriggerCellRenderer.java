/*
 * Renders trigger list entries. A null value shows a fixed "no triggers" text with its own icon;
 * any other value keeps its default text and gets the shared triggers icon from
 * SessionSettingsDialog.
 */
package com.zendeno.frontend.sessiondialogs.settings;

import com.zendeno.frontend.sessiondialogs.SessionSettingsDialog;
import com.zendeno.frontend.FrontendApplication;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class TriggerCellRenderer extends DefaultListCellRenderer {
	private static final Icon noTriggersIcon = FrontendApplication.loadIcon("no_triggers_16.png");

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Icon icon;
		if (value == null) {
			value = "[No triggers]";
			icon = noTriggersIcon;
		} else {
			icon = SessionSettingsDialog.triggersIcon;
		}
		// The base call sets the text and clears the icon for values that are not icons, so
		// setIcon must come after it. The renderer returns itself, as DefaultListCellRenderer
		// does.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		setIcon(icon);
		return this;
	}
}
