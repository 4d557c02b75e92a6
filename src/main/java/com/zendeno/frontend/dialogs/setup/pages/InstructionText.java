package com.zendeno.frontend.dialogs.setup.pages;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * The explanatory text at the top of a setup page: a read-only, wrapping text area that looks
 * like a label and takes a whole row of the page's grid.
 */
final class InstructionText {
    private InstructionText() {
    }

    /**
     * Adds the text in the row gc points to and moves gc to the next row (column 0). Line breaks
     * in the text are kept; a trailing "\n" leaves an empty line below the text.
     */
    static JTextArea add(Container page, String text, GridBagConstraints gc) {
        // The text area is not editable, focusable, opaque or bordered, and it wraps at words, so
        // the page shows it as a wrapping label.
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setFocusable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setOpaque(false);
        area.setBorder(null);
        area.setFont(UIManager.getFont("Label.font"));

        // gc is shared with the rest of the page, so fill, weightx and insets are saved here and
        // put back after the add. gridx stays 0 and gridy stays advanced.
        int oldFill = gc.fill;
        double oldWeightx = gc.weightx;
        Insets oldInsets = gc.insets;
        gc.gridx = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0;
        // The left inset is dropped so the text starts at the page edge, while top, bottom and
        // right are kept.
        gc.insets = new Insets(oldInsets.top, 0, oldInsets.bottom, oldInsets.right);
        page.add(area, gc);
        gc.gridy++;
        gc.fill = oldFill;
        gc.weightx = oldWeightx;
        gc.insets = oldInsets;
        return area;
    }
}
