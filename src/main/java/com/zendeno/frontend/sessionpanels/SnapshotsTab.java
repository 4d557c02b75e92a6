/*
 * Start-center tab for snapshots that offers a choice between opening one saved snapshot and
 * comparing several, each radio followed by an indented description. getResultCode turns the
 * selection into the StartCenter result that the dialog records when it is confirmed on this tab.
 * computeOpenEnabled reports opening as possible whatever is selected.
 */
package com.zendeno.frontend.sessionpanels;

import com.zendeno.frontend.FrontendView;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.LafUtils;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class SnapshotsTab extends SessionPanelBase {

    private JRadioButton openSingleRadio;
    private JRadioButton compareRadio;
    private ButtonGroup buttonGroup;
    private CompactTextArea openDescription;
    private CompactTextArea compareDescription;

    public SnapshotsTab(FrontendView mainWindow, ActionListener startCenter) {
        super(mainWindow, startCenter);
        createComponents();
        layoutComponents();
    }

    /**
     * Opening a single snapshot is selected by default and gives RESULT_OPEN_SNAPSHOT; only the
     * compare option gives RESULT_COMPARE_SNAPSHOTS.
     */
    public int getResultCode() {
        return compareRadio.isSelected() ? StartCenter.RESULT_COMPARE_SNAPSHOTS : StartCenter.RESULT_OPEN_SNAPSHOT;
    }

    @Override
    protected boolean computeOpenEnabled() {
        return true;
    }

    // ------------------------------------------------------------------------
    // Non-public implementation
    // ------------------------------------------------------------------------

    private void createComponents() {
        openSingleRadio = new JRadioButton("Open a single saved snapshot", true);
        compareRadio = new JRadioButton("Compare multiple snapshots");
        buttonGroup = new ButtonGroup();
        buttonGroup.add(openSingleRadio);
        buttonGroup.add(compareRadio);

        openDescription = new CompactTextArea();
        openDescription.setText("Use this option to analyze a snapshot in detail. All views are available just like for a live profiling session.");

        compareDescription = new CompactTextArea();
        compareDescription.setText("Use this option to compare certain aspects of different snapshots. " + 
                "ZendeNo will switch to the snapshot comparison window.");
    }

    private void layoutComponents() {
        // With wrap, every added component gets its own row: radio, description, a gap of
        // unrelated size, radio, description.
        setLayout(new MigLayout("wrap", "[grow]", "[][]unrel[][]"));
        addOption(openSingleRadio, openDescription);
        addOption(compareRadio, compareDescription);
    }

    private void addOption(JRadioButton radio, CompactTextArea description) {
        add(radio);
        // Indented by the radio width so the description lines up with the radio's label text.
        add(description, "growx, gapleft " + LafUtils.RADIO_WIDTH);
    }
    
}
