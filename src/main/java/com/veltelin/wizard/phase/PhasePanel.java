package com.veltelin.wizard.phase;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;

import java.awt.GridBagConstraints;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * One page of a wizard. Its name is its card in the wizard's card layout; show() brings it up.
 */
public class PhasePanel extends JPanel {
    private final WizardPanel wizard;
    /** Set while the wizard switches to this card, so the layout's own show() makes it visible. */
    private boolean showing;

    public PhasePanel(WizardPanel wizard, String name) {
        this.wizard = wizard;
        setName(name);
    }

    protected WizardPanel getWizard() {
        return wizard;
    }

    public Window getOwnerWindow() {
        return SwingUtilities.getWindowAncestor(this);
    }

    /**
     * Makes this page the wizard's current page.
     */
    @Override
    public void show() {
        // When re-entered while the wizard switches to this card, this runs the plain show;
        // without the flag, showPanel would be called again and recurse.
        if (showing || wizard == null) {
            super.show();
            return;
        }
        showing = true;
        try {
            wizard.showPanel(this);
        } finally {
            // Cleared in finally, so an exception in showPanel does not leave later show() calls
            // going around the wizard.
            showing = false;
        }
    }

    /**
     * Lays the page out again after its content changed.
     */
    public void refresh() {
        // revalidate() lays the page out again; repaint() draws the result.
        revalidate();
        repaint();
    }

    /**
     * Adds a wrapped, read-only text in the label font as a row of the page's grid bag layout,
     * filling the row's width, and moves to the next row.
     */
    protected void addDescription(String text, GridBagConstraints gbc) {
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setOpaque(false);
        // Uses a fresh label's font so the text matches the page's labels rather than the
        // text-area font.
        area.setFont(new JLabel().getFont());
        // The caller's fill is put back after adding. The constraints can then be reused for the
        // next rows; only gridy moves on.
        int fill = gbc.fill;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(area, gbc);
        gbc.fill = fill;
        gbc.gridy++;
    }

    /**
     * Checks the page's input before the wizard moves on; false keeps the wizard on the page.
     */
    protected boolean validateInput() {
        return true;
    }

    /**
     * Called before the wizard completes from this page.
     */
    protected void prepareCompletion() {
    }

    /**
     * Called when the wizard leaves the page; false keeps the wizard on it.
     */
    public boolean finish() {
        return true;
    }

    /**
     * Whether the wizard may leave the phase this page heads.
     */
    public boolean canLeave() {
        return true;
    }

    /**
     * In console mode the wizard asks the page's questions on the console; false cancels the
     * wizard.
     */
    public boolean showConsole(Console console) throws UserCanceledException {
        // Subclasses override handleConsole. The default asks nothing and lets the wizard go on.
        return handleConsole(console);
    }

    public boolean handleConsole(Console console) throws UserCanceledException {
        return true;
    }
}
