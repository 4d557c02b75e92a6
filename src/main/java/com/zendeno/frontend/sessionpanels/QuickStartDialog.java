/*
 * Asks what the user wants to profile, using five mutually exclusive radio options, an elbow
 * connector drawn from the chosen option toward one shared explanation text, and a checkbox that
 * controls whether the dialog appears at startup. Each radio stores its description as a client
 * property. Both the radio listener and the connector's resize listener call updateExplanation to
 * show that text and move the connector's ends. Next saves the checkbox setting, closes through
 * the superclass and then, on a later event-dispatch turn, runs the main-window action that
 * matches the selected option; Cancel only saves the setting. createButtons must run before
 * createContent, addListeners and layoutDialog, since those use the fields it creates.
 */
package com.zendeno.frontend.sessionpanels;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.FrontendView;
import com.install4j.runtime.installer.helper.InstallerUtil;
import com.ui.widgets.ButtonDialog;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.ElbowConnector;
import com.ui.widgets.ValidatingPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public class QuickStartDialog extends ButtonDialog {

    private Icon icon = FrontendApplication.getIcon("quickstart_48.png");

    /**
     * Explanation texts, one per option; the double newlines leave a blank line between the two
     * paragraphs in the text area.
     */
    private static final String demoDescription =
            "If you want to check out ZendeNo's features, you do not have to configure a profiling session first: " +
            "ZendeNo comes with several pre-configured demo sessions. \n\n" +
            "Selecting this option will show the start center in the next step which is the default behavior if the " +
            "quickstart dialog is disabled.";
    private static final String localDescription =
            "This option is appropriate if you want to profile a standalone Java application running on this " +
            "computer, a Java applet running in Sun's applet viewer or a Java Webstart application.\n\n" +
            "Selecting this option will show the application settings dialog for a new session.";
    private static final String serverDescription =
            "ZendeNo features extensive support for all major application servers. Both application servers " +
            "running on this computer and on remote computers are supported.\n\n" +
            "Selecting this option will show the first step of the integration wizard where you can choose a " +
            "specific application server for profiling.";
    private static final String remoteDescription =
            "If you want to profile an arbitrary Java application running on a remote computer, you have to make " +
            "changes in your start script. ZendeNo offers a wizard that gives you detailed instructions for these " +
            "modifications.\n\n" +
            "Selecting this option will show the remote integration wizard.";
    private static final String appletDescription =
            "If the applet viewer is not suitable for running your applet, you can also profile applets while they " +
            "are running in the browser. This works with all browsers supported by the Java plugin.\n\n" +
            "Selecting this option will show the Java plugin integration wizard.";

    /**
     * Client property under which addOption stores each radio's description and updateExplanation
     * reads it back.
     */
    private static final String EXPLANATION_KEY = "explanationText";
    /**
     * Width of an empty checkbox, measured once when the class loads; createContent uses it to
     * indent the note so it lines up with the checkbox label.
     */
    private static final int CHECKBOX_WIDTH2 = new JCheckBox("").getPreferredSize().width;

    private static final int DEFAULT_WIDTH = 600;
    private static final int DEFAULT_HEIGHT = 450;

    private static final String DIALOG_KEY = "zendeno.quickstart";

    private FrontendView mainWindow;
    private JRadioButton demoRadio;
    private JRadioButton serverRadio;
    private JRadioButton localRadio;
    private JRadioButton remoteRadio;
    private JRadioButton appletRadio;
    private ButtonGroup radioGroup;
    private ElbowConnector pointerPanel;
    private CompactTextArea explanationLabel;
    private JCheckBox showAtStartupCheck;

    // ------------------------------------------------------------------------
    // Public interface
    // ------------------------------------------------------------------------

    public QuickStartDialog(FrontendView mainWindow) {
        super(mainWindow.getFrame());
        this.mainWindow = mainWindow;
        initDialog();
    }

    @Override
    public void setVisible(boolean visible) {
        // Each time the dialog is shown, it is recentred, the checkbox is reloaded from the stored
        // settings, and the choice is reset to the demo option with its explanation, so a previous
        // selection does not carry over. Hiding goes straight to the superclass.
        if (visible) {
            setBounds(getCenteredBounds());
            showAtStartupCheck.setSelected(ApplicationContext.getInstance().getSettings().isShowQuickstart());
            demoRadio.setSelected(true);
            updateExplanation(demoRadio);
        }
        super.setVisible(visible);
    }

    @Override
    protected void confirm() {
        // The setting is saved before the superclass closes the dialog. The action is posted with
        // invokeLater so it starts only after the current event, including the close, has been
        // handled.
        saveSettings();
        super.confirm();
        if (mainWindow == null) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                runSelectedAction();
            }
        });
    }

    /**
     * The ButtonGroup keeps at most one radio selected, so at most one action runs; the checks
     * follow the on-screen order of the options.
     */
    private void runSelectedAction() {
        if (demoRadio.isSelected()) {
            performAction(mainWindow.getStartCenterAction());
        } else if (localRadio.isSelected()) {
            performAction(mainWindow.getNewSessionAction());
        } else if (serverRadio.isSelected()) {
            performAction(mainWindow.getNewServerIntegrationAction());
        } else if (remoteRadio.isSelected()) {
            performAction(mainWindow.getNewRemoteIntegrationAction());
        } else if (appletRadio.isSelected()) {
            performAction(mainWindow.getNewAppletIntegrationAction());
        }
    }

    private void performAction(Action action) {
        // The dialog is passed as the event source, with id 0 and no command string.
        action.actionPerformed(new ActionEvent(QuickStartDialog.this, 0, null));
    }

    @Override
    protected void cancel() {
        // Cancel also persists the checkbox, so unticking it takes effect even when no option is
        // started.
        saveSettings();
        super.cancel();
    }

    private void saveSettings() {
        ApplicationContext context = ApplicationContext.getInstance();
        context.getSettings().setShowQuickstart(showAtStartupCheck.isSelected());
        context.save();
    }

    @Override
    protected String getHelpKey() {
        return DIALOG_KEY;
    }

    @Override
    protected String getDialogTitle() {
        return "Quick Start";
    }

    @Override
    protected void onFirstActivate() {
        super.onFirstActivate();
        FrontendApplication.getInstance().refresh();
    }

    @Override
    protected JComponent createContent() {
        // Grid plan: rows 0 to 4 hold one radio each in column 0, and column 1 holds the connector
        // and column 2 the explanation, both spanning those five rows. Row 5 is an empty filler
        // that takes all spare height, row 6 is the checkbox and row 7 is the note. GridBagLayout
        // copies the constraints, insets included, when a component is added, so editing c and
        // c.insets in place afterwards leaves components already added unchanged.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;

        c.gridx = 0;
        c.insets = new Insets(5, 10, 5, 5);
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        addOption(demoRadio, demoDescription, panel, c);
        addOption(localRadio, localDescription, panel, c);
        addOption(serverRadio, serverDescription, panel, c);
        addOption(remoteRadio, remoteDescription, panel, c);
        addOption(appletRadio, appletDescription, panel, c);

        c.gridx = 1;
        // After the five addOption calls gridy is 5; going back to row 0 makes the connector and
        // explanation span exactly the five option rows.
        c.gridy -= 5;
        c.gridheight = 5;
        c.fill = GridBagConstraints.VERTICAL;
        c.weighty = 0;
        // No left gap, so the connector starts right beside the radio column; the 5-pixel gap is
        // restored for the explanation.
        c.insets.left = 0;
        panel.add(pointerPanel, c);
        c.insets.left = 5;
        pointerPanel.setStart(10);
        pointerPanel.setEnd(30);

        c.weightx = 1;
        c.gridx = 2;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.right = 10;
        panel.add(explanationLabel, c);

        c.gridy += 5;
        c.gridx = 0;
        c.gridheight = 1;
        c.gridwidth = 3;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets.left = 10;
        c.fill = GridBagConstraints.VERTICAL;
        c.weighty = 1;
        c.weightx = 0;
        // This empty panel with weighty 1 takes all spare height, keeping the options at the top
        // and the checkbox and note at the bottom.
        panel.add(new JPanel(), c);

        c.gridy++;
        c.weighty = 0;
        c.weightx = 1;
        c.insets.top = 0;
        c.insets.bottom = 0;
        panel.add(showAtStartupCheck, c);

        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.bottom = 15;
        // The note is indented by the checkbox width on top of the 10-pixel left inset so it
        // starts under the checkbox label. The indent is removed again right after.
        c.insets.left += CHECKBOX_WIDTH2;
        panel.add(createNotePanel(), c);
        c.insets.left -= CHECKBOX_WIDTH2;

        c.gridy++;
        return panel;
    }

    /**
     * A bold caption sits at the top left in column 0, and the note text in column 1 fills the
     * rest of the width so it wraps.
     */
    private JPanel createNotePanel() {
        JPanel noteContainer = new ValidatingPanel(new GridBagLayout());
        CompactTextArea noteLabel = new CompactTextArea();
        JLabel noteCaption = new JLabel("Note: ");
        noteCaption.setFont(noteCaption.getFont().deriveFont(Font.BOLD));
        noteLabel.setText("All wizards are available from the \"Session\" menu and from the " +
                "\"New session\" tab of the start center.");
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets.top = 0;
        noteContainer.add(noteCaption, c);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.gridx = 1;
        c.insets = new Insets(0, 5, 0, 0);
        noteContainer.add(noteLabel, c);
        return noteContainer;
    }

    /**
     * Stores the description on the radio, adds the radio at c's current row and moves c down one
     * row; createContent relies on this step when it goes back five rows.
     */
    private void addOption(JRadioButton radio, String description, JPanel panel, GridBagConstraints c) {
        radio.putClientProperty(EXPLANATION_KEY, description);
        panel.add(radio, c);
        c.gridy++;
    }

    @Override
    protected int getBaseWidth() {
        if (InstallerUtil.isMacOS()) {
            return 620;
        } else {
            return DEFAULT_WIDTH;
        }
    }

    @Override
    protected int getBaseHeight() {
        return DEFAULT_HEIGHT;
    }

    @Override
    protected void createButtons() {
        // The option controls are built here, after the superclass buttons, because createContent,
        // addListeners and layoutDialog all use these fields. The demo option starts selected.
        super.createButtons();

        demoRadio = new JRadioButton("A demo session or a saved session", true);
        localRadio = new JRadioButton("A local application or Webstart application");
        serverRadio = new JRadioButton("An application server, locally or remotely");
        remoteRadio = new JRadioButton("An application on a remote computer");
        appletRadio = new JRadioButton("An applet running in a browser");

        radioGroup = new ButtonGroup();
        radioGroup.add(demoRadio);
        radioGroup.add(localRadio);
        radioGroup.add(serverRadio);
        radioGroup.add(remoteRadio);
        radioGroup.add(appletRadio);

        pointerPanel = new ElbowConnector(1);
        // A fixed 50 by 50 preferred and minimum size keeps the connector column from collapsing
        // when the dialog is narrow.
        Dimension preferredSize = new Dimension(50, 50);
        pointerPanel.setPreferredSize(preferredSize);
        pointerPanel.setMinimumSize(preferredSize);

        explanationLabel = new CompactTextArea();
        // Starts ticked, but setVisible replaces this with the stored setting each time the dialog
        // is shown.
        showAtStartupCheck = new JCheckBox("Show Quickstart at startup", true);

        getOkButton().setText("Next");
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        // One listener serves all five radios; the cast holds because only the radios below
        // register it.
        ActionListener radioListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateExplanation((JRadioButton) e.getSource());
            }
        };
        demoRadio.addActionListener(radioListener);
        localRadio.addActionListener(radioListener);
        serverRadio.addActionListener(radioListener);
        remoteRadio.addActionListener(radioListener);
        appletRadio.addActionListener(radioListener);
    }

    @Override
    protected void layoutDialog() {
        super.layoutDialog();
        // Sets the first explanation text. Radio positions may still be zero before layout, and
        // the connector's resize listener recomputes them once sizes are known.
        updateExplanation(demoRadio);
        bindSelected();
        getContentPane().add(createHeader(), BorderLayout.NORTH);
    }
    
    /**
     * White header strip: the icon spans two rows on the left beside a bold 15-point title and a
     * subtitle, with a separator across both columns underneath.
     */
    private JPanel createHeader() {
        JPanel headerPanel = new JPanel(new GridBagLayout());
        headerPanel.setBackground(Color.white);
        headerPanel.setOpaque(true);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(6, 11, 3, 3);
        JLabel iconLabel = new JLabel(icon);
        c.gridheight = 2;
        headerPanel.add(iconLabel, c);
        c.gridheight = 1;
        c.insets = new Insets(6, 8, 3, 3);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.anchor = GridBagConstraints.SOUTHWEST;
        JLabel caption1 = new JLabel("Quickstart");
        caption1.setFont(caption1.getFont().deriveFont(Font.BOLD, 15));
        headerPanel.add(caption1, c);
        c.gridy++;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(3, 8, 3, 3);
        headerPanel.add(new JLabel("What do you want to profile?"), c);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 2;
        c.insets = new Insets(8, 0, 0, 0);
        headerPanel.add(new JSeparator(), c);
        return headerPanel;
    }

    /**
     * Keeps the connector pointing at the selected option whenever the options are laid out anew,
     * for example when the dialog is resized.
     */
    private void bindSelected() {
        pointerPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                for (JRadioButton radio : new JRadioButton[] {demoRadio, localRadio, serverRadio, remoteRadio, appletRadio}) {
                    if (radio.isSelected()) {
                        updateExplanation(radio);
                    }
                }
            }
        });
    }

    /**
     * The radios and the connector sit in the same panel, so their y values share one origin, and
     * subtracting the connector's y makes both ends relative to the connector. The end is the
     * middle of the server option, which is the third of five and level with the vertically
     * centred explanation. The start is the middle of the selected option. Example: connector at y
     * 40, radios 20 high, demo at y 40, server at y 100 gives end = 100 + 10 - 1 - 40 = 69 and
     * start = 40 + 10 - 1 - 40 = 9.
     */
    private void updateExplanation(JRadioButton selected) {
        int startY = pointerPanel.getY();
        int endY = serverRadio.getY() + serverRadio.getHeight() / 2 - 1 - startY;
        int radioY = selected.getY() + selected.getHeight() / 2 - 1 - startY;
        pointerPanel.setEnd(endY);
        pointerPanel.setStart(radioY);

        explanationLabel.setText((String) selected.getClientProperty(EXPLANATION_KEY));
    }
}
