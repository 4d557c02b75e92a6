package com.zendeno.frontend.calltree;

import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.frontend.ui.AggregationLevelComboBox;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.window.ui.threadselector.ThreadGroupNode;
import com.zendeno.frontend.window.ui.threadselector.ThreadSelection;
import com.zendeno.frontend.window.ui.threadselector.ThreadSelectorComboBox;
import com.zendeno.frontend.window.ui.threadselector.ThreadSelectorModel;
import com.zendeno.frontend.window.ui.threadselector.ThreadStatusComboBox;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The thread selection, thread state and aggregation level choosers of the CPU views. The CPU
 * section owns one instance; the call tree, hot spot and call graph views read their request
 * parameters from it, and the view that is showing hosts it above its content.
 */
public class ThreadFilterControls extends JPanel implements ActionListener {
    private final CpuView view;
    private final ThreadSelectorComboBox threadSelector;
    private final ThreadStatusComboBox statusSelector;
    private final AggregationLevelComboBox levelSelector;
    private final JLabel threadLabel = new JLabel("Thread selection:");
    private final JLabel statusLabel = new JLabel("Thread status:");
    private final JLabel levelLabel = new JLabel("Aggregation level:");
    /**
     * While true, actionPerformed ignores events, so changes made from code neither refilter nor
     * ask the agent for data.
     */
    private boolean adjusting;

    public ThreadFilterControls(CpuView view) {
        super(new FlowLayout(FlowLayout.LEFT, 5, 2));
        this.view = view;
        threadSelector = new ThreadSelectorComboBox();
        statusSelector = new ThreadStatusComboBox();
        levelSelector = new AggregationLevelComboBox(true);

        add(threadLabel);
        add(threadSelector);
        add(statusLabel);
        add(statusSelector);
        add(levelLabel);
        add(levelSelector);

        threadSelector.addActionListener(this);
        statusSelector.addActionListener(this);
        levelSelector.addActionListener(this);
        // Until the user chooses, the CPU views filter on all threads.
        view.setThreadFilter(new ThreadSelection(ThreadGroupNode.ALL_GROUPS));
    }

    public void actionPerformed(ActionEvent e) {
        if (adjusting) {
            return;
        }
        // A thread choice only filters the data already held; a null item changes nothing.
        if (e.getSource() == threadSelector) {
            Object item = threadSelector.getSelectedItem();
            if (item != null) {
                view.setThreadFilter(new ThreadSelection(item));
                view.updateFilter();
            }
        }
        else {
            // A new thread state or aggregation level needs new data from the agent.
            view.clearCaches();
            view.refreshViews(true, false);
        }
    }

    public void setPanelsEnabled(boolean enabled) {
        threadSelector.setEnabled(enabled);
        statusSelector.setEnabled(enabled);
        levelSelector.setEnabled(enabled);
        threadLabel.setEnabled(enabled);
        statusLabel.setEnabled(enabled);
        levelLabel.setEnabled(enabled);
    }

    /**
     * Back to "all threads" with no known threads, as for a new session.
     */
    public void reset() {
        adjusting = true;
        // try/finally so an exception while resetting cannot leave events switched off.
        try {
            ThreadSelectorModel model = (ThreadSelectorModel) threadSelector.getModel();
            model.clear();
            threadSelector.setSelectedItem(ThreadGroupNode.ALL_GROUPS);
            view.setThreadFilter(new ThreadSelection(ThreadGroupNode.ALL_GROUPS));
        }
        finally {
            adjusting = false;
        }
    }

    /**
     * Takes over the thread set the CPU section received last and applies the current selection.
     */
    public void applyFilter() {
        Set<ThreadInfo> threads = view.getSelectedThreads();
        // Without a received thread set the selector keeps its entries, but the current selection
        // is still applied below.
        if (threads != null) {
            // Updating the entries fires selection events; they are suppressed and the filter is
            // applied once below instead.
            adjusting = true;
            try {
                ((ThreadSelectorModel) threadSelector.getModel()).update(threads);
            }
            finally {
                adjusting = false;
            }
        }
        view.setThreadFilter(getThreadSelection());
        view.updateFilter();
    }

    /** Selects the thread status named in an export (null: the default); false if it is unknown. */
    public boolean isValidThreadStatus(String statusName) {
        return statusSelector.selectStatus(statusName);
    }

    /** Selects the thread group and thread named in an export (both null: all threads). */
    public boolean isValidThread(String groupName, String threadName) {
        return threadSelector.selectThread(groupName, threadName);
    }

    /** Selects the aggregation level named in an export (null: methods). */
    public boolean isValidAggregation(String levelName) {
        return levelSelector.selectLevel(levelName);
    }

    /** The thread or thread group (or ThreadGroupNode.ALL_GROUPS) that is selected. */
    public Object getSelectedThread() {
        Object item = threadSelector.getSelectedItem();
        // Nothing selected means all threads.
        return item != null ? item : ThreadGroupNode.ALL_GROUPS;
    }

    public void setSelectedThread(Object thread) {
        // Not guarded by adjusting, so any action event the box fires reaches actionPerformed and
        // refilters.
        threadSelector.setSelectedItem(thread);
    }

    public void setSelectedThread(ThreadSnapshot thread) {
        // The cast picks the Object overload; without it this method would call itself endlessly.
        setSelectedThread((Object) thread);
    }

    public ThreadSelection getThreadSelection() {
        return new ThreadSelection(getSelectedThread());
    }

    public ThreadStatus2 getThreadStatus() {
        ThreadStatus2 status = statusSelector.getSelectedStatus();
        // Nothing selected means RUNNING.
        return status != null ? status : ThreadStatus2.RUNNING;
    }

    /** The aggregation level (methods, classes, packages...). */
    public GroupingMode getViewMode() {
        GroupingMode mode = levelSelector.getSelectedLevel();
        // Nothing selected means METHOD.
        return mode != null ? mode : GroupingMode.METHOD;
    }

    public GroupingMode getGroupingMode() {
        // Same value as getViewMode.
        return getViewMode();
    }
}
