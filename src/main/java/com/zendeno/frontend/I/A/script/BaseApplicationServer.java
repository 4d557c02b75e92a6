/*
 * Abstract base for application-server wizards that keeps ApplicationServer's title and
 * constructors but shows the shared server icon from ReferenceSelection instead of the generic
 * one.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.integration.wizard.ReferenceSelection;

import javax.swing.Icon;

public abstract class BaseApplicationServer extends ApplicationServer {
    protected BaseApplicationServer(String name, String vendor, String version) {
        super(name, vendor, version);
    }

    protected BaseApplicationServer(String name) {
        super(name);
    }

    @Override
    public Icon getIcon() {
        return ReferenceSelection.serverIcon;
    }
}
