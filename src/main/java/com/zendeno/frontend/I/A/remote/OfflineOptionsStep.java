package com.zendeno.frontend.I.A.remote;

import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;

import java.awt.GridBagConstraints;

/**
 * Explains offline profiling before the start script for it is generated.
 */
public class OfflineOptionsStep extends WizardScreen {
    /**
     * Key of this screen for the wizard base class; it follows the class name, so renaming the
     * class changes it.
     */
    private static final String CLASS_NAME = OfflineOptionsStep.class.getName();
    private static final String MESSAGE = "The wizard generates a start script that starts the application of the selected session in offline profiling mode. " +
        "\"Offline profiling\" means that the profiled application runs without the ZendeNo GUI. For offline profiling, you have to use triggers " +
        "or the profiling API to programmatically record and save profiling data. The triggers and profiling settings of the selected session " +
        "are used by the start script.\n\n";

    public OfflineOptionsStep(Wizard wizard) {
        super(wizard, CLASS_NAME);
        initScreen();
    }

    @Override
    public String getTitle() {
        return "Offline profiling";
    }

    @Override
    protected void addContent(GridBagConstraints constraints) {
        // The whole screen is this one text; the step asks for no input.
        addMessage(MESSAGE, constraints);
    }

    @Override
    protected String getDescription() {
        return "Offline profiling explained";
    }
}
