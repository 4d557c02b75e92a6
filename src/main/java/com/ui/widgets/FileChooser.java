package com.ui.widgets;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * A file chooser that can show a panel of options beside the file list.
 */
public class FileChooser extends JFileChooser {
    public FileChooser() {
        super();
    }

    public FileChooser(File currentDirectory) {
        super(currentDirectory);
    }

    public FileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    /**
     * An empty panel to fill with options and hand to setAccessoryPanel.
     */
    public static JPanel createAccessoryPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
        return panel;
    }

    /**
     * Shows the panel beside the file list; null removes it.
     */
    public void setAccessoryPanel(JPanel panel) {
        setAccessory(panel);
        revalidate();
        repaint();
    }
}
