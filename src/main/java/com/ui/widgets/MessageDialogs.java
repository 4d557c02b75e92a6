package com.ui.widgets;

import com.ui.platform.Platform;

import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class MessageDialogs extends JOptionPane {

	public static final String[] OPTIONS = { "Yes", "No" };
	/**
	 * These flags and the check box are static and shared by all dialogs, so use them from the
	 * event thread only.
	 */
	private static boolean suppressAll = false;
	private static boolean rememberChoice = false;
	private static JCheckBox dontShowAgainBox;

	public static boolean isSuppressAll() {
		return suppressAll;
	}

	public static void setSuppressAll(boolean suppressAll) {
		MessageDialogs.suppressAll = suppressAll;
	}

	public static boolean isRememberChoice() {
		return rememberChoice;
	}

	public static void setRememberChoice(boolean rememberChoice) {
		MessageDialogs.rememberChoice = rememberChoice;
	}

	/**
	 * Brings up a message dialog.
	 *
	 * @param parentComponent
	 * determines the <code>Frame</code>
	 * in which the dialog is displayed; if <code>null</code>,
	 * or if the <code>parentComponent</code> has no
	 * <code>Frame</code>, a
	 * default <code>Frame</code> is used
	 * @param message the <code>Object</code> to display
	 * @exception HeadlessException
	 * if <code>GraphicsEnvironment.isHeadless</code>
	 * returns <code>true</code>
	 * @see #showMessageDialogInternal
	 */
	public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType, Icon icon) {
		showMessageDialogInternal(parentComponent, message, title, messageType, icon, false);
	}

	public static void showMessageDialogInternal(Component parentComponent, Object message, String title, int messageType, Icon icon, boolean suppress) {
		showCustomDialog(parentComponent, message, title, JOptionPane.DEFAULT_OPTION, messageType, icon, null, null, suppress);
	}

	/**
	 * Brings up an option dialog.
	 *
	 * @param parentComponent
	 * determines the <code>Frame</code> in which the
	 * dialog is displayed; if <code>null</code>, or if the
	 * <code>parentComponent</code> has no <code>Frame</code>, a
	 * default <code>Frame</code> is used
	 * @param message the <code>Object</code> to display
	 * @param optionType an int designating the options available on the dialog:
	 * <code>YES_NO_OPTION</code>, or
	 * <code>YES_NO_CANCEL_OPTION</code>,
	 * or <code>OK_CANCEL_OPTION</code>
	 * @return the index of the chosen option, or the chosen value when no options are
	 * given; -1 if the user has closed the dialog
	 * @exception HeadlessException
	 * if <code>GraphicsEnvironment.isHeadless</code> returns
	 * <code>true</code>
	 * @see #YES_NO_OPTION
	 * @see #YES_NO_CANCEL_OPTION
	 */
	public static int showOptionDialog(Component parentComponent, Object message, String messageTitle, int optionType, int messageType, Icon icon,
			Object[] options, Object initialValue) {
		return showCustomDialog(parentComponent, message, messageTitle, optionType, messageType, icon, options, initialValue, false);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <E extends Enum<E>> E showEnumDialog(Component parentComponent, Object message, String messageTitle, int optionType, int messageType,
			Icon icon, E initialValue, E defaultValue, boolean suppress) {
		// The options are every constant of the enum, so the returned index maps straight into
		// this array.
		E[] options = initialValue.getDeclaringClass().getEnumConstants();
		int res = showCustomDialog(parentComponent, message, messageTitle, optionType, messageType, icon, options, initialValue, suppress);
		// -1 covers a closed dialog as well as an unmatched value.
		if (res == -1) {
			return defaultValue;
		}
		return options[res];
	}

	/*
	 * Shows the dialog. When suppressOption is set, a "don't show again" check box is
	 * added below the message.
	 */
	public static int showCustomDialog(Component parentComponent, Object mesg, String title, int optionType, int messageType, Icon icon, Object[] options,
			Object initialValue, boolean suppressOption) {
		// Each dialog clears suppressAll, so isDontShowAgainChecked reflects this dialog's check
		// box unless it is set again afterwards.
		setSuppressAll(false);
		if (parentComponent != null) {
			// Records the owning frame for ThemedDialog. When no ancestor is a BaseFrame, null is
			// stored.
			if (parentComponent instanceof BaseFrame) {
				ThemedDialog.setLastFrame((BaseFrame) parentComponent);
			} else {
				ThemedDialog.setLastFrame((BaseFrame) SwingUtilities.getAncestorOfClass(BaseFrame.class, parentComponent));
			}
		}

		if (suppressOption) {
			// wrap the suppressed content into an array
			mesg = new Object[] { mesg, createDontShowCheckBox() };
		}

		JOptionPane pane = new JOptionPane(mesg, messageType, optionType, icon, options, initialValue);

		pane.setInitialValue(initialValue);

		Window owner;
		// createDialog is given the enclosing Window rather than an inner component, so the dialog
		// centers on and is owned by that window.
		if ((parentComponent != null) && !(parentComponent instanceof Window)) {
			owner = (Window) SwingUtilities.getAncestorOfClass(Window.class, parentComponent);
			if (owner != null) {
				parentComponent = owner;
			}
		}

		JDialog dialog = pane.createDialog(parentComponent, title);
		dialog.setBackground(UIManager.getColor("control"));
		if (Platform.needsDialogBottomInset()) {
			JComponent content = (JComponent) dialog.getContentPane();
			content.setBorder(BorderFactory.createEmptyBorder(0, 0, 11, 0));
		}

		dialog.pack();

		pane.selectInitialValue();

		// The dialog is modal, so this call blocks until the dialog closes; pane.getValue() is
		// read only after that.
		dialog.setVisible(true);

		Object selectedValue = pane.getValue();
		if (selectedValue == null) {
			return -1;
		}
		if (options == null) {
			// With no custom options, JOptionPane reports the chosen button as an Integer, such as
			// YES_OPTION.
			if (selectedValue instanceof Integer) {
				return ((Integer) selectedValue);
			}
			return -1;
		}

		for (int counter = 0, maxCounter = options.length; counter < maxCounter; counter++) {
			// The options must be non-null elements, or equals() throws here.
			if (options[counter].equals(selectedValue)) {
				return counter;
			}
		}
		return -1;
	}

	public static boolean isDontShowAgainChecked() {
		// When suppressAll is set, the remembered choice replaces the check box; otherwise it
		// reads the box from the most recent dialog, if any.
		return suppressAll ? rememberChoice : (dontShowAgainBox != null && dontShowAgainBox.isSelected());
	}

	/**
	 * Replaces the shared box each time, so only the latest suppressible dialog can be queried.
	 */
	private static JCheckBox createDontShowCheckBox() {
		dontShowAgainBox = new JCheckBox("Don't show this dialog again");
		dontShowAgainBox.setSelected(false);
		dontShowAgainBox.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		return dontShowAgainBox;
	}

}
