/*
 * Panel that hosts the LockingHistoryGraph with an event-marker strip above it and time-line
 * controls below it. It switches between the graph card ("enabled") and a record-notice card. It
 * listens to the record action: when recording is switched on it resets the graph and shows the
 * graph card, and when a dump with objects arrives while the notice is showing it switches back
 * through runLater. buildComponents creates recordButton, graphPanel and controls, which
 * layoutComponents, refresh, reset and repaintGraph all dereference, and afterBuild registers the
 * property listener. The settings dialog exists only when isHprofSnapshot is false, so
 * getSettingsView can return null.
 */
package com.zendeno.frontend.lockgraph;

import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.ProfilerDumpResponse;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.monitoractions.MonitorsToggleAction;
import com.zendeno.frontend.settings.MonitorHistoryGraphSettings;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings.views.MonitorHistoryConfig;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.views.card.RecordNoticePanel;
import com.zendeno.frontend.views.MonitorView;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;

public class LockingHistoryGraphView extends MonitorViewPanel<LockingHistoryGraph>
{
    private static final String VIEW_ID = "zendeno.views.monitors.graphHistory";

    /**
     * The same name is used to add the card in layoutComponents and to test or force it in refresh
     * and dataAvailable.
     */
    private static final String RECORD_NOTICE_CARD = "recordNotice";
    private RecordNoticePanel<SessionWindow> recordButton;

    private EventMarkerPanel graphPanel;
    
    private LockingHistoryControls controls;
    
    private MonitorHistoryGraphSettings settingsDialog;
    
    public LockingHistoryGraphView(MonitorView controller)
    {
        super(controller);
    }
    
    @SuppressWarnings("synthetic-access")
    @Override
    public void propertyChange(PropertyChangeEvent ev)
    {
        String propName = ev.getPropertyName();
        // Only a record change to true is handled here; the cast expects a Boolean new value, and
        // every other property, including record turning false, goes to the base class.
        if (propName.equals("record") && (Boolean) ev.getNewValue())
        {
            // Resetting before showing the graph card means a new recording starts from an empty
            // graph.
            getContent().reset();
            setCurrentCard("enabled");
        }
        else super.propertyChange(ev);
    }
    
