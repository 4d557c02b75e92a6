/*
 * Stands in for jclasslib's BrowserServices (the maker's, not to be used): what the class file browser asks of
 * the window it is shown in.
 */
package org.gjt.jclasslib.browser;

import org.gjt.jclasslib.browser.config.window.BrowserPath;
import org.gjt.jclasslib.structures.ClassFile;

import javax.swing.Action;

public interface BrowserServices {

    /** The class file to show. */
    ClassFile getClassFile();

    void activate();

    /** Actions that move back and forward in the browser's history; the browser enables them. */
    Action getActionBackward();

    Action getActionForward();

    boolean canOpenClassFiles();

    void openClassFile(String className, BrowserPath browserPath);

    void showURL(String url);
}
