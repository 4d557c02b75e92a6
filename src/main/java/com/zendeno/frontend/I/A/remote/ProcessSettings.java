/*
 * Final wizard screen that reports the finished integration or conversion and asks whether to
 * start the created session right away. Three cards share one CardLayout panel: offline, start and
 * no-start. refreshView picks the card and sets the mode field from three inputs: the session, the
 * wizard's startup mode and whether a remote session is set. isComplete reads mode together with
 * the matching radio pair. createComponents builds the radios and labels before layoutComponents
 * places them into the card panels. Without setSession, refreshView always shows the offline card.
 */
package com.zendeno.frontend.I.A.remote;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.wizard.StartupMode;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.wizard.WizardScreen;
import com.ui.widgets.CompactTextArea;

import java.awt.CardLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ProcessSettings extends WizardScreen {
    private static final String CLASS_NAME = ProcessSettings.class.getName();

    /**
     * Card keys, used both when the panels are added in layoutComponents and when refreshView
     * shows one of them.
     */
    private static final String NO_START_CARD = "noStart";
    private static final String START_CARD = "start";
    private static final String OFFLINE_CARD = "offline";

    /**
     * Values for the mode field. It starts as MODE_NO_START until refreshView sets it.
     */
    private static final int MODE_NO_START = 1;
    private static final int MODE_START = 2;
    private static final int MODE_OFFLINE = 3;

    private JPanel cardPanel;
    private CardLayout cardLayout;
    private JPanel noStartPanel;
    private JPanel startPanel;
    private JPanel offlinePanel;
    private JRadioButton startNowRadio;
    private JRadioButton startLaterRadio;
    private ButtonGroup startGroup;
    private JRadioButton waitRadio;
    private JRadioButton waitLaterRadio;
    private ButtonGroup waitGroup;
    private JLabel startLabel;
    private JLabel noStartLabel;
    private CompactTextArea offlineLabel;
    private ProfilingSession session;
    private String appName;

    private int mode = MODE_NO_START;

    public ProcessSettings(Wizard wizard, String appName) {
        super(wizard, CLASS_NAME);
        this.appName = appName;

        initialize();
    }

    public void setSession(ProfilingSession session) {
        this.session = session;
    }

    /**
     * True only in start or no-start mode, when that card's Yes radio is selected and a session is
     * present. Offline mode, and any other value of mode, gives false.
     */
    public boolean isComplete() {
        if (mode == MODE_OFFLINE)
            return false;

        if (mode == MODE_START)
            return startNowRadio.isSelected() && session != null;

        if (mode == MODE_NO_START)
            return waitRadio.isSelected() && session != null;

        return false;
    }

    @Override
    public void refreshView() {
        // The offline card is chosen when there is no session or the wizard runs in offline
        // startup mode. noStartLabel is cleared, and the offline text depends on whether the
        // wizard is in REST mode.
        if (session == null || getWizard().getStartupMode() == StartupMode.OFFLINE) {
            mode = MODE_OFFLINE;
            noStartLabel.setText("");
            if (getWizard().isRestMode()) {
                offlineLabel.setText("The start script for your offline session has been successfully created.");
            } else {
                offlineLabel.setText("The integration of your " + appName + " has been completed successfully.");
            }
            cardLayout.show(cardPanel, OFFLINE_CARD);
        } else if (session.getStartCommand().trim().length() > 0 && getWizard().getRemoteSession() == null) {
            mode = MODE_START;
            startLabel.setText(session.getName());
            cardLayout.show(cardPanel, START_CARD);
        } else {
            mode = MODE_NO_START;
            noStartLabel.setText(session.getName());
            cardLayout.show(cardPanel, NO_START_CARD);
        }
        super.refreshView();
    }

    @Override
    protected String getSubtitle() {
        return getWizard().isRestMode() ? "Conversion is completed" : "Integration is completed";
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        // This is the final screen, so only Finish and Cancel stay enabled.
        nextButton.setEnabled(false);
        backButton.setEnabled(false);
        cancelButton.setEnabled(true);
        finishButton.setEnabled(true);

        // The card panel must exist before layoutComponents runs, since that method adds the three
        // cards to it.
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);

        // Each Yes/No pair sits in its own ButtonGroup so only one of the two is selected. Yes
        // starts selected in both pairs, so isComplete is true by default once a session is set
        // and the mode is not offline.
        startNowRadio = new JRadioButton("Yes, start the " + appName + " for profiling", true);
        startLaterRadio = new JRadioButton("No, I will start the session later");

        startGroup = new ButtonGroup();
        startGroup.add(startNowRadio);
        startGroup.add(startLaterRadio);

        waitRadio = new JRadioButton("Yes, start the session and wait for the " + appName + ".", true);
        waitLaterRadio = new JRadioButton("No, I will start the session later");

        waitGroup = new ButtonGroup();
        waitGroup.add(waitRadio);
        waitGroup.add(waitLaterRadio);

        startLabel = new JLabel("Remote session");
        // One bold font derived from startLabel's default is shared by both session-name labels.
        // Their placeholder text is replaced with the session name in refreshView.
        Font boldFont = startLabel.getFont().deriveFont(Font.BOLD);
        startLabel.setFont(boldFont);
        noStartLabel = new JLabel("Remote session");
        noStartLabel.setFont(boldFont);
    }

    @Override
    protected void layoutComponents(GridBagConstraints constraints) {
        // All three panels are built here, so the radios and labels from createComponents must
        // already exist. offlineLabel is only assigned while the offline panel is being built.
        noStartPanel = buildNoStartPanel();
        startPanel = buildStartPanel();
        offlinePanel = buildOfflinePanel();

        cardPanel.add(noStartPanel, NO_START_CARD);
        cardPanel.add(startPanel, START_CARD);
        cardPanel.add(offlinePanel, OFFLINE_CARD);

        // Only the card panel is added to the screen. Which card is visible is decided later, in
        // refreshView.
        add(cardPanel, constraints);
        constraints.gridy++;
    }

    private JPanel buildNoStartPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = createConstraints();
        // appName is fixed at construction, so this text never changes after layout; only the
        // session-name label does.
        String msg = "The integration of your " + appName + " has been completed successfully. \n\n" +
                "To profile, you have to manually start your " + appName + " first.\n\n" +
                "When you click on Finish, the remote session can be started immediately.\n";
        addMessageTo(msg, constraints, panel);
        panel.add(waitRadio, constraints);
        constraints.gridy++;
        panel.add(waitLaterRadio, constraints);
        constraints.gridy++;
        String msg2 = "\nThe created session has been named\n";
        // Indents the caption and the session name by 15 pixels. The panel's constraints keep this
        // value for every later row.
        constraints.insets.left = 15;
        addMessageTo(msg2, constraints, panel);
        constraints.insets.left = 15;
        panel.add(noStartLabel, constraints);

        // A filler panel with weighty 1 takes up the leftover height, so the rows above stay at
        // the top.
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        panel.add(new JPanel(), constraints);

        return panel;
    }

    private JPanel buildStartPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = createConstraints();
        // REST mode selects the conversion wording; otherwise the message names appName.
        String startingMsg = getWizard().isRestMode() ?
                "The conversion of your local session has been completed successfully.\n\n"+
                "When you click on Finish, the remote session can be started and profiled by ZendeNo.\n" :

                "The integration of your " + appName + " has " +
                   "been completed successfully.\n\n" +
                   "When you click on Finish, your application server can be started " +
                   "and profiled by " +
                   "ZendeNo" + ".\n";
        addMessageTo(
                startingMsg,
                constraints, panel);
        panel.add(startNowRadio, constraints);
        constraints.gridy++;
        panel.add(startLaterRadio, constraints);
        constraints.gridy++;
        String msg2 = "\nThe created session has been named\n";
        addMessageTo(msg2, constraints, panel);
        constraints.insets.left = 15;
        panel.add(startLabel, constraints);
        return panel;
    }

    private JPanel buildOfflinePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = createConstraints();
        // Empty placeholder kept in offlineLabel. refreshView fills in the text for the offline
        // case.
        offlineLabel = addMessageTo("", constraints, panel);
        addMessageTo(
                "\nPlease make sure to use triggers or the offline profiling API to generate profiling data in your application and save snapshots for later analysis.",
                constraints, panel);
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        panel.add(new JPanel(), constraints);
        return panel;
    }

    /**
     * Each card panel gets fresh constraints: row 0, column 0, spanning getColumnSpan() columns,
     * stretched horizontally, anchored top-left and with no insets. This way the panels do not
     * change the screen's own constraints.
     */
    private GridBagConstraints createConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 1;
        constraints.gridwidth = getColumnSpan();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        return constraints;
    }

    @Override
    public String getTitle() {
        return "Finished";
    }

    @Override
    public boolean runConsole(Console console) throws UserCanceledException {
        String finishHint = "The integration of your " + appName + " has been completed successfully.";
        console.println(finishHint);

        getWizard().cancel();
        return true;
    }
}
