/*
 * Lets the user pick a StartupMode (wait, no wait or offline) through one radio button per mode,
 * each followed by an HTML description. layoutComponents places the buttons and placeholder texts.
 * refreshView later rebuilds the question from the selected config, and the descriptions from
 * whether profiling is available and a remote session is set. getStartupMode returns the selected
 * enum value. In the console, the user chooses only between wait and no-wait when profiling is
 * available; otherwise a note is shown and the user is asked to continue.
 */
package com.zendeno.frontend.I.A.remote;

import com.ui.widgets.CompactTextArea;
import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.StyledHtmlPane;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.wizard.StartupMode;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;

import java.awt.GridBagConstraints;

public class StartupStep extends WizardScreen {
    private static final String CLASS_NAME = StartupStep.class.getName();

    /**
     * Holds one radio button per StartupMode constant. getButton returns the button for a given
     * mode.
     */
    private EnumRadioGroup<StartupMode> modeSelector;
    private CompactTextArea questionLabel;
    private StyledHtmlPane waitLabel;
    private StyledHtmlPane noWaitLabel;
    private StyledHtmlPane offlineLabel;

    public StartupStep(Wizard w) {
        super(w, CLASS_NAME);

        initialize();
    }

    @Override
    public String getTitle() {
        return "Choose startup mode";
    }

    @Override
    protected String getSubtitle() {
        return "Choose whether to wait for the ZendeNo GUI";
    }

    public StartupMode getStartupMode() {
        return modeSelector.getSelectedValue();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        modeSelector = new EnumRadioGroup<StartupMode>(StartupMode.values());
    }

    @Override
    public void refreshView() {
        // The question names the wizard's selected config, so it is rebuilt on each refresh rather
        // than at layout time.
        questionLabel.setText(buildQuestion());
        boolean profilingAvailable = getWizard().isProfilingAvailable();
        boolean remoteSessionSet = getWizard().getRemoteSession() != null;
        // Only the no-wait text depends on the two flags; the wait and offline texts are the same
        // on every call.
        waitLabel.setText(describeMode(StartupMode.WAIT, profilingAvailable, remoteSessionSet));
        noWaitLabel.setText(describeMode(StartupMode.NOWAIT, profilingAvailable, remoteSessionSet));
        offlineLabel.setText(describeMode(StartupMode.OFFLINE, profilingAvailable, remoteSessionSet));
        super.refreshView();
    }

    private String buildQuestion() {
        return "Please choose whether you would like your " + getWizard().getSelectedConfig().getName() +
                " to wait for a connection from the ZendeNo GUI frontend before starting up:";
    }

    @Override
    protected void layoutComponents(GridBagConstraints constraints) {
        // Empty placeholder that refreshView fills with the question.
        questionLabel = addMessage("", constraints);
        constraints.gridx = 0;
        constraints.weightx = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets.top = 15;
        constraints.fill = GridBagConstraints.NONE;
        add(modeSelector.getButton(StartupMode.WAIT), constraints);
        constraints.gridy++;

        constraints.insets.top = 0;
        // Each description is indented by INDENT under its radio button, and the indent is removed
        // right after so the next button lines up with the first.
        constraints.insets.left += INDENT;
        // Built with both flags false as a placeholder; refreshView replaces it with the text for
        // the current state.
        waitLabel = addHtmlMessage(describeMode(StartupMode.WAIT, false, false), constraints);
        constraints.insets.left -= INDENT;

        constraints.insets.top = 5;
        add(modeSelector.getButton(StartupMode.NOWAIT), constraints);
        constraints.gridy++;

        constraints.insets.top = 0;
        constraints.insets.left += INDENT;
        noWaitLabel = addHtmlMessage(describeMode(StartupMode.NOWAIT, false, false), constraints);
        constraints.insets.left -= INDENT;

        constraints.gridy++;
        constraints.insets.top = 5;
        add(modeSelector.getButton(StartupMode.OFFLINE), constraints);
        constraints.gridy++;

        constraints.insets.top = 0;
        constraints.insets.left += INDENT;
        offlineLabel = addHtmlMessage(describeMode(StartupMode.OFFLINE, false, false), constraints);
        constraints.insets.left -= INDENT;
        constraints.gridy++;
        constraints.insets.top = 10;
    }

    /**
     * Only NOWAIT varies. With profiling available it gives the [Easy] text. Without it, a set
     * remote session gives the [More work] text about copying and syncing the config file, and no
     * remote session gives [Less flexible]. Both of those end with commonPart.
     */
    private String describeMode(StartupMode mode, boolean profilingAvailable, boolean remoteSessionSet) {
        switch (mode) {
            case WAIT:
                return "<html><b>[Easy]</b> Profiling settings are transmitted directly by the ZendeNo GUI at startup. " +
                    "With this option you can profile the startup phase of your application.";
            case NOWAIT:
                if (profilingAvailable) {
                    return "<html><b>[Easy]</b> Profiling settings are transmitted directly by the ZendeNo GUI once you connect.";
                } else {
                    String commonPart = " Profiling settings are taken from the session that is created by this wizard. " +
                            "You cannot connect with other remote sessions.";
                    if (remoteSessionSet) {
                        return "<html><b>[More work]</b> The local ZendeNo config file has to be copied to the remote computer and " +
                                "synchronized whenever you change the profiling settings." + commonPart;
                    } else {
                        return "<html><b>[Less flexible]</b> The local ZendeNo config is read at startup." + commonPart;
                    }
                }
            case OFFLINE:
                return "<html><b>[Advanced]</b> You have to configure triggers that record data and save snapshots that can be opened " +
                    "with the ZendeNo GUI later on.";
        }
        // Reached only for a constant with no case above, failing with that constant's name.
        throw new RuntimeException(mode.name());
    }

    @Override
    public boolean runConsole(Console console) throws UserCanceledException {
        console.println();
        if (getWizard().isProfilingAvailable()) {
            // The console offers WAIT and NOWAIT, with index 0 as the default. The chosen index is
            // mapped through StartupMode.values(), which relies on those two being the first
            // constants of the enum.
            int selectedIndex = console.askOption(buildQuestion(),
                    new String[]{
                            StartupMode.WAIT.toString(),
                            StartupMode.NOWAIT.toString()
                    }, null, 0, false, true);
            StartupMode mode = StartupMode.values()[selectedIndex];
            modeSelector.select(mode);
        } else {
            // No mode is selected on this path. The note explains the limits, and the step's
            // result is the answer to the Continue prompt.
            console.println("Note on startup modes:");
            console.println();
            console.println("With the old profiling interface JVMPI, the profiling settings have");
            console.println("to be known to the profiling agent at startup time of the JVM.");
            console.println("The profiled JVM will wait for a connection from the ZendeNo GUI.");
            console.println("For immediate startup or offline profiling, the config file has to be");
            console.println("synchronized with the desktop computer where the ZendeNo GUI is running.");
            console.println("If you require those startup modes, please use the integration wizard in the");
            console.println("ZendeNo GUI on the desktop machine instead.");
            console.println();
            return console.askOkCancel("Continue?", true);
        }
        return true;
    }
}
