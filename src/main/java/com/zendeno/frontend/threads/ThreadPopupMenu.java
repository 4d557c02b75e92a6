/*
 * A popup for one chart row that passes the row's thread to the CPU view and shows either that
 * thread's call tree or its hot spots. The history view sets the thread before showing the menu.
 * Each show or hide repositions the chart on that thread's row, and hiding also clears the row's
 * selection.
 */
package com.zendeno.frontend.threads;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.core.timeline.ThreadSeries;
import com.zendeno.frontend.ui.InitializableMenu;
import com.zendeno.frontend.views.CpuView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.ListModel;

/**
 * Navigation popup menu for the thread history view.
 */
public class ThreadPopupMenu extends InitializableMenu implements ActionListener {
    private ThreadHistoryView view;
    private JMenuItem showCallTreeItem;
    private JMenuItem showHotSpotsItem;
    private ThreadSeries selectedThread;

    public ThreadPopupMenu(ThreadHistoryView view) {
        this.view = view;
        initialize();
    }

    protected void buildMenu(MenuBuilder builder) {
        showCallTreeItem = new JMenuItem("Show Call Tree For Selected Thread");
        showCallTreeItem.addActionListener(this);
        showHotSpotsItem = new JMenuItem("Show Hot Spots Tree For Selected Thread");
        showHotSpotsItem.addActionListener(this);
        builder.addItemLast(showCallTreeItem, MenuBuilder.PRIORITY_LOW);
        builder.addItemLast(showHotSpotsItem, MenuBuilder.PRIORITY_LOW);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Both items share this listener and are told apart by the event source. The CPU toolbar's
        // thread is set first, so the chosen refresh uses it.
        if (source == showCallTreeItem || source == showHotSpotsItem) {
            CpuView cpuView =
                    (CpuView)view.getFrontend().getMainPanel().findSectionView(CpuView.class);
            cpuView.getToolbar().setSelectedThread(selectedThread.getThread());
            view.clearHover();
            if (source == showCallTreeItem) {
                cpuView.refreshMethodTree();
            } else if (source == showHotSpotsItem) {
                cpuView.refreshHotSpotTree();
            }
        }
    }

    public void setSelectedThread(ThreadSeries series) {
        selectedThread = series;
    }

    public void setVisible(boolean visible) {
        // setSelectedThread must have run before the menu hides, because the thread is used here
        // without a null check.
        if (!visible) {
            selectedThread.setSelected(false);
        }
        super.setVisible(visible);
        ThreadStateGraph threadGraph = view.getChartWidget();
        ListModel model = threadGraph.getModel();
        // The series is found by identity in the graph's model, and a thread that is no longer
        // listed positions nothing.
        for (int i = 0; i < model.getSize(); i++) {
            if (model.getElementAt(i) == selectedThread) {
                threadGraph.positionRow(i);
                break;
            }
        }
    }
}
