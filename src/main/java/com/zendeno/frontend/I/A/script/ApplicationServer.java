package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.FrontendApplication;

import javax.swing.Icon;

/**
 * Generic application-server integration that differs from its superclass only in icon and title.
 */
public class ApplicationServer extends RemoteApplicationWizard {
    /**
     * Loaded once per class and shared by every instance.
     */
    private static final Icon applicationIcon = FrontendApplication.loadIcon("integration_generic_16.png");

    public ApplicationServer(String id, String logoURL, String description) {
        super(id, logoURL, description);
    }

    public ApplicationServer(String id) {
        super(id);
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
