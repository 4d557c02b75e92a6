/*
 * Edits a start-call-tracer action inside its table row. initRenderer builds the trace settings
 * panel and the reset checkbox, and createContent stacks them above a fixed warning. renderValue
 * copies the command's cap, record-filtered flag and reset flag into those widgets, and reset
 * copies them back. Both value methods cast the row's value to StartCallTracerCommand, so the
 * editor only suits rows holding that command.
 */
package com.zendeno.frontend.trigger.action;

import com.zendeno.frontend.commands.StartCallTracerCommand;
import com.zendeno.frontend.settings.MaxCallTracesPanel;
import com.ui.widgets.HtmlTextPane;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Child row editor for the start call tracer trigger action.
 */
public class CallTracerEditor extends TriggerEditorBase {
    private MaxCallTracesPanel traceSettingsPanel;
    private JCheckBox resetTracesBox;

    public CallTracerEditor(ActionsTablePage controller) {
        super(controller);
    }

    @Override
    protected void renderValue() {
        super.renderValue();
        StartCallTracerCommand command = getTraceTrigger();
        traceSettingsPanel.setMaxTraces(command.getCap());
        traceSettingsPanel.setRecordFiltered(command.isRecordFiltered());
        resetTracesBox.setSelected(command.isResetData());
    }

    @Override
    public void reset() {
        // Here super.reset() runs before the widget values are written to the command, the reverse
        // of the order in the sibling editors.
        super.reset();
        StartCallTracerCommand command = getTraceTrigger();
        command.setCap(traceSettingsPanel.getMaxTraces());
        command.setRecordFiltered(traceSettingsPanel.isRecordFiltered());
        command.setResetData(resetTracesBox.isSelected());
    }

    private StartCallTracerCommand getTraceTrigger() {
        return (StartCallTracerCommand) getValue();
    }

    @Override
    protected void initRenderer() {
        super.initRenderer();
        // The widgets are created here rather than in the constructor; renderValue and reset
        // dereference them, so they rely on this having run first.
        traceSettingsPanel = new MaxCallTracesPanel(this, true);
        resetTracesBox = new JCheckBox("Reset previously recorded call traces");
    }

    @Override
    protected JComponent createContent() {
        JPanel content = new JPanel(new MigLayout(
                "insets 0", "[grow]", "[]0[]para[]"));
        styleComponent(content);
        content.add(traceSettingsPanel, "growx, wrap");
        content.add(styleComponent(resetTracesBox), "wrap");
        content.add(styleComponent(new HtmlTextPane(
                "<html><b>Warning:</b> Call tracing can generate a large number of traces "
                        + "in a very short time. You should add a \"Stop call tracer\" action "
                        + "that is executed after a reasonably short time span.")),
                "growx, wrap");
        return content;
    }
}
