package com.zendeno.frontend.integration.wizard.screens;

import com.zendeno.frontend.I.A.remote.FileLocatorStep;
import com.zendeno.frontend.wizard.Wizard;

import java.io.File;

/**
 * Asks for an existing directory where the wizard writes its output.
 */
public class OutputDirectoryScreen extends FileLocatorStep {
    private static final String CLASS_NAME = OutputDirectoryScreen.class.getName();

    private String description;
    private String noun;

    /**
     * The description completes the question, for example "the output directory for the generated
     * start script"; the noun labels the field.
     */
    public OutputDirectoryScreen(Wizard wizard, String description, String noun) {
        super(wizard, CLASS_NAME);
        this.description = description;
        this.noun = noun;
        // This runs only after description and noun are assigned, so whatever initialize builds
        // from them sees their values.
        initialize();
    }

    public File getDirectory() {
        return getFile();
    }

    @Override
    protected boolean isDirectoryRequired() {
        // Only directories are accepted here, not plain files.
        return true;
    }

    @Override
    protected String getConfigNoun(boolean definiteArticle) {
        // A noun of "output directory" gives "the output directory" or "output directory".
        return (definiteArticle ? "the " : "") + noun;
    }

    @Override
    protected String getConfigNounForTarget(boolean definiteArticle) {
        // definiteArticle is ignored, so the description must already be phrased as it should
        // appear.
        return description;
    }
}
