/*
 * Lets the user pick a class with a main method from a given class source. It runs the base search
 * with its ClassFinder and a fixed title and label. When the search finds nothing, it shows a
 * warning instead of an empty list.
 */
package com.zendeno.frontend.session.settings;

import com.app.ui.classpath.ClassEntry;
import com.app.ui.classpath.ClassFinder;
import com.app.ui.classpath.ClassSearchDialog;
import com.app.ui.classpath.ClassSource;
import com.ui.widgets.ThemedDialog;
import com.zendeno.frontend.FrontendApplication;
import javax.swing.JOptionPane;

public class MainClassPanel extends ClassSearchDialog {
    private static final String LOCAL_SETTINGS_KEY = "zendeno.sessions.application.local";
    private ClassFinder mainClassFinder = new ClassFinder();

    public MainClassPanel(ThemedDialog parent) {
        super(parent);
    }

    @Override
    protected String getSettingsKey() {
        return LOCAL_SETTINGS_KEY;
    }

    public ClassEntry selectMainClass(ClassSource classSource) {
        return search(classSource, mainClassFinder, "Select Main Class", "Classes with a Main Method:", true);
    }

    @Override
    protected boolean shouldShowResults() {
        // With an empty result a warning is shown and false is returned, so no list is displayed.
        if (getListModel().getSize() == 0) {
            FrontendApplication.showMessage(getParentWindow(), "No public main class could be found in your classpath.", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
}
