/*
 * Edits a take-heapdump action with four checkboxes mapped one to one onto TriggerHeapdumpCommand
 * flags. The remove-unreferenced box sets fullGc, and the others set the recorded-only,
 * primitive-data and retained-size options. renderValue loads the flags and reset stores them. The
 * retained-size box is enabled only while remove-unreferenced is ticked, and this rule is applied
 * after loading and again on each user click of that box.
 */
package com.zendeno.frontend.trigger.action;

import com.zendeno.frontend.commands.TriggerHeapdumpCommand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Child row editor for the Take Heapdump action.
 */
public class HeapdumpEditor extends TriggerEditorBase {
    private JCheckBox removeUnreferencedBox;
    private JCheckBox selectRecordedBox;
    private JCheckBox primitiveDataBox;
    private JCheckBox retainedSizeBox;

    public HeapdumpEditor(ActionsTablePage controller) {
        super(controller);
    }

    @Override
    public void reset() {
        TriggerHeapdumpCommand command = getHeapTrigger();
        command.setFullGc(removeUnreferencedBox.isSelected());
        command.setOnlyRecordedObjects(selectRecordedBox.isSelected());
        command.setRecordPrimitiveData(primitiveDataBox.isSelected());
        // A disabled retained-size box still reports its selection, so a ticked value is stored
        // even while remove-unreferenced is off.
        command.setCalculateRetainedSizes(retainedSizeBox.isSelected());
        super.reset();
    }

    @Override
    protected void renderValue() {
        super.renderValue();
        TriggerHeapdumpCommand command = getHeapTrigger();
        removeUnreferencedBox.setSelected(command.isFullGc());
        selectRecordedBox.setSelected(command.isOnlyRecordedObjects());
        primitiveDataBox.setSelected(command.isRecordPrimitiveData());
        retainedSizeBox.setSelected(command.isCalculateRetainedSizes());
        // setSelected does not fire an ActionEvent, so the listener never sees these loads and the
        // enabled state has to be refreshed by hand here.
        updateRetainedSizeState();
    }

    private TriggerHeapdumpCommand getHeapTrigger() {
        return (TriggerHeapdumpCommand) getValue();
    }

    @Override
    protected void initRenderer() {
        super.initRenderer();
        removeUnreferencedBox = new JCheckBox(
                "Remove unreferenced and weakly referenced objects");
        selectRecordedBox = new JCheckBox("Select recorded objects only");
        primitiveDataBox = new JCheckBox("Record primitive data");
        retainedSizeBox = new JCheckBox("Calculate retained sizes");
        styleComponent(removeUnreferencedBox);
        styleComponent(selectRecordedBox);
        styleComponent(primitiveDataBox);
        styleComponent(retainedSizeBox);
    }

    @Override
    protected void installFocusListener() {
        super.installFocusListener();
        // This fires on user clicks on the box; for example, unticking remove-unreferenced greys
        // out the retained-size box.
        removeUnreferencedBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateRetainedSizeState();
            }
        });
    }

    private void updateRetainedSizeState() {
        retainedSizeBox.setEnabled(removeUnreferencedBox.isSelected());
    }

    @Override
    protected JComponent createContent() {
        JPanel content = new JPanel(new MigLayout(
                "insets 0, wrap", "[]", "[]4[]4[]0[]0[]"));
        styleComponent(content);
        content.add(selectRecordedBox);
        content.add(createOverheadPanel());
        return content;
    }

    private JComponent createOverheadPanel() {
        // Grouped as overhead options, with the retained-size box directly below the box that
        // governs it.
        JPanel overheadPanel = createTitledPanel("Overhead Options",
                new MigLayout("insets 0, wrap", "[grow]", "[]0[]0[]"));
        overheadPanel.add(removeUnreferencedBox);
        overheadPanel.add(retainedSizeBox);
        overheadPanel.add(primitiveDataBox);
        return overheadPanel;
    }
}
