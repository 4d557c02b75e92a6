/*
 * A white panel that shows a gear icon beside a progress panel, for display while work is running;
 * callers reach the progress panel through getProgressBar to report progress.
 */
package com.zendeno.frontend.trace;

import com.zendeno.frontend.FrontendApplication;
import com.ui.widgets.ProgressPanel;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class WaitPanel extends JPanel {
    private static final Icon GEAR_ICON = FrontendApplication.loadIcon("gear_time_32.png");
    private ProgressPanel progressBar;

    public WaitPanel() {
        createProgressBar();
        layoutComponents();
    }

    public ProgressPanel getProgressBar() {
        return progressBar;
    }

    private void createProgressBar() {
        progressBar = new ProgressPanel(false);
        progressBar.setBackground(Color.WHITE);
    }

    private void layoutComponents() {
        setBackground(Color.WHITE);
        // Uses 5-pixel insets and a 10-pixel gap between the two columns, and centers the single
        // row vertically.
        setLayout(new MigLayout("insets 5", "[]10[]", "[align 50%]"));

        add(new JLabel(GEAR_ICON));
        add(progressBar);
    }
}
