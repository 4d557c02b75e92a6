/*
 * Shows two progress bars, CPU and memory, filled from an OverheadEstimator. updateBars builds a
 * new estimate from the session and an override map on each call. It copies each score into a
 * bar's value and each level name into that bar's string.
 */
package com.zendeno.frontend.sessiondialogs;

import com.zendeno.frontend.settings2.ProfilingSession;
import com.ui.platform.Platform;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Panel with bars for the estimated CPU and memory usage.
 */
public class PerformancePanel extends JPanel {
    private JProgressBar cpuBar;
    private JProgressBar memoryBar;

    public PerformancePanel() {
        createBars();
        layoutComponents();
    }

    private void createBars() {
        cpuBar = new JProgressBar();
        memoryBar = new JProgressBar();

        // Level text is drawn on the bars only where the platform supports string painting;
        // updateBars sets the string either way.
        if (!Platform.isStringPaintingUnsupported()) {
            cpuBar.setStringPainted(true);
            memoryBar.setStringPainted(true);
        }
    }

    private void layoutComponents() {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder("Performance"));

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3, 3, 3, 3);
        add(new JLabel("CPU usage:"), c);
        c.gridy = 1;
        add(new JLabel("Memory usage:"), c);
        // weightx and fill are set only after both labels are added, so the labels keep their
        // width and only the bars in column 1 stretch.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        c.gridx = 1;
        add(cpuBar, c);
        c.gridy = 1;
        add(memoryBar, c);
    }

    public void updateBars(ProfilingSession session, Map<String, Object> overridesMap) {
        // The session serves as the estimator's Persistable source; a null map means no overrides.
        OverheadEstimator overheadEstimator = OverheadEstimator.create(session, overridesMap);
        // The bars keep JProgressBar's default 0 to 100 range, and compute maps a raw sum equal to
        // the maximum onto 80.
        cpuBar.setValue(overheadEstimator.getCpuScore());
        cpuBar.setString(overheadEstimator.getCpuLevel());
        memoryBar.setValue(overheadEstimator.getMemoryScore());
        memoryBar.setString(overheadEstimator.getMemoryLevel());
    }
}
