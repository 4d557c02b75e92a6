package com.ui.swing.widgets.layout;

import com.ui.swing.widgets.layout.chart.TreeMapChart;

import java.awt.Color;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * A strip laid out with MigLayout below a tree map chart. Subclasses give the column
 * constraints and add their components; the panel follows the chart's selection through
 * stateChanged, which is called once at the start and on every change of the selection.
 */
public abstract class LayoutPanel extends JPanel implements ChangeListener {
    private final TreeMapChart chart;
    private final String name;

    protected LayoutPanel(TreeMapChart chart, String name) {
        this.chart = chart;
        this.name = name;
        setName(name);
        setOpaque(true);
        setBackground(Color.WHITE);
        // This runs inside the base constructor, before the subclass constructor body.
        // getLayoutConstraints and addComponents therefore see the subclass fields still unset.
        setLayout(new MigLayout("insets 2 5 2 5", getLayoutConstraints(), ""));
        addComponents();
        // Without a chart or a selection model the panel never follows a selection, and dispose
        // does nothing.
        if (chart != null && chart.getSelectionModel() != null) {
            chart.getSelectionModel().addChangeListener(this);
            // The first call gives the panel the selection the chart already has. When nothing is
            // selected, the first call waits for the first change.
            if (chart.getSelectionModel().getSelectedNode() != null) {
                stateChanged(new ChangeEvent(chart.getSelectionModel()));
            }
        }
    }

    /** The MigLayout column constraints, e.g. "push[][]". */
    protected abstract String getLayoutConstraints();

    /** Adds the components, in column order. */
    protected abstract void addComponents();

    public TreeMapChart getChart() {
        return chart;
    }

    public String getPanelName() {
        return name;
    }

    /** Called when the chart's selection changes; the base repaints. */
    public void stateChanged(ChangeEvent e) {
        revalidate();
        repaint();
    }

    /** Writes this panel into an HTML report; imageFolder receives images it refers to. */
    public void writeReport(PrintWriter writer, File imageFolder) {
        // The base writes only a marker comment with the panel name.
        writer.println("<!-- " + name + " -->");
    }

    /** Stops following the chart's selection. */
    public void dispose() {
        // This must match the check in the constructor so that only a registered listener is
        // removed.
        if (chart != null && chart.getSelectionModel() != null) {
            chart.getSelectionModel().removeChangeListener(this);
        }
    }
}
