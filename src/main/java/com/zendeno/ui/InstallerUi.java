/*
 * User-interface contract for installer code: interactive or silent mode, parent window,
 * integration registration, and opening files.
 */
package com.zendeno.ui;

import java.awt.Frame;
import java.io.File;

public interface InstallerUi {
    boolean isInteractive();
    Frame getParentFrame();
    boolean isSilent();
    void registerIntegration(String name, String type, String url, String[] contentDirs, String uninstallTitle);
    void openFile(File file);
}
