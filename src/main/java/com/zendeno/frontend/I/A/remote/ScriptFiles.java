package com.zendeno.frontend.I.A.remote;

import com.zendeno.frontend.integration.wizard.ReferenceSelection;
import com.zendeno.frontend.wizard.Wizard;

/**
 * Locates a start script of the integrated server, for example catalina.sh.
 */
public class ScriptFiles extends FileLocatorStep {
    private static final String CLASS_NAME = ScriptFiles.class.getName();

    private ReferenceSelection integration;
    private String scriptName;

    public ScriptFiles(Wizard wizard, ReferenceSelection integration, String scriptName) {
        super(wizard, CLASS_NAME);
        this.integration = integration;
        this.scriptName = scriptName;
        initialize();
    }

    @Override
    protected String getConfigNoun(boolean definiteArticle) {
        // Generic noun without the script name, e.g. "the start script".
        return (definiteArticle ? "the " : "") + "start script";
    }

    @Override
    protected String getConfigNounForTarget(boolean definiteArticle) {
        // E.g. for scriptName "catalina.sh" and an integration named "Server": "the start script
        // catalina.sh of your Server installation".
        return (definiteArticle ? "the " : "") + "start script " + scriptName + " of your " + integration.getName() + " installation";
    }
}
