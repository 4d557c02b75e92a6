/*
 * Table view of monitor history. It requests monitor usage history, copies the events of
 * ProfilerDumpResponse replies into its rows, and switches between the table card
 * ("splitPaneEnabled") and a record-notice card. Like the locking history graph view, it registers
 * for the record action's property changes after build and shows the table when recording starts.
 * Rows can be written to and read from a Snapshot. The view links to the locking history graph
 * both ways: showSelectedInGraph selects the row's event by its time, and selectEntry is what the
 * graph's popup calls to select and scroll to an entry.
 */
package com.zendeno.frontend.views.monitors.usage;

import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.ProfilerDumpResponse;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.lockgraph.LockingHistoryGraphView;
import com.zendeno.frontend.monitoractions.MonitorsToggleAction;
import com.zendeno.frontend.monitors.RecordingThresholdsPanel;
import com.zendeno.frontend.views.monitors.usage.actions.ShowInGraphAction;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings.UsageTableSettingsDialog;
import com.zendeno.frontend.settings.views.MonitorHistoryConfig;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.sortedtable.SortMenuSection;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.views.card.RecordNoticePanel;
import com.zendeno.frontend.views.MonitorView;
import com.zendeno.frontend.views.SessionFrame;

import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import javax.swing.JPanel;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public class UsageHistoryView extends AbstractUsageView
{
    private static final String VIEW_ID = "zendeno.views.monitors.usageTableHistory";
    
    private static final String RECORD_NOTICE_CARD = "recordNotice";
    private RecordNoticePanel<SessionWindow> recordButton;
    
    private ShowInGraphAction showInGraphAction;
    private UsageTableSettingsDialog usagePanel;
    private RecordingThresholdsPanel summaryPanel;
    
    /**
     * setMonitorContentions(true) is applied to what copy() returns, and that frame becomes the
     * model; the cast requires copy() to return a SessionFrame.
     */
    private static TreeModelHolder<SessionWindow> createModel(MonitorView view)
    {
        SessionFrame frame = (SessionFrame) view.getProvider().copy();
        frame.setMonitorContentions(true);
        return frame;
    }

    public UsageHistoryView(MonitorView view)
    {
        super(view, createModel(view));
    }

    @Override
    public String getViewId()
    {
        return VIEW_ID;
    }

    @Override
    public SettingsView getSettingsView()
    {
        return usagePanel;
    }

    @SuppressWarnings("synthetic-access")
    public void refreshRows(DataAvailableEvent event)
    {
        // Retries the whole copy until collectDumps finishes without
        // ConcurrentModificationException. The rows are cleared at the start of each try, so a
        // failed attempt leaves no partial rows behind. There is no retry limit; the loop runs as
        // long as the copy keeps failing.
        boolean done = false;
        while (!done)
        {
            try
            {
                rows.clear();
                ProfilerDumpResponse response = (ProfilerDumpResponse) event.getData();
                response.collectDumps(rows, false);
                done = true;
            }
            catch (ConcurrentModificationException e)
            {
                // the data was modified while copying, try again
            }
        }
        
        // The table is updated once, after a copy has completed.
        updateTable();
        
        // A reply with no objects leaves the card unchanged.
        if (((ProfilerDumpResponse) event.getData()).getObjects().size() > 0)
        {
            // (getCurrentCard() is the table's card here, so the switch is done unconditionally)
            {
                FrontendApplication.runLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setCurrentCard("splitPaneEnabled");
                    }
                });
            }
        }
    }
    
    /**
     * Fills the table for a snapshot that already has rows. Otherwise it falls back to the record
     * notice card unless monitor events have been recorded in this session.
     */
    @Override
    public void refresh()
    {
        super.refresh();
        
        FrontendSessionController controller = getModel().getSessionController();
        // The view is marked idle whenever the session controller is not on.
        setIdle(!controller.isOn());
        if (controller.isSnapshot() && getRows().size() > 0)
        {
            // For a snapshot that already has rows, classes are requested and pending requests
            // flushed before the table is filled.
            controller.requestClasses();
            controller.flushPendingRequests();
            
            updateTable();
        }
        else if (!getController().getRecordAction().wasRecorded())
        {
            // the notice stays away once monitor events have been recorded in this session
            setCurrentCard(RECORD_NOTICE_CARD);
        }
        
        // The thresholds summary is refreshed in every branch.
        summaryPanel.refresh();
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent ev)
    {
        String propName = ev.getPropertyName();
        // Only a record change to true is handled here; the cast expects a Boolean new value, and
        // every other property goes to the base class.
        if (propName.equals("record") && (Boolean) ev.getNewValue())
        {
            setCurrentCard("splitPaneEnabled");
        }
        else super.propertyChange(ev);
    }
    
    public ShowInGraphAction getShowInGraphAction()
    {
        return showInGraphAction;
    }

    /**
     * Keeps the graph action's enabled state in step with the view's actions for the selection.
     */
    @Override
    protected void onEmptySelection(boolean enabled)
    {
        super.onEmptySelection(enabled);
        showInGraphAction.setEnabled(enabled);
    }
    
    @Override
    protected void requestData(FrontendSessionController controller)
    {
        // Clearing first keeps rows from an earlier reply out of the table while the new request
        // is pending.
        clearRows();
        controller.requestMonitorUsageHistory();
    }

    @Override
    protected String getMonitorKey()
    {
        return "monitorHistory";
    }

    @Override
    protected Class<? extends BaseReply> getDataClass()
    {
        return ProfilerDumpResponse.class;
    }
    
    @Override
    public String getTitle()
    {
        return "Monitor History";
    }
    
    @Override
    protected String getExportName()
    {
        return "MonitorUsageHistory";
    }
    
    public void writeRows(Snapshot snapshot)
    {
        // The current rows are handed to replaceObjectStats on the snapshot; readRows reads them
        // back with getObjectStats.
        snapshot.replaceObjectStats(getRows());
    }

    public void readRows(Snapshot snapshot)
    {
        ArrayList<SessionWindow> rows = getRows();
        // Clearing first means a snapshot whose object stats are null leaves an empty table rather
        // than the previous rows.
        rows.clear();
        
        ArrayList objectStats = snapshot.getObjectStats();
        if (objectStats == null) return;
        
        rows.addAll(objectStats);
    }
    
    @Override
    protected void beforeBuild()
    {
        super.beforeBuild();
        
        // Created in beforeBuild because the menu, toolbar, popup menu and onEmptySelection all
        // refer to this action.
        showInGraphAction = new ShowInGraphAction(this);
    }
    
    @Override
    protected void buildComponents()
    {
        super.buildComponents();

        MonitorsToggleAction toggle = getController().getRecordAction();
        recordButton = new RecordNoticePanel<SessionWindow>(this, toggle, "Press", "to record monitor events");
        summaryPanel = new RecordingThresholdsPanel(getModel());
        
        // The settings dialog is built only when isHprofSnapshot is false, so getSettingsView can
        // return null.
        if (!getModel().getSessionController().isHprofSnapshot())
        {
            usagePanel = new UsageTableSettingsDialog(getModel());
        }
    }

    @Override
    protected void afterBuild()
    {
        super.afterBuild();

        getController().getRecordAction().addPropertyChangeListener(this);
    }
    
    @Override
    protected void layoutComponents()
    {
        super.layoutComponents();
        
        addCard(recordButton, RECORD_NOTICE_CARD);

        // One growing column with insets of 3 lets the thresholds summary align to the right edge
        // below the top panel.
        JPanel recordingPanel = new JPanel(new MigLayout("insets 3", "[grow]", "[]"));
        recordingPanel.add(summaryPanel, "align right, wrap");
        getTopPanel().add(recordingPanel, BorderLayout.SOUTH);
    }
    
    @Override
    public MonitorHistoryConfig getStatusProvider()
    {
        // Its class name is also the key onEvent compares chart events against.
        return getModel().getConfigs().getMonitorHistory();
    }
    
    @Override
    public void onEvent(ChartEvent event)
    {
        super.onEvent(event);
        // Only chart events whose key equals the monitor history config's class name refresh the
        // monitor section and the summary.
        if (event.getKey().equals(getStatusProvider().getClassName()))
        {
            getController().refresh();

            summaryPanel.refresh();
        }
    }
    
    
    @Override
    protected void configureMenu(MenuBuilder builder)
    {
        // The record action and show-in-graph entries are added before the base menu, the reverse
        // order of the graph view, which calls super first.
        builder.createItemLast(getController().getRecordAction(), MenuBuilder.PRIORITY_LOW);
        builder.addSeparatorLast(MenuBuilder.PRIORITY_LOW);

        builder.createItemLast(showInGraphAction, MenuBuilder.PRIORITY_MEDIUM);

        super.configureMenu(builder);
    }
    
    @Override
    protected void configureToolBar(ToolBarBuilder builder)
    {
        builder.createButtonLast(getController().getRecordAction(), ToolBarBuilder.LOW);
        builder.addSpacerLast(ToolBarBuilder.LOW);
        
        // Slot MIDDLE, one below the MIDDLE + 1 slot of the graph view's navigation button.
        builder.createButtonLast(showInGraphAction, ToolBarBuilder.MIDDLE);
        
        super.configureToolBar(builder);
    }
    
    @Override
    protected SortMenuSection createPopupMenu()
    {
        return new UsageHistoryTableConfig(this);
    }

    public void showSelectedInGraph()
    {
        int selected = getTable().getSelectedRow();
        // With no selection getSelectedRow is -1, and the method returns without touching the
        // graph.
        if (selected < 0) return;
        
        MonitorView controller = getController();
        LockingHistoryGraphView graph = controller.getHistoryPanel();
        
        // The entry's time serves as its id: the value getTime returns is what selectId receives.
        long id = ((MonitorEntry) getTableModel().getRow(selected)).getTime();
        graph.getContent().selectId(id);

        // The graph's selection is set before its view is brought to the front.
        controller.selectView(graph);
    }
    
    public boolean selectEntry(MonitorEntry entry)
    {
        // When the entry is not in the table model, indexOf gives a negative row and false tells
        // the caller; the popup then shows its warning.
        int row = getTableModel().indexOf(entry);
        if (row >= 0)
        {
            JTable table = getTable();
            // A one-row interval selects exactly that row, and the rectangle of its first cell is
            // scrolled into view.
            table.getSelectionModel().setSelectionInterval(row, row);
            Rectangle cellRect = table.getCellRect(row, 0, true);
            table.scrollRectToVisible(cellRect);
            return true;
        }
        else
        {
            return false;
        }
    }
}
