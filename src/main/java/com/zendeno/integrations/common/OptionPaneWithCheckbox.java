/*
 * Shows a modal JOptionPane dialog with an extra checkbox below it and returns the choice the way
 * JOptionPane's own option dialog does. Each showOptionDialog call replaces the one static
 * checkbox, so isDontShowAgain reports the most recently built dialog and is false before any has
 * been shown.
 */
package com.zendeno.integrations.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * JOptionPane with a "don't show again" checkbox for modal dialogs.
 */
public class OptionPaneWithCheckbox extends JOptionPane {
    private static JCheckBox chkDontShowAgain;

    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType, Icon icon) {
    	showOptionDialog(parentComponent, message, title, JOptionPane.DEFAULT_OPTION, messageType, icon, null, null);
    }
    
	public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon,
			Object[] options, Object initialValue) {
	    JOptionPane pane = new JOptionPane(message, messageType, optionType, icon, options, initialValue);
	    pane.setInitialValue(initialValue);
	    
	    // A non-window parent is replaced by its enclosing window; if none encloses it, the
	    // component itself is passed on.
	    if (parentComponent != null && !(parentComponent instanceof Window)) {
	    	Window parentWindow = (Window) SwingUtilities.getAncestorOfClass(Window.class, parentComponent);
	    	if (parentWindow != null) {
		    	parentComponent = parentWindow;
	    	}
	    }
	    
	    JDialog dialog = pane.createDialog(parentComponent, title);
	    
	    // Added after createDialog, the panel sits in the south region below the option pane, and
	    // pack then sizes the dialog to include it.
	    dialog.getContentPane().add(createDontShowAgainPanel(), BorderLayout.SOUTH);
	    dialog.setBackground(UIManager.getColor("control"));
	    
	    if (ConfigUtil.isMacOS()) {
	    	// leave an 11 pixel margin at the bottom of the dialog on Mac OS
	    	((JComponent) dialog.getContentPane()).setBorder(BorderFactory.createEmptyBorder(0, 0, 11, 0));
	    }
	    
	    dialog.pack();
	    pane.selectInitialValue();
	    // The dialog is modal, so this call blocks until the user answers or closes it.
	    dialog.setVisible(true);
	
		Object selectedValue = pane.getValue();
		if (selectedValue == null) {
		    return JOptionPane.CLOSED_OPTION;
		}
		// Without custom options the value is the Integer of the pressed standard button; with
		// options it is the chosen object, whose index is returned, e.g. options {"Yes", "No"} and
		// a click on No returns 1.
		if (options == null) {
		    if (selectedValue instanceof Integer) {
		    	return ((Integer) selectedValue).intValue();
			}
			return JOptionPane.CLOSED_OPTION;
		}
		int optionsCount = options.length;
		for (int i = 0; i < optionsCount; i++) {
		    if (options[i].equals(selectedValue)) {
		    	return i;
			}
		}
		return JOptionPane.CLOSED_OPTION;
	}

    public static boolean isDontShowAgain() {
        return chkDontShowAgain != null && chkDontShowAgain.isSelected();
    }

    private static Box createDontShowAgainPanel() {
    	chkDontShowAgain = new JCheckBox(" Don't show this dialog again");
        chkDontShowAgain.setSelected(false);

        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalStrut(5));
        box.add(chkDontShowAgain);
        box.add(Box.createHorizontalGlue());
        return box;
    }

}
