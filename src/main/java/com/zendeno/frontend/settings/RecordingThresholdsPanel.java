/*
 * Hosts a MonitorThresholdsPanel inside a titled, full-width group and copies the monitor history
 * config's blocking and waiting thresholds into it in onCreated. It writes them back in
 * isDataValid, which always reports valid data.
 */
package com.zendeno.frontend.settings;

import com.ui.widgets.BasePanel;
import com.ui.widgets.LafUtils;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.MonitorHistoryConfig;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Settings panel for the recording thresholds.
 */
public class RecordingThresholdsPanel extends BasePanel {

    //----------------------------------------------------------------------------------------------------------------------
    // components
    private MonitorThresholdsPanel thresholdsPanel;
    /**
     * Taken from the owning dialog at construction and used for every config lookup.
     */
    private SessionWindow frontend;

    //----------------------------------------------------------------------------------------------------------------------
    // construction
    public RecordingThresholdsPanel(SettingsView<SessionWindow> dialog) {
        super(dialog);
        // Fetched before createComponents so the config accessors can use it.
        frontend = dialog.getFrontend();
        createComponents();
        layoutComponents();
    }

    //----------------------------------------------------------------------------------------------------------------------
    // methods
    private MonitorHistoryConfig getThresholdsSettings() {
        // Both load and save go through this object, so edits land directly in the shared config.
        return frontend.getConfigs().getMonitorHistory();
    }

    //----------------------------------------------------------------------------------------------------------------------
    // BasePanel methods
    @Override
    protected void onCreated() {
        MonitorHistoryConfig s = getThresholdsSettings();
        thresholdsPanel.setBlockingThreshold(s.getBlockingThreshold());
        thresholdsPanel.setWaitingThreshold(s.getWaitingThreshold());
    }

    @Override
    public boolean isDataValid() {
        MonitorHistoryConfig s = getThresholdsSettings();
        // Writes both thresholds as a side effect of validation, with no range check here.
        s.setBlockingThreshold(thresholdsPanel.getBlockingThreshold());
        s.setWaitingThreshold(thresholdsPanel.getWaitingThreshold());
        return true;
    }

    private void createComponents() {
        thresholdsPanel = new MonitorThresholdsPanel(this, false);
    }

    private void layoutComponents() {
        // "fillx" together with "growx" on the single add stretches the titled group across the
        // full width.
        setLayout(new MigLayout("insets 0, fillx, wrap"));
        JPanel panel = LafUtils.createTitledPanel("Recording Thresholds");
        panel.setLayout(new BorderLayout());
        panel.add(thresholdsPanel, BorderLayout.CENTER);
        add(panel, "growx");
    }
}
