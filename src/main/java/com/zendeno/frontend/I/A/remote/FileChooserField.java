package com.zendeno.frontend.I.A.remote;

import com.zendeno.frontend.wizard.Wizard;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Locates a file of the integrated product, for example its executable.
 */
public class FileChooserField extends FileLocatorStep {
    private static final String CLASS_NAME = FileChooserField.class.getName();

    private FileFilter fileFilter;
    private String fileName;
    private String location;

    /**
     * The location completes the file name in the question, for example " in your ...
     * installation".
     */
    public FileChooserField(Wizard wizard, FileFilter fileFilter, String fileName, String location) {
        // initialize() runs only after the fields are set, since the noun methods read fileName
        // and location.
        super(wizard, CLASS_NAME);
        this.fileFilter = fileFilter;
        this.fileName = fileName;
        this.location = location;
        initialize();
    }

    public File getSelectedFile() {
        return getFile();
    }

    @Override
    protected String getConfigNoun(boolean definiteArticle) {
        // For example, a fileName of "start script" gives "the start script" or "start script".
        return (definiteArticle ? "the " : "") + fileName;
    }

    @Override
    protected String getConfigNounForTarget(boolean definiteArticle) {
        // The location is appended with no separator, so it has to begin with a space.
        return getConfigNoun(definiteArticle) + location;
    }

    @Override
    protected FileFilter createFileFilter() {
        return fileFilter;
    }
}
