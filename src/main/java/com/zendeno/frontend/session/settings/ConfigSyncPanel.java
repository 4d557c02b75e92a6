/*
 * A Swing form section where the user picks how a profiling session's config file is synchronized:
 * manually, by copying it to a directory, or by running a command. The constructor creates the
 * widgets, lays them out and then registers the panel as listener on its own radio buttons and
 * browse button. updateEnabled then enables each text field only while its mode is selected.
 * loadSettings and saveSettings move values between the widgets and a ProfilingSession. saveState
 * and restoreState keep an in-memory snapshot that restoreState can put back, so saveState must
 * run first.
 */
package com.zendeno.frontend.session.settings;

import com.ui.widgets.FileChooser;
import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.ButtonUtils;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.types.SyncMethod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ConfigSyncPanel extends JPanel implements ActionListener
{

    /**
     * The three steps run in this order because layout and listener setup both use the fields that
     * initComponents creates.
     */
    public ConfigSyncPanel()
    {
        initComponents();
        layoutComponents();
        addListeners();
    }

    /**
     * The label of the options when they are placed in a form of the session settings.
     */
    public JComponent getLabelComponent()
    {
        if (label == null)
            label = new JLabel("Config synchronization:");
        return label;
    }

    /**
     * Returns the panel itself, so a form can place it beside the label from getLabelComponent.
     */
    public JComponent getValueComponent()
    {
        return this;
    }

    /**
     * Both text fields are filled whatever mode is stored, so the unused value stays visible if
     * the user switches mode; updateEnabled then matches the enabled state to the loaded mode.
     */
    public void loadSettings(ProfilingSession session)
    {
        modeGroup.select(session.getConfigSyncMode());
        dirField.setText(session.getConfigSyncCopyTarget());
        commandField.setText(session.getConfigSyncCommand());
        updateEnabled();
    }

    /**
     * Only the value of the selected mode is written; the session keeps its other stored value
     * unchanged. The copy target is stored trimmed, so " /opt/cfg " becomes "/opt/cfg".
     */
    public void saveSettings(ProfilingSession session)
    {
        if (isCopyMode())
            session.setConfigSyncCopyTarget(getTargetDir().getPath());
        else
        if (isCommandMode())
            session.setConfigSyncCommand(getCommand());
        session.setConfigSyncMode(modeGroup.getSelectedValue());
    }

    private void initComponents()
    {
        dirField = new JTextField();
        browseButton = ButtonUtils.createEllipsisButton();
        // The browse button takes the text field's preferred height so both sit on one row of
        // equal height.
        Dimension d = browseButton.getPreferredSize();
        d.height = dirField.getPreferredSize().height;
        browseButton.setPreferredSize(d);
        commandField = new JTextField();
        modeGroup = new EnumRadioGroup<>(SyncMethod.values());
        appendColon(modeGroup.getButton(SyncMethod.COPY));
        appendColon(modeGroup.getButton(SyncMethod.COMMAND));
        hintLabel = new CompactTextArea();
        hintLabel.setText("You can use the variable $CONFIG to reference the local config file.");
        // Sets the initial enabled state before any loadSettings call, using whatever the radio
        // group starts with.
        updateEnabled();
    }

    private void appendColon(JRadioButton button)
    {
        button.setText(button.getText() + ":");
    }

    private void layoutComponents()
    {
        // Column two grows and fills; the 0 gap before the fourth row puts the hint directly under
        // the command field.
        setLayout(new MigLayout("insets 0", "[][grow, fill]", "[][][]0[]"));
        add(modeGroup.getButton(SyncMethod.MANUAL), "wrap");
        add(modeGroup.getButton(SyncMethod.COPY));
        add(createDirPanel(), "wrap");
        add(modeGroup.getButton(SyncMethod.COMMAND));
        add(commandField, "wrap");
        // "skip" leaves the first column empty, so the hint lines up under the command field
        // rather than under the radio buttons.
        add(hintLabel, "skip");
    }

    private void addListeners()
    {
        modeGroup.addActionListenerToAll(this);
        browseButton.addActionListener(this);
        // On each resize the hint area is invalidated and the panel validated again, so its text
        // is laid out for the new width.
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent componentevent)
            {
                hintLabel.invalidate();
                validate();
            }
        });
    }

    public boolean isCopyMode()
    {
        return modeGroup.isValueSelected(SyncMethod.COPY);
    }

    public File getTargetDir()
    {
        return new File(dirField.getText().trim());
    }

    public boolean isCommandMode()
    {
        return modeGroup.isValueSelected(SyncMethod.COMMAND);
    }

    public String getCommand()
    {
        return commandField.getText().trim();
    }

    /**
     * Copy mode needs a non-blank path that exists, and command mode needs a non-blank command;
     * manual mode always passes. On failure a message is shown over the parent, focus moves to the
     * offending field and false is returned.
     */
    public boolean validateInput()
    {
        if (isCopyMode() && (dirField.getText().trim().length() == 0 || !getTargetDir().exists())) {
            FrontendApplication.showMessage(getParent(), "Please select a valid target directory.", JOptionPane.ERROR_MESSAGE);
            dirField.requestFocus();
            return false;
        }
        if (isCommandMode() && commandField.getText().trim().length() == 0) {
            FrontendApplication.showMessage(getParent(), "Please enter a command for the config file synchronization.", JOptionPane.ERROR_MESSAGE);
            commandField.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Any radio button only refreshes the enabled state; the browse button opens the directory
     * chooser.
     */
    public void actionPerformed(ActionEvent actionevent)
    {
        Object source = actionevent.getSource();
        if (modeGroup.containsButton(source)) {
            updateEnabled();
        } else
        if (source == browseButton)
            browseTarget();
    }

    private JPanel createDirPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(dirField, "Center");
        panel.add(browseButton, "East");
        return panel;
    }

    /**
     * The first chooser starts at the path in the text field; after that it starts at the static
     * lastDirectory, which all panels share. Mode 1 allows only directories; the result 0 means
     * approve, and only then is the field overwritten.
     */
    private void browseTarget()
    {
        if (lastDirectory == null)
            lastDirectory = new File(dirField.getText());
        JFileChooser fc = new FileChooser(lastDirectory);
        fc.setFileSelectionMode(1);
        fc.setDialogTitle("Locate target directory");
        if (fc.showOpenDialog((Window)SwingUtilities.getAncestorOfClass(java.awt.Window.class, this)) == 0) {
            lastDirectory = fc.getCurrentDirectory();
            File f = fc.getSelectedFile();
            dirField.setText(f.toString());
        }
    }

    private void updateEnabled()
    {
        dirField.setEnabled(isCopyMode());
        browseButton.setEnabled(isCopyMode());
        commandField.setEnabled(isCommandMode());
        hintLabel.setEnabled(isCommandMode());
    }

    /**
     * Captures the selected button model and the raw, untrimmed text of both fields.
     */
    public void saveState()
    {
        savedSelection = modeGroup.getSelection();
        savedDir = dirField.getText();
        savedCommand = commandField.getText();
    }

    /**
     * Puts the snapshot from saveState back and refreshes the enabled state to match the restored
     * mode.
     */
    public void restoreState()
    {
        modeGroup.setSelected(savedSelection, true);
        dirField.setText(savedDir);
        commandField.setText(savedCommand);
        updateEnabled();
    }

    /**
     * Static, so the last browsed location carries over between panel instances.
     */
    private static File lastDirectory = null;
    private JTextField dirField;
    private JButton browseButton;
    private JTextField commandField;
    private EnumRadioGroup<SyncMethod> modeGroup;
    private CompactTextArea hintLabel;
    private JLabel label;
    private ButtonModel savedSelection;
    private String savedDir;
    private String savedCommand;

}
