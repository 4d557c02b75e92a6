/*
 * Base class for setup wizard pages, with empty hooks for activation and deactivation and a helper
 * that places a text field and a button side by side.
 */
package com.zendeno.frontend.setup;

import com.zendeno.frontend.sessiondialogs.Screen;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class SetupPage extends Screen {
    public SetupPage(SetupWizard owner, String title) {
        super(owner, title);
    }

    public void onActivate() {
    }

    /**
     * Called by the wizard when it leaves this page for another one; no default behaviour.
     */
    public void onDeactivate() {
    }

    /**
     * The owner passed to the constructor is a SetupWizard, so the cast matches it.
     */
    protected SetupWizard getWizard() {
        return (SetupWizard) super.getWizard();
    }

    /**
     * The button keeps its preferred width but takes the text field's height, so both line up in
     * one row; the field takes the remaining width.
     */
    protected JPanel createFieldWithButton(JTextField textField, JButton button) {
        JPanel panel = new JPanel(new BorderLayout());
        Dimension size = button.getPreferredSize();
        size.height = textField.getPreferredSize().height;
        button.setPreferredSize(size);
        panel.add(textField, BorderLayout.CENTER);
        panel.add(button, BorderLayout.EAST);
        return panel;
    }
}
