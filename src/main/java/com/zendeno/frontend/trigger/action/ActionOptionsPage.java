/*
 * Edits the blocking and waiting thresholds of a StartMonitorRecordingCommand through one
 * MonitorThresholdsPanel. renderValue copies the command's thresholds into the panel and reset
 * copies the panel's values back, so the page's value must be that command type for the cast in
 * getSettings to succeed.
 */
package com.zendeno.frontend.trigger.action;

import com.zendeno.frontend.settings.MonitorThresholdsPanel;
import com.zendeno.frontend.commands.StartMonitorRecordingCommand;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * An editor page that lets the user specify the options for starting monitor recording.
 */
public class ActionOptionsPage extends TriggerEditorBase {
    private MonitorThresholdsPanel options;

    public ActionOptionsPage(ActionsTablePage controller) {
        super(controller);
    }

    @Override
    protected void renderValue() {
        super.renderValue();
        StartMonitorRecordingCommand action = getSettings();
        options.setBlockingThreshold(action.getBlockingThreshold());
        options.setWaitingThreshold(action.getWaitingThreshold());
    }

    @Override
    public void reset() {
        // The base reset runs first, and only then are the panel thresholds written into the
        // command.
        super.reset();
        StartMonitorRecordingCommand action = getSettings();
        action.setBlockingThreshold(options.getBlockingThreshold());
        action.setWaitingThreshold(options.getWaitingThreshold());
    }

    private StartMonitorRecordingCommand getSettings() {
        return (StartMonitorRecordingCommand) getValue();
    }

    @Override
    protected void initRenderer() {
        super.initRenderer();
        // createContent adds this panel to the layout, so it has to be built here before the
        // content is created.
        options = new MonitorThresholdsPanel(this, true);
    }

    @Override
    protected JComponent createContent() {
        JPanel content = new JPanel(new MigLayout("insets 0", "[grow]", "[]"));
        styleComponent(content);
        content.add(options, "growx");
        return content;
    }
}
