/*
 * Edits the remote part of a profiling session: host and port, a connection timeout in seconds,
 * optional start and stop commands, and config synchronization options. loadFrom fills the widgets
 * from a session and clears the sync flag, isInputValid checks the widgets one after another and
 * stops at the first error, and saveTo writes them back. Sync options live in two places: an
 * inline ConfigSyncPanel whose label and value sit in the command grid, and a ConfigSyncDialog
 * built the first time its button is pressed. actionPerformed hands each registered widget's event
 * to a helper.
 */
package com.zendeno.frontend.session.settings;

import com.zendeno.frontend.sessiondialogs.AbstractSessionDialog;
import com.ui.widgets.DigitField;
import com.ui.widgets.FileChooser;
import com.ui.widgets.ButtonUtils;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.config.WarningType;
import com.zendeno.frontend.settings2.types.SessionType;
import com.zendeno.frontend.settings2.ProfilingSession;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class RemoteSettingsPanel extends JvmSelectionPanel
{
    // instance data

    private JTextField hostField;
    private DigitField portField;
    private JButton defaultPortButton;

    private JSpinner timeoutSpinner;
    /**
     * Backs timeoutSpinner; saveTo reads its value as a Number and stores the int.
     */
    private SpinnerNumberModel timeoutModel;

    private JCheckBox startCommandCheck;
    private JTextField startCommandField;
    private JButton startBrowseButton;

    private JCheckBox stopCommandCheck;
    private JTextField stopCommandField;
    private JButton stopBrowseButton;

    private ConfigSyncPanel syncOptions;
    private JButton syncButton;

    /**
     * Directory last approved in chooseExecutable, passed to the next FileChooser it creates.
     */
    private File lastDirectory;
    /**
     * hostLabel and timeoutLabel are assigned inside createHostPanel and createTimeoutPanel and
     * kept so layoutWidgets can give them the same width.
     */
    private JLabel hostLabel;
    private JLabel timeoutLabel;
    /**
     * Derived from the current command text in chooseExecutable. The start and stop fields share
     * it, and it keeps its old value when the field is empty, so the last derived directory is
     * reused.
     */
    private File scriptDirectory;
    /**
     * Built by openSyncDialog on the first button press and reused afterwards; null until then.
     */
    private ConfigSyncDialog syncDialog;
    /**
     * Set once the sync dialog has been shown since the last loadFrom; tells saveTo to copy the
     * dialog's options into the session.
     */
    private boolean syncModified;

    // constructors

    public RemoteSettingsPanel(SessionPanel owner)
    {
        super(owner);
    }

    // instance methods

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        if (src == defaultPortButton)
            resetPort();
        else if (src == startCommandCheck)
            updateCommandFields();
        else if (src == startBrowseButton)
            chooseExecutable(startCommandField);
        else if (src == stopCommandCheck)
            updateCommandFields();
        else if (src == stopBrowseButton)
            chooseExecutable(stopCommandField);
        else if (src == syncButton)
            openSyncDialog();
    }

    @Override
    public boolean isInputValid()
    {
        // A host made only of whitespace counts as empty.
        if (hostField.getText().trim().length() == 0) {
            owner.showError("Please enter the remote host", hostField);
            return false;
        }

        try
        {
            // E.g. "70000" parses but fails the range check and gets the first message, while ""
            // or "8x" throws NumberFormatException and gets the numeric message.
            int port = Integer.parseInt(portField.getText());
            if (port < 1 || port > 65535)
            {
                owner.showError("Please enter a value between 1 and 65535 for the\n" +
                        "profiling port of the remote host",portField);
                return false;
            }
        }
        catch (NumberFormatException exc)
        {
            owner.showError("Please enter a numerical value for the\n" +
                    "profiling port of the remote host",portField);
            return false;
        }

        // A command is required only while its checkbox is ticked; an unticked, empty field
        // passes.
        if (startCommandCheck.isSelected() && startCommandField.getText().trim().length() == 0) {
            owner.showError("Please enter a start command",startCommandField);
            return false;
        }

        if (stopCommandCheck.isSelected() && stopCommandField.getText().trim().length() == 0) {
            owner.showError("Please enter a stop command",stopCommandField);
            return false;
        }

        // All the checks above passed, so the inline sync panel's own check decides the result.
        return syncOptions.validateInput();
    }

    @Override
    public boolean saveTo(ProfilingSession s, boolean activeSessionType)
    {
        super.saveTo(s, activeSessionType);

        s.setHost(hostField.getText());
        s.setPort(Integer.parseInt(portField.getText()));
        // The spinner model holds a Number, and intValue turns it into the int the session stores.
        s.setTimeout(((Number)timeoutModel.getValue()).intValue());

        s.setStartCommandEnabled(startCommandCheck.isSelected());
        s.setStartCommand(startCommandField.getText());

        s.setStopCommandEnabled(stopCommandCheck.isSelected());
        s.setStopCommand(stopCommandField.getText());

        // The inline sync options are written only for REMOTE sessions, and the type is read from
        // the session itself, so it must already be set there when saveTo is called.
        if (s.getSessionType() == SessionType.REMOTE) {
            syncOptions.saveSettings(s);
        }
        // This runs after the inline save, so once the dialog has been opened its options
        // overwrite the ones just written.
        if (syncModified) {
            syncDialog.getSyncOptions().saveSettings(s);
        }
        return true;
    }

    @Override
    public void loadFrom(ProfilingSession s)
    {
        super.loadFrom(s);
        hostField.setText(s.getHost());
        portField.setText(String.valueOf(s.getPort()));
        // The int timeout is autoboxed to an Integer, the same type as the minimum and step set in
        // createWidgets.
        timeoutModel.setValue(s.getTimeout());

        startCommandCheck.setSelected(s.isStartCommandEnabled());
        startCommandField.setText(s.getStartCommand());

        stopCommandCheck.setSelected(s.isStopCommandEnabled());
        stopCommandField.setText(s.getStopCommand());

        syncOptions.loadSettings(s);
        // A fresh load clears the flag, so dialog edits made for an earlier session are not saved
        // into this one; an existing dialog is refilled from the new session.
        syncModified = false;
        if (syncDialog != null) {
            syncDialog.getSyncOptions().loadSettings(s);
        }
        // setSelected fires no ActionEvent, so the command fields' enabled state is brought in
        // line with the loaded checkboxes here by hand.
        updateCommandFields();
    }

    @Override
    protected void createWidgets()
    {
        super.createWidgets();

        startCommandCheck = new JCheckBox("Start command:");
        startCommandField = new JTextField(" ");
        startBrowseButton = ButtonUtils.createEllipsisButton();

        stopCommandCheck = new JCheckBox("Stop command:");
        stopCommandField = new JTextField(" ");
        stopBrowseButton = ButtonUtils.createEllipsisButton();

        syncOptions = new ConfigSyncPanel();

        hostField = new JTextField();
        portField = new DigitField(6);
        defaultPortButton = new JButton("Default");

        // The default model starts at 0 with no bounds; these calls add a floor of 0 and steps of
        // 10, with no upper limit.
        timeoutModel = new SpinnerNumberModel();
        timeoutModel.setMinimum(Integer.valueOf(0));
        timeoutModel.setStepSize(Integer.valueOf(10));
        timeoutSpinner = new JSpinner(timeoutModel);
        // Sets the spinner's editor field to four columns, so its preferred width fits about four
        // digits.
        JTextField field = ((JSpinner.DefaultEditor)timeoutSpinner.getEditor()).getTextField();
        field.setColumns(4);

        syncButton = new JButton("Config Synchronization Options");
    }

    @Override
    protected void layoutWidgets()
    {
        super.layoutWidgets();

        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder("Remote Settings"));

        GridBagConstraints constr = new GridBagConstraints();
        constr.gridx = 0;
        // RELATIVE puts each added component in column 0 below the one before, so host, timeout,
        // commands and the sync button each get their own row.
        constr.gridy = GridBagConstraints.RELATIVE;
        constr.weightx = 1;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.anchor = GridBagConstraints.NORTHWEST;

        add(createHostPanel(), constr);
        add(createTimeoutPanel(), constr);
        add(createCommandPanel(),constr);

        constr.fill = GridBagConstraints.NONE;
        constr.weightx = 0;
        constr.weighty = 0;
        constr.insets.top = 5;
        // The button keeps its preferred size and sits at the right edge, 5 pixels below the
        // command rows.
        constr.anchor = GridBagConstraints.EAST;
        add(syncButton,constr);

        constr.insets.top = 0;
        constr.gridy++;
        // Copies the "Timeout:" label's preferred size onto "Host:", so the first column of both
        // sub-panels is equally wide and the host field starts at the same x as the spinner. This
        // must stay after createHostPanel and createTimeoutPanel, which assign the two labels.
        hostLabel.setPreferredSize(timeoutLabel.getPreferredSize());
        constr.weighty = 1;
        constr.weightx = 1;
        constr.insets = new Insets(0, 0, 0, 0);
        constr.fill = GridBagConstraints.BOTH;
        add(new JPanel(), constr);
    }

    /** Creates the panel with the host and the port fields. */
    private JPanel createHostPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constr = new GridBagConstraints();
        constr.gridx = 0;
        constr.gridy = 0;
        constr.anchor = GridBagConstraints.WEST;
        constr.insets = new Insets(0, 3, 0, 3);
        constr.weightx = 0.0;
        constr.fill = GridBagConstraints.NONE;

        // hostLabel is assigned here as a side effect, and layoutWidgets relies on it.
        panel.add(hostLabel = new JLabel("Host:"), constr);
        constr.gridx++;
        // Only the host field takes extra width; the port label, port field and Default button
        // keep their preferred sizes to its right.
        constr.weightx = 1.0;
        constr.fill = GridBagConstraints.HORIZONTAL;
        panel.add(hostField, constr);
        constr.gridx++;
        constr.weightx = 0.0;
        constr.fill = GridBagConstraints.NONE;
        panel.add(new JLabel("Port:"), constr);
        constr.gridx++;
        panel.add(portField, constr);
        constr.gridx++;
        panel.add(defaultPortButton, constr);

        return panel;
    }

    /** Creates the panel with the timeout field. */
    private JPanel createTimeoutPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constr = new GridBagConstraints();
        constr.gridx = 0;
        constr.gridy = 0;
        constr.weightx = 0.0;
        constr.fill = GridBagConstraints.NONE;
        constr.anchor = GridBagConstraints.WEST;
        constr.insets = new Insets(0, 3, 5, 3);
        panel.add(timeoutLabel = new JLabel("Timeout:"), constr);

        constr.gridx++;
        panel.add(timeoutSpinner, constr);

        constr.gridx++;
        // The " seconds" label takes all the spare width, so the spinner stays at its preferred
        // size next to its label.
        constr.weightx = 1.0;
        panel.add(new JLabel(" seconds"), constr);

        return panel;
    }

    /** Creates the panel with the start and stop commands. */
    private JPanel createCommandPanel()
    {
        // Three rows share two columns: a checkbox or label in column 0 that gets no extra width,
        // and the value in column 1, which grows.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constr = new GridBagConstraints();
        constr.gridx = 0;
        constr.gridy = 0;
        constr.anchor = GridBagConstraints.WEST;
        constr.insets = new Insets(0, 3, 3, 3);
        constr.gridwidth = 1;

        constr.insets.bottom = 0;

        constr.fill = GridBagConstraints.NONE;
        constr.weightx = 0;
        panel.add(startCommandCheck, constr);
        constr.gridx = 1;
        constr.weightx = 1;
        constr.fill = GridBagConstraints.HORIZONTAL;
        panel.add(createBrowseRow(startCommandField, startBrowseButton), constr);
        constr.gridy++;

        constr.gridx = 0;
        constr.fill = GridBagConstraints.NONE;
        constr.weightx = 0;
        panel.add(stopCommandCheck, constr);
        constr.gridx = 1;
        constr.weightx = 1;
        constr.fill = GridBagConstraints.HORIZONTAL;
        panel.add(createBrowseRow(stopCommandField, stopBrowseButton), constr);
        constr.gridy++;

        constr.gridx = 0;
        constr.fill = GridBagConstraints.NONE;
        constr.weightx = 0;
        // Only the sync panel's label and value components are placed, so they line up with the
        // command checkboxes and fields above.
        panel.add(syncOptions.getLabelComponent(), constr);
        constr.gridx = 1;
        constr.weightx = 1;
        constr.fill = GridBagConstraints.HORIZONTAL;
        panel.add(syncOptions.getValueComponent(), constr);

        return panel;
    }

    @Override
    protected void addListeners()
    {
        super.addListeners();

        defaultPortButton.addActionListener(this);
        startCommandCheck.addActionListener(this);
        startBrowseButton.addActionListener(this);
        stopCommandCheck.addActionListener(this);
        stopBrowseButton.addActionListener(this);
        syncButton.addActionListener(this);
    }

    /** Sets the port field to the default remote port. */
    private void resetPort()
    {
        portField.setText(String.valueOf(8849));
    }

    /** Opens a file chooser and puts the chosen file into the passed text field. */
    private void chooseExecutable(JTextField field)
    {
        JFileChooser chooser = new FileChooser(lastDirectory);
        chooser.setDialogTitle("Choose script or executable");
        // The start directory comes from the current command: the text before the first space,
        // with quotes removed, then its parent. E.g. "/opt/app/bin/start.sh -debug" gives
        // /opt/app/bin, while a bare name such as run.sh has no parent and gives null.
        String cmd = field.getText().trim();
        if (cmd.length() > 0)
        {
            if (cmd.indexOf(' ') > -1)
                cmd = cmd.substring(0,cmd.indexOf(' '));

            cmd = cmd.replace('"', ' ').trim();
            scriptDirectory = new File(cmd).getParentFile();
        }

        chooser.setCurrentDirectory(scriptDirectory);
        if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION)
        {
            lastDirectory = chooser.getCurrentDirectory();
            String file = chooser.getSelectedFile().getPath();
            if (file.indexOf(' ') > -1)
                file = '"' + file + '"';

            field.setText(file);
        }
    }

    /** Enables or disables the start and stop command fields. */
    private void updateCommandFields()
    {
        boolean enabled = startCommandCheck.isSelected();
        startCommandField.setEnabled(enabled);
        startBrowseButton.setEnabled(enabled);

        enabled = stopCommandCheck.isSelected();
        stopCommandField.setEnabled(enabled);
        stopBrowseButton.setEnabled(enabled);
    }

    private void openSyncDialog() {
        AbstractSessionDialog sessionDialog = owner.getSessionDialog();
        // The note is shown and the dialog built only on the first press; later presses show the
        // same dialog again, with its earlier edits intact.
        if (syncDialog == null) {
            FrontendApplication.showWarning(this, "<html><b>Note:</b> Config synchronization is only necessary if you profile a <b>1.5.0 JVM or earlier</b><br>"+
                                            "and you selected the <b>Startup immediately</b> option in the integration wizard<br>" +
                                            "(corresponding to the \"nowait\" command line option)." +
                                            "<br><br>With 1.6 JVMs and later, the profiling settings are transmitted to the profiled JVM<br>" +
                                            "when you connect with the ZendeNo GUI.", JOptionPane.INFORMATION_MESSAGE,
                                            WarningType.CONFIG_SYNC_WARNING);
            syncDialog = new ConfigSyncDialog(owner.getDisplayDialog());
            // The dialog starts from the session held by the session dialog, not from the widgets
            // of this panel.
            syncDialog.getSyncOptions().loadSettings(sessionDialog.getSession());
        }
        syncDialog.setVisible(true);
        // Set whenever the dialog is shown, whatever the user did in it, so saveTo copies the
        // dialog's options until the next loadFrom.
        syncModified = true;
    }
}
