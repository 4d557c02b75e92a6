/*
 * Base panel with style helpers that subclasses wrap around their widgets. Most tweaks apply only
 * when isThemed is true and LafUtils.isWindows() holds: the component becomes non-opaque and takes
 * its foreground from getThemeTarget. The text field and combo box helpers return their argument
 * unchanged, as override points.
 */
package com.A.A.B.table;

import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.LafUtils;
import com.jidesoft.combobox.AbstractComboBox;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * A panel containing a basic styling.
 */
public class FormPanel extends JPanel {
	protected JComponent styleComponent(JComponent component) {
		// Both conditions must hold; otherwise the component is returned untouched.
		if (isThemed() && LafUtils.isWindows()) {
			component.setOpaque(false);
			component.setForeground(this.getThemeTarget().getForeground());
		}
		return component;
	}
	
	protected void styleRadioButtons(EnumRadioGroup<?> buttons) {
		for (JRadioButton button: buttons.getButtons()) {
			styleComponent(button);
		}
	}
	
	protected JTextField styleTextField(JTextField text) {
		return text;
	}
	
	protected JComboBox styleComboBox(JComboBox comboBox) {
		return comboBox;
	}
	

	protected TitledBorder styleTitledBorder(TitledBorder border) {
		if (isThemed() && LafUtils.isWindows()) {
			border.setTitleColor(this.getThemeTarget().getForeground());
        }
		return border;
	}
	
	protected AbstractComboBox styleJideComboBox(AbstractComboBox comboBox) {
		if (isThemed()) {
	        // Building a new Color from the RGB value gives a plain Color instead of the
	        // look-and-feel's own instance. Unlike the other helpers, this one does not check
	        // LafUtils.
	        comboBox.setForeground(new Color(UIManager.getColor("TextField.foreground").getRGB()));
		}
        return comboBox;
	}
	
	protected JPanel createTitledPanel(String title, LayoutManager layout) {
        JPanel widget = new JPanel();
        // The titled border is the outer part, with 3 pixels of empty padding inside it.
        widget.setBorder(BorderFactory.createCompoundBorder(styleTitledBorder(
        		BorderFactory.createTitledBorder(title)),BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        widget.setLayout(layout);
        // The cast holds because styleComponent returns the same component it was given.
        return (JPanel)styleComponent(widget);
	}
	
	/**
	 * Override in selected cases to avoid theme-reliant tweaks.
	 */
	protected boolean isThemed() {
		return true;
	}
	
	/**
	 * Override this to change target of style tweaks.
	 */
	protected JComponent getThemeTarget() {
        return this;
	}
}
