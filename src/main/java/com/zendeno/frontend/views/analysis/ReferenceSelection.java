package com.zendeno.frontend.views.analysis;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.frontend.window.ui.threadselector.ThreadCellRenderer;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the parameters that a graph was calculated with: the aggregation level, the thread
 * selection and the thread status.
 */
public class ReferenceSelection extends JPanel {
    private GroupingMode grouping;
    private Object selection;
    private ThreadStatus2 status;
    /**
     * A single space rather than an empty text keeps the label one line high before the first
     * setState.
     */
    private JLabel label = new JLabel(" ");

    public ReferenceSelection() {
        super(new FlowLayout(FlowLayout.LEFT));
        add(label);
    }

    public void setState(GroupingMode grouping, Object selection, ThreadStatus2 status) {
        this.grouping = grouping;
        this.selection = selection;
        this.status = status;
        // Null arguments print as "null". The getters return these values until the next call, and
        // null before the first one.
        label.setText("Aggregation level: " + grouping + ", threads: " + ThreadCellRenderer.getLabel(selection) + ", thread status: " + status);
    }

    public GroupingMode getGrouping() {
        return grouping;
    }

    public Object getSelection() {
        return selection;
    }

    public ThreadStatus2 getStatus() {
        return status;
    }

    public ThreadStatus2 getSelectedThreadStatus() {
        return status;
    }
}
