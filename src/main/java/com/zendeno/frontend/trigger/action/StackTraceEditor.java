/*
 * Edits a print-method-invocation action with a single checkbox that mirrors the command's
 * print-stack-trace flag. renderValue loads the flag from PrintMethodInvocationCommand, and reset
 * stores it before the base reset runs.
 */
package com.zendeno.frontend.trigger.action;

import com.zendeno.frontend.commands.PrintMethodInvocationCommand;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Child row editor for the Print Method Invocation trigger action.
 */
public class StackTraceEditor extends TriggerEditorBase {
    private JCheckBox stackTraceBox;

    public StackTraceEditor(ActionsTablePage controller) {
        super(controller);
    }

    @Override
    public void reset() {
        PrintMethodInvocationCommand command = getStackTraceTrigger();
        command.setPrintStackTrace(stackTraceBox.isSelected());
        super.reset();
    }

    @Override
    protected void renderValue() {
        super.renderValue();
        PrintMethodInvocationCommand command = getStackTraceTrigger();
        stackTraceBox.setSelected(command.isPrintStackTrace());
    }

    private PrintMethodInvocationCommand getStackTraceTrigger() {
        // The cast requires the row's value to be a PrintMethodInvocationCommand, otherwise a
        // ClassCastException is thrown.
        return (PrintMethodInvocationCommand) getValue();
    }

    @Override
    protected void initRenderer() {
        super.initRenderer();
        // Built here rather than in the constructor, so renderValue and reset depend on
        // initRenderer having run.
        stackTraceBox = new JCheckBox("Print stack trace");
        styleComponent(stackTraceBox);
    }

    @Override
    protected JComponent createContent() {
        JPanel content = new JPanel(new MigLayout(
                "insets 0, wrap", "[]", "[]"));
        styleComponent(content);
        content.add(stackTraceBox);
        return content;
    }
}