    @SuppressWarnings("synthetic-access")
    @Override
    public void dataAvailable(DataAvailableEvent ev)
    {
        // The base class handles the event first; the card check below comes after it.
        super.dataAvailable(ev);
        
        // A dump with no objects leaves the current card as it is.
        if (((ProfilerDumpResponse) ev.getData()).getObjects().size() > 0)
        {
            // Only the notice card is replaced; if another card is showing it stays, and the
            // switch itself is deferred through runLater.
            if (getCurrentCard().equals(RECORD_NOTICE_CARD))
            {
                FrontendApplication.runLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setCurrentCard("enabled");
                    }
                });
            }
        }
    }
    
    public EventMarkerPanel getGraphPanel()
    {
        return graphPanel;
    }

    @Override
    protected String getViewTitle()
    {
        return "Locking History Graph";
    }
    
    @Override
    protected String getTypeName()
    {
        return "monitorHistory";
    }
    
    @Override
    protected Class<? extends BaseReply> getEventType()
    {
        return ProfilerDumpResponse.class;
    }
    
    @Override
    protected void configure(FrontendSessionController controller)
    {
        // The same request UsageHistoryView.requestData sends, so both history views read the same
        // kind of dump.
        controller.requestMonitorUsageHistory();
    }
    
    @Override
    public String getViewId()
    {
        return VIEW_ID;
    }
    
    @Override
    public SettingsView getSettingsView()
    {
        // Null when isHprofSnapshot was true at build time, since buildComponents then creates no
        // dialog.
        return settingsDialog;
    }
    
    public void updateFromCache(Snapshot snapshot)
    {
        // Only the graph content is filled from the snapshot; the controls and the marker strip
        // are not touched here.
        getContent().setEvents(snapshot);
    }
    
    @Override
    public void reset()
    {
        // After the base reset, the time-line model of the controls is reset as well and then
        // refreshAsync is called on it.
        super.reset();
        
        MonitorTimeLineGraph model = controls.getGraph();
        model.reset();
        model.refreshAsync();
    }

    /** The locking history graph (the content of this view). */
    public LockingHistoryGraph getHistory()
    {
        return getContent();
    }

    public LockingHistoryGraph getLockGraph()
    {
        // Returns the same content as getHistory.
        return getContent();
    }

    /** The monitors section as the parent of the time line. */
    public MonitorView getLayerContext()
    {
        return getController();
    }

    public TimeLineRenderer getTimeLineRenderer()
    {
        // The renderer is the chart widget of the controls' time-line graph, the same widget
        // repaintGraph repaints.
        return controls.getGraph().getChartWidget();
    }

    /** Shows the graph and the event markers again. */
    public void refreshView()
    {
        getContent().refreshView();
        repaintGraph();
    }
    
    /**
     * Without entries and before any monitor recording in this session, the notice card is
     * forced. Otherwise the current card is kept.
     */
    @Override
    public void refresh()
    {
        super.refresh();
        
        if (getContent().getEntries().size() == 0 && !getController().getRecordAction().wasRecorded())
        {
            setCurrentCard(RECORD_NOTICE_CARD);
        }
        
        // The controls and the marker strip reload on every refresh, whichever card ends up
        // showing.
        controls.reload();
        
        graphPanel.refresh();
    }
    
    @Override
    protected void buildComponents()
    {
        super.buildComponents();

        MonitorsToggleAction action = getController().getRecordAction();
        // The notice is built around the same record action that the menu and toolbar entries use.
        recordButton = new RecordNoticePanel<SessionWindow>(this, action, "Press", "to record monitor events");
        
        graphPanel = new EventMarkerPanel(this);
        
        controls = new LockingHistoryControls(this);

        // The settings dialog is built only when isHprofSnapshot is false.
        if (!getModel().getSessionController().isHprofSnapshot())
        {
            settingsDialog = new MonitorHistoryGraphSettings(getModel());
        }
    }
    
    @Override
    protected void afterBuild()
    {
        super.afterBuild();
        
        // Registered after the build so that propertyChange, which touches the content and the
        // cards, only runs once they exist.
        getController().getRecordAction().addPropertyChangeListener(this);
    }

    @Override
    protected void layoutComponents()
    {
        super.layoutComponents();
        
        JPanel panel = getTopPanel();
        // The marker strip sits above and the time-line controls below, both inside the top panel.
        panel.add(graphPanel, BorderLayout.NORTH);
        panel.add(controls, BorderLayout.SOUTH);

        addCard(recordButton, RECORD_NOTICE_CARD);
    }

    public MonitorView getController()
    {
        // The cast requires the parent tabs to be a MonitorView; otherwise ClassCastException.
        return (MonitorView) getParentTabs();
    }

    @Override
    protected void configureMenu(MenuBuilder builder)
    {
        super.configureMenu(builder);

        MonitorView controller = getController();
        // The record action and a separator go in the low-priority group; the navigation and
        // interest actions get a medium-priority group of their own.
        builder.createItemLast(controller.getRecordAction(), MenuBuilder.PRIORITY_LOW);
        builder.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
        
        LockingHistoryGraph graph = getContent();
        builder.createItemLast(graph.getNavigationAction(), MenuBuilder.PRIORITY_MEDIUM);
        builder.createItemLast(graph.getInterestAction(), MenuBuilder.PRIORITY_MEDIUM);
        builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }
    
    @Override
    protected void configureToolBar(ToolBarBuilder builder)
    {
        super.configureToolBar(builder);
        
        builder.createButtonLast(getController().getRecordAction(), ToolBarBuilder.LOW);
        builder.addSpacerLast(ToolBarBuilder.LOW);

        // Slot MIDDLE + 1, one above the MIDDLE slot that UsageHistoryView uses for its
        // show-in-graph button.
        builder.createButtonLast(getContent().getNavigationAction(), ToolBarBuilder.MIDDLE + 1);
    }
    
    @Override
    protected LockingHistoryGraph createContent()
    {
        return new LockingHistoryGraph(this);
    }
    
    /** Rebuilds the time line after new events arrived. */
    public void rebuildControls()
    {
        controls.rebuild();
    }

    @Override
    public void onEvent(ChartEvent event)
    {
        super.onEvent(event);

        // Only chart events whose key equals the monitor history config's class name reach the
        // controls and trigger a refresh of the monitor section and the marker strip.
        if (event.getKey().equals(getMonitorHistoryConfig().getClassName()))
        {
            controls.onEvent(event);
            getController().refresh();

            graphPanel.refresh();
        }
    }
    
    public MonitorHistoryConfig getMonitorHistoryConfig()
    {
        return getModel().getConfigs().getMonitorHistory();
    }
    
    public void repaintGraph()
    {
        // The repaint is deferred, and controls is read only when the runnable runs.
        FrontendApplication.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                MonitorTimeLineGraph model = controls.getGraph();
                model.getChartWidget().repaint();
            }
        });
    }
    
    public MonitorTimeLineGraph getGraphModel()
    {
        return controls.getGraph();
    }
}
