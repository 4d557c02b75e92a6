/*
 * Configures the inherited path chooser for native library paths by picking directories only,
 * installing no file filter and supplying the singular or plural item name and type name used in
 * its texts.
 */
package com.zendeno.frontend.sessiondialogs;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Simple path chooser dialog for choosing a list of native library paths.
 */
public class PathChooserDialog extends PathChooserDialog2 {
    public PathChooserDialog(JDialog parentDialog) {
        super(parentDialog);
    }

    public PathChooserDialog(JDialog parentDialog, List<String> paths) {
        super(parentDialog, paths);
    }

    @Override
    protected FileFilter getFileFilter() {
        return null;
    }

    @Override
    protected String getItemName(boolean plural) {
        return plural ? "directories" : "directory";
    }

    @Override
    protected int getFileSelectionMode() {
        // Only directories can be chosen, so every entry added is a directory rather than a
        // library file.
        return JFileChooser.DIRECTORIES_ONLY;
    }

    @Override
    protected String getFileTypeName() {
        return "native library path";
    }

}
