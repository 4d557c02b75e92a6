/*
 * Lets the user pick the thread status that an OverrideThreadStatusCommand applies. renderValue
 * selects the command's status in a ThreadStatusComboBox, and reset writes the selected status
 * back before the base reset runs. The page's value must be that command type for the casts to
 * succeed.
 */
package com.zendeno.frontend.trigger.action;

import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.frontend.commands.OverrideThreadStatusCommand;
import com.zendeno.frontend.window.ui.threadselector.ThreadStatusComboBox;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * An editor page in which the user can configure the thread status that an action sets.
 */
public class ThreadStatusActionPage extends TriggerEditorBase {
    private ThreadStatusComboBox statusBox;

    public ThreadStatusActionPage(ActionsTablePage page) {
        super(page);
    }

    @Override
    public void reset() {
        OverrideThreadStatusCommand action = getSettings();
        // Written before super.reset(), so the command already holds the current choice when the
        // base reset runs.
        action.setThreadStatus(statusBox.getSelectedStatus());
        super.reset();
    }

    @Override
    protected void renderValue() {
        super.renderValue();
        OverrideThreadStatusCommand action = getSettings();
        // The stored status is selected through setSelectedItem, while reading it back uses
        // getSelectedStatus.
        statusBox.setSelectedItem(action.getThreadStatus());
    }

    private OverrideThreadStatusCommand getSettings() {
        return (OverrideThreadStatusCommand) getValue();
    }

    @Override
    protected void initRenderer() {
        super.initRenderer();
        statusBox = new ThreadStatusComboBox(ThreadStatus2.NET_IO, true);
        styleComboBox(statusBox);
    }

    @Override
    protected JComponent createContent() {
        JPanel content = new JPanel(new MigLayout("insets 0, wrap", "[][]", "[]"));
        styleComponent(content);
        content.add(styleComponent(new JLabel("Set thread status:")));
        content.add(statusBox);
        return content;
    }
}
