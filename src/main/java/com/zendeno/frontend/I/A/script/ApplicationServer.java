/*
 * Wizard for a generic application server that keeps all of RemoteApplicationWizard's behaviour
 * and only supplies its own title text and icon.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.FrontendApplication;

import javax.swing.Icon;

public class ApplicationServer extends RemoteApplicationWizard {
    /**
     * Loaded once when the class initialises and shared by every instance, including subclasses
     * that do not override getIcon.
     */
    private static final Icon applicationIcon = FrontendApplication.loadIcon("integration_generic_16.png");

    public ApplicationServer(String name, String vendor, String version) {
        super(name, vendor, version);
    }

    public ApplicationServer(String name) {
        super(name);
    }

    @Override
    public Icon getIcon() {
        return applicationIcon;
    }

    @Override
    public String getTitle() {
        return "application server";
    }

}
