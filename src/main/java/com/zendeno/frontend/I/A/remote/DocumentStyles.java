package com.zendeno.frontend.I.A.remote;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Shows what the integration will do, as a styled text that the integration builds with the text
 * styles below. The integration is carried out when the wizard moves on from this screen.
 */
public class DocumentStyles extends WizardScreen {
    private static final String CLASS_NAME = DocumentStyles.class.getName();

    /**
     * PLAIN, NORMAL and TEXT_STYLE are one shared empty set, and text in any of them takes the
     * pane's default look.
     */
    public static final AttributeSet PLAIN = new SimpleAttributeSet();
    public static final AttributeSet NORMAL = PLAIN;
    public static final AttributeSet TEXT_STYLE = PLAIN;
    /**
     * LABEL_STYLE is bold only. VALUE_STYLE and HIGHLIGHT are bold in blue and in red.
     */
    public static final AttributeSet LABEL_STYLE = style(true, null, null);
    public static final AttributeSet VALUE_STYLE = style(true, new Color(0, 0, 160), null);
    public static final AttributeSet HIGHLIGHT = style(true, new Color(160, 0, 0), null);
    public static final AttributeSet HIGHLIGHT_STYLE = HIGHLIGHT;
    public static final AttributeSet CODE = style(false, null, "Monospaced");

    /**
     * Bold is always stored, even when false, so CODE carries an explicit non-bold. A null colour
     * or font family leaves that attribute unset.
     */
    private static AttributeSet style(boolean bold, Color color, String fontFamily) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setBold(style, bold);
        if (color != null) {
            StyleConstants.setForeground(style, color);
        }
        if (fontFamily != null) {
            StyleConstants.setFontFamily(style, fontFamily);
        }
        return style;
    }

    private JTextPane textPane;

    public DocumentStyles(Wizard wizard) {
        super(wizard, CLASS_NAME);
        initialize();
    }

    @Override
    public String getTitle() {
        return "Instructions";
    }

    @Override
    protected String getSubtitle() {
        return "Read what the wizard will do when you click Next";
    }

    /**
     * Shows the document built by the integration.
     */
    public void apply(DefaultStyledDocument document) {
        // The caret is reset to 0 so a long document opens scrolled to its top.
        textPane.setDocument(document);
        textPane.setCaretPosition(0);
    }

    /**
     * applyTo and setDocument both only delegate to apply.
     */
    public void applyTo(DefaultStyledDocument document) {
        apply(document);
    }

    public void setDocument(DefaultStyledDocument document) {
        apply(document);
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        textPane = new JTextPane();
        textPane.setEditable(false);
    }

    @Override
    protected boolean isVerticalFill() {
        return false;
    }

    @Override
    protected void layoutComponents(GridBagConstraints constraints) {
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        add(new JScrollPane(textPane), constraints);
        constraints.gridy++;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
    }

    @Override
    public boolean runConsole(Console console) throws UserCanceledException {
        console.println();
        try {
            // Reading the whole range from 0 to getLength() cannot be out of bounds, so the
            // checked exception is only rethrown.
            printText(textPane.getDocument().getText(0, textPane.getDocument().getLength()), console);
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
        console.println();
        // The returned answer defaults to OK.
        return console.askOkCancel("Continue?", true);
    }
}
