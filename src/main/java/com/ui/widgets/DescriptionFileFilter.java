package com.ui.widgets;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories and the files of one name, described by that name.
 */
public class DescriptionFileFilter extends FileFilter {
    private final String fileName;

    public DescriptionFileFilter(String fileName) {
        this.fileName = fileName;
    }

    public boolean accept(File f) {
        // Directories always pass so the user can navigate. Files match on the full name, ignoring
        // case.
        return f.isDirectory() || f.getName().equalsIgnoreCase(fileName);
    }

    public String getDescription() {
        return fileName;
    }
}
