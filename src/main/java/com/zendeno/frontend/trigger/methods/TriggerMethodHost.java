/*
 * Callbacks through which TriggerMethodChooser reads and writes the session classpath, parents its
 * dialogs, reaches profiling data, flags edits and gets the wording of the duplicate warning.
 */
package com.zendeno.frontend.trigger.methods;

import com.zendeno.frontend.SessionWindow;
import com.ui.widgets.ThemedDialog;

import java.util.List;

public interface TriggerMethodHost {
    List<String> getClasspath();

    void setClasspath(List<String> classPath);

    ThemedDialog getOwnerDialog();

    SessionWindow getSession();

    void setDirty(boolean modified);

    String getDuplicateMessage();
}
