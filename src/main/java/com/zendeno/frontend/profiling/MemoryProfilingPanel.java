/*
 * A page of the profiling settings dialog that edits two memory fields of the session's
 * ProfilingConfig. These are the allocation tree recording type, chosen from three radio buttons,
 * and whether object allocation times are recorded. The constructor creates and lays out the
 * controls, and onCreated loads them from the config. checkReady writes them back after passing
 * each new and stored value to the inherited change hooks. No listeners are added, so no control
 * depends on another.
 */
package com.zendeno.frontend.profiling;

import com.ui.widgets.CompactTextArea;
import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.LafUtils;
import com.zendeno.core.comm.message.AllocTreeRecording;
import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.sessiondialogs.AbstractStartupDialog;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MemoryProfilingPanel extends AbstractStartupDialog
{
    private static final String HELP_TOPIC = "zendeno.sessions.profiling.memory";

    private EnumRadioGroup< AllocTreeRecording > allocationTypeBox;

    private JCheckBox allocationTimesCheckBox;

    /**
     * Explanatory text shown under the allocation-times check box.
     */
    private CompactTextArea allocationNote;


    public MemoryProfilingPanel(ProfilingSettingsDialog owner)
    {
        super(owner);
        createComponents();
        layoutComponents();
    }

    /**
     * Compares before setting so the hooks still see the previous value; it returns true in every
     * case.
     */
    @Override
    protected boolean checkReady()
    {
        ProfilingConfig cfg = getOwnerSessionDialog().getSession().getProfilingConfig();

        AllocTreeRecording rtVal = allocationTypeBox.getSelectedValue();
        onEnumChanged(rtVal, cfg.getAllocTreeRecordingType());
        cfg.setAllocTreeRecordingType(rtVal);

        boolean timesVal = allocationTimesCheckBox.isSelected();
        onBooleanChanged(timesVal, cfg.isChronoHeap());
        cfg.setChronoHeap(timesVal);

        return true;
    }

    @Override
    protected void onCreated()
    {
        ProfilingConfig cfg = getOwnerSessionDialog().getSession().getProfilingConfig();

        allocationTypeBox.setSelectedValue(cfg.getAllocTreeRecordingType());
        allocationTimesCheckBox.setSelected(cfg.isChronoHeap());
    }

    private void createComponents()
    {
        allocationTypeBox = new EnumRadioGroup< AllocTreeRecording >(AllocTreeRecording.values());
        allocationTimesCheckBox = new JCheckBox("Record object allocation times");
        allocationNote = new CompactTextArea();
        allocationNote.setText(
            "Recording allocations times is required if you would like to use the " +
            "\"Time\" view in the heap walker.\n");
    }

    private void layoutComponents()
    {
        // wrap with fillx stacks the two titled sections, each growing to the panel width.
        setLayout(new MigLayout("insets 0, wrap, fillx"));
        add(createRecordingTypePanel(), "growx");
        add(createAllocationTimesPanel(), "growx");
        FrontendApplication.registerHelpTopic(this, HELP_TOPIC);
    }

    private JPanel createRecordingTypePanel()
    {
        JPanel result = LafUtils.createTitledPanel("Recording Type");
        result.setLayout(new MigLayout("insets 0", "[][]", ""));

        result.add(new JLabel("Record allocations of: "));
        result.add(allocationTypeBox.getButton(AllocTreeRecording.LIVE_ONLY), "wrap");
        // skip leaves the label cell empty on the later rows, so the three buttons stack in the
        // second column.
        result.add(allocationTypeBox.getButton(AllocTreeRecording.LIVE_AND_GCED_WO_CLASS_RES), "skip, wrap");
        result.add(allocationTypeBox.getButton(AllocTreeRecording.LIVE_AND_GCED), "skip, wrap");

        return result;
    }

    private JPanel createAllocationTimesPanel()
    {
        JPanel result = LafUtils.createTitledPanel("Allocation times");
        result.setLayout(new MigLayout("insets 0, wrap, fillx"));

        result.add(allocationTimesCheckBox);
        // Indented by CHECK_BOX_WIDTH so the note lines up under the check box text.
        result.add(allocationNote, "growx, gapleft " + CHECK_BOX_WIDTH);

        return result;
    }
}
