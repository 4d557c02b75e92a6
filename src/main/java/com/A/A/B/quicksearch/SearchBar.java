package com.A.A.B.quicksearch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The search bar - displays the current text as the user types, and highlights it
 * appropriately based on the search results.
 */
public class SearchBar extends JPanel {

    private static final Color BACKGROUND_COLOR = new Color(253, 254, 226);
    private static final Color FOUND_COLOR = Color.BLACK;
    private static final Color NOT_FOUND_COLOR = Color.RED;
    private static final Color PROMPT_NOT_FOUND_COLOR = Color.RED;
    private static final Color PROMPT_COLOR = Color.BLACK;

    private JLabel promptLabel;
    private JLabel textLabel;

    public SearchBar() {
        setLayout(new BorderLayout());
        promptLabel = new JLabel("Search for: ");
        promptLabel.setFont(promptLabel.getFont().deriveFont(Font.BOLD));
        add(promptLabel, BorderLayout.WEST);
        textLabel = new JLabel();
        add(textLabel, BorderLayout.CENTER);
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.BLACK),
                BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        setBackground(BACKGROUND_COLOR);
        updateSize();
    }

    /**
     * Resets the text label to the prompt's preferred size and resizes the bar.
     */
    public void updateSize() {
        Dimension promptSize = promptLabel.getPreferredSize();
        // The text label starts at the prompt's width, whatever text it holds.
        textLabel.setPreferredSize(promptSize);
        setSize(getPreferredSize());
    }

    /**
     * Updates the text and size of the search bar.
     */
    public void setText(String text) {
        textLabel.setText(text);
        // The label only grows, by one prompt width per step when the text is wider than the
        // current label. It shrinks only through updateSize.
        boolean resized = textLabel.getUI().getPreferredSize(textLabel).width > textLabel.getSize().width;
        if (resized) {
            Dimension size = textLabel.getSize();
            size.width += promptLabel.getSize().width;
            textLabel.setPreferredSize(size);
            setSize(getPreferredSize());
        }
    }

    /**
     * Updates the color of the search text based on whether it was found.
     */
    public void setTextFound(final boolean isFound) {
        // Posted to the event thread so the background search thread may call it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                textLabel.setForeground(isFound ? FOUND_COLOR : NOT_FOUND_COLOR);
            }
        });
    }

    /**
     * Updates the color of the prompt based on whether the search text was found.
     */
    public void setPromptFound(final boolean isFound) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                promptLabel.setForeground(isFound ? PROMPT_NOT_FOUND_COLOR : PROMPT_COLOR);
            }
        });
    }
}
