/*
 * Customizes the path chooser for source paths: it names the file type and cuts a path that points
 * inside a jar or zip archive back to the archive file itself.
 */
package com.zendeno.frontend.sessiondialogs;

import java.io.File;
import java.util.List;

import javax.swing.JDialog;

/**
 * Path list for customizing the source path.
 */
public class SourcePathDialog extends PathChooserDialog {
    public SourcePathDialog(JDialog ownerDialog) {
        super(ownerDialog);
    }

    public SourcePathDialog(JDialog ownerDialog, List<String> fileNames) {
        super(ownerDialog, fileNames);
    }

    @Override
    protected String getFileTypeName() {
        return "source path";
    }

    @Override
    protected File normalizeFile(File f) {
        // Searches the lowercased path so .JAR! also matches, but cuts the original path to keep
        // its case; .zip! is checked only when no .jar! is found. Example: lib/Src.JAR!/pkg has
        // .jar! at index 7, so the first 11 characters, lib/Src.JAR, are kept.
        String fileName = f.getPath();
        String inputLower = fileName.toLowerCase();
        int index = inputLower.indexOf(".jar!");
        if (index < 0) {
            index = inputLower.indexOf(".zip!");
        }
        // An index of 0 means the path begins with the marker, and it is returned unchanged.
        if (index > 0) {
            return new File(fileName.substring(0, index + 4));
        }
        return f;
    }
}
