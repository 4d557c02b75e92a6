package com.zendeno.frontend.trigger.methods;

import com.zendeno.frontend.settings2.ProfilingSession;
import com.ui.swing.widgets.ApplicationWindow;

import java.util.List;

/**
 * Supplies a TriggerMethodChooser with the session context, the classpath and modification
 * tracking.
 */
public interface TriggerMethodHost {
    List<String> getClassPath();

    void setClassPath(List<String> classPath);

    ApplicationWindow getOwnerWindow();

    ProfilingSession getSession();

    void setModified(boolean modified);

    /**
     * Message shown when an added method is already in the list.
     */
    String getDuplicateMethodMessage();
}
