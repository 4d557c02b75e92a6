/*
 * Class search dialog for choosing an Interceptor subclass from the wizard's class path.
 * buildInterceptorTree reuses the previous result list when the class path is unchanged and
 * results exist. Otherwise it turns each path into a directory or jar entry and searches afresh. A
 * Refresh button click calls rescan, and an empty result list produces a warning instead of a
 * selection.
 */
package com.zendeno.frontend.trigger.action;

import com.zendeno.api.agent.interceptor.Interceptor;
import com.zendeno.frontend.FrontendApplication;
import com.ui.widgets.ThemedDialog;
import com.app.ui.classpath.ClassEntry;
import com.app.ui.classpath.ClassFilter;
import com.app.ui.classpath.ClassPathEntry;
import com.app.ui.classpath.ClassPathRoot;
import com.app.ui.classpath.ClassSearchDialog;
import com.ui.framework.classpath.ClassSelector;
import com.app.ui.classpath.DirectoryEntry;
import com.ui.widgets.Icons;
import com.app.ui.classpath.InterceptorClassSelector;
import com.app.ui.classpath.JarEntry;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * A dialog that lets you pick an interceptor class.
 */
public class InterceptorWizard extends ClassSearchDialog {
    private static final String WIZARD_KEY = "zendeno.sessions.triggers.wizard";
    private ActionsTablePage editor;
    /**
     * Copy of the class path from the last scan, compared against the current one.
     */
    private List<String> classPaths;
    private JButton refreshButton;
    private ClassSelector classSelector;

    public InterceptorWizard(ActionsTablePage editor) {
        super(editor.getParentPage().getWizard().getOwnerDialog());
        this.editor = editor;
        // The filter is built around Interceptor with the SUPERCLASS match type, in line with the
        // search header's "classes derived from" wording.
        classSelector = new InterceptorClassSelector(this, ClassFilter.of(
                new ClassFilter<>(Interceptor.class,
                        ClassFilter.MatchType.SUPERCLASS)));
    }

    @Override
    protected String getHelpKey() {
        return WIZARD_KEY;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == refreshButton) {
            rescan();
        } else {
            super.actionPerformed(e);
        }
    }

    public ClassEntry buildInterceptorTree() {
        List<String> classPaths = editor.getParentPage().getWizard()
                .getClasspath();
        // Both conditions are needed: an unchanged class path with an empty result list still goes
        // on to a full search.
        if (getResultList().getSize() > 0 && classPaths.equals(this.classPaths)) {
            return shouldShowResults() ? pickClass() : null;
        } else {
            // A copy is kept, so later changes to the wizard's own list cannot make the next
            // comparison match without a rescan.
            this.classPaths = new ArrayList<String>(classPaths);
        }

        ClassPathRoot root = new ClassPathRoot();
        for (String cp : classPaths) {
            File file;
            try {
                // Canonicalising resolves relative paths and .. segments, so a relative lib/a.jar
                // becomes an absolute path; an entry that cannot be resolved is skipped.
                file = new File(cp).getCanonicalFile();
            } catch (IOException e) {
                continue;
            }
            ClassPathEntry entry;
            // Anything that is not an existing directory, including a path that does not exist, is
            // treated as a jar.
            if (file.isDirectory()) {
                entry = new DirectoryEntry();
            } else {
                entry = new JarEntry();
            }
            entry.setPath(file.getPath());
            root.add(entry);
        }
        return search(
                root,
                classSelector,
                "Select an interceptor class from your class path",
                "Classes derived from " + Interceptor.class.getName() + ":",
                false);
    }

    @Override
    protected void createButtons() {
        super.createButtons();
        refreshButton = new JButton("Refresh", Icons.REFRESH_ICON);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // refreshButton must already have been created by createButtons when this runs.
        refreshButton.addActionListener(this);
    }

    @Override
    protected JComponent createExtraComponent() {
        return refreshButton;
    }

    @Override
    protected boolean shouldShowResults() {
        if (getResultList().getSize() == 0) {
            FrontendApplication
                    .showMessage(getParentWindow(),
                            "<html>Your classpath does not contain any classes that are derived from<br><br><b>"
                                    + Interceptor.class.getName()
                                    + "</b><br><br>"
                                    + "Please check your class path.",
                            JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
}
