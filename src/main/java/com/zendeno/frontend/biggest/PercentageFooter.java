/*
 * Footer under the tree map that shows the selected node's retained size as a percentage,
 * recomputes it whenever the chart signals a change, and repeats it as a paragraph in exported
 * reports.
 */
package com.zendeno.frontend.biggest;

import com.zendeno.core.heapdump.HeapItem;
import com.ui.swing.widgets.layout.LayoutPanel;
import com.ui.swing.widgets.layout.chart.TreeMapChart;

import java.awt.Font;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeNode;

public class PercentageFooter extends LayoutPanel {
    private JLabel percentLabel;

    private static final String PERCENT_TEXT = "The total displayed percentage of the heap is";

    public PercentageFooter(TreeMapChart chart) {
        super(chart, "levels");
    }

    @Override
    protected String getLayoutConstraints() {
        return "push[][][]";
    }

    @Override
    protected void addComponents() {
        add(new JLabel(PERCENT_TEXT));

        percentLabel = new JLabel("0");
        percentLabel.setFont(percentLabel.getFont().deriveFont(Font.BOLD));
        add(percentLabel);
        add(new JLabel("%"));
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        super.stateChanged(e);

        // For the root, whose reference is null, the size is the sum of the retained sizes of its
        // ObjectNode children; any other node uses its own retained size. The divisor is the
        // model's start time, raised to at least 1 so an empty model never divides by zero. For
        // example, children of 30 and 20 against 200 give 25%.
        ObjectNode treeNode = (ObjectNode) getChart().getSelectionModel().getSelectedNode();
        ObjectTreeModel model = treeNode.getModel();
        long v = Math.max(1L, model.getStartTime());

        long nodeSize = 0;
        HeapItem reference = treeNode.getReference();
        if (reference == null) {
            int childCount = treeNode.getChildCount();
            for (int i = 0; i < childCount; i++) {
                TreeNode child = treeNode.getChildAt(i);
                if (child instanceof ObjectNode) {
                    nodeSize += ((ObjectNode) child).getReference().getRetainedSize();
                }
            }
        } else {
            nodeSize = reference.getRetainedSize();
        }

        double percentage = 100.0 * nodeSize / v;
        percentLabel.setText(ClassTreeView.PERCENT_FORMAT.format(percentage));
    }

    /**
     * Prints the label's current text, so the report matches the last value shown.
     */
    @Override
    public void writeReport(PrintWriter writer, File imageFolder) {
        super.writeReport(writer, imageFolder);

        writer.println("<p>");
        writer.print(PERCENT_TEXT);
        writer.print(' ');

        writer.print(percentLabel.getText());
        writer.print('%');
        writer.println("</p>");
    }

}
