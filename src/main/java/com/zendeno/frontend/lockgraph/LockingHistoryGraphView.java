package com.zendeno.frontend.lockgraph;

import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.ProfilerDumpResponse;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.Row;
import com.zendeno.frontend.monitoractions.MonitorsToggleAction;
import com.zendeno.frontend.settings.dialogs.GraphSettingsDialog;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings.views.MonitorHistoryConfig;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.ui.components.notice.RecordNoticePanel;
import com.zendeno.frontend.views.MonitorView;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;

/**
 * Graph of recorded monitor events. It keeps the record notice card until recording starts or a
 * non-empty history reply arrives.
 */
public class LockingHistoryGraphView extends MonitorViewPanel<LockingHistoryGraph>
{
    private static final String VIEW_ID = "zendeno.views.monitors.graphHistory";

    private static final String RECORD_NOTICE_CARD = "recordNotice";
    private RecordNoticePanel<Row> recordButton;

    private HistoryGraphPanel graphPanel;
    
    private LockingHistoryControls controls;
    
    private GraphSettingsDialog settingsDialog;
    
    public LockingHistoryGraphView(MonitorView controller)
    {
        super(controller);
    }
    
    @SuppressWarnings("synthetic-access")
    @Override
    public void propertyChange(PropertyChangeEvent ev)
    {
        String propName = ev.getPropertyName();
        // Starting a recording resets the graph content before the graph card is shown, so events
        // from an earlier run are dropped.
        if (propName.equals("record") && (Boolean) ev.getNewValue())
        {
            getContent().reset();
            setCurrentCard("enabled");
        }
        else super.propertyChange(ev);
    }
    
    @SuppressWarnings("synthetic-access")
    @Override
    public void dataAvailable(DataAvailableEvent ev)
    {
        super.dataAvailable(ev);
        
        // Assumes every event reaching here carries a ProfilerDumpResponse, which matches
        // getEventType.
        if (((ProfilerDumpResponse) ev.getData()).getObjects().size() > 0)
        {
            if (getCurrentCard().equals(RECORD_NOTICE_CARD))
            {
                // The card switch is queued through runLater rather than done directly in this
                // method.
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
    
    public HistoryGraphPanel getGraphPanel()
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
        controller.requestMonitorUsageHistory();
    }
    
    @Override
    public String getViewId()
    {
        return VIEW_ID;
    }
    
    @Override
    public SettingsView getPanel()
    {
        return settingsDialog;
    }
    
    public void updateFromCache(Snapshot snapshot)
    {
        getContent().updateFromSnapshot(snapshot);
    }
    
    /**
     * Clears the graph model and lays it out again, so an empty graph is drawn after a reset.
     */
    @Override
    public void onReset()
    {
        super.onReset();
        
        GraphModel model = controls.getGraph();
        model.clear();
        model.relayout();
    }
    
    /**
     * Outside a snapshot, or when there are no entries, the notice card is forced. Otherwise the
     * current card is kept.
     */
    @Override
    public void refreshState()
    {
        super.refreshState();
        
        if (!getModel().getSessionController().isSnapshot() ||
                getContent().getEntries().size() == 0)
        {
            setCurrentCard(RECORD_NOTICE_CARD);
        }
        
        controls.reload();
        
        graphPanel.refresh();
    }
    
    @Override
    protected void createWidgets()
    {
        super.createWidgets();

        MonitorsToggleAction action = getController().getToggleAction();
        recordButton = new RecordNoticePanel<Row>(this, action, "Press", "to record monitor events");
        
        // Created here and used by layoutComponents, refreshState and repaintGraph. They must
        // therefore run after createWidgets.
        graphPanel = new HistoryGraphPanel(this);
        
        controls = new LockingHistoryControls(this);

        if (hasSettings())
        {
            settingsDialog = new GraphSettingsDialog(getModel());
        }
    }
    
    @Override
    protected void addListeners()
    {
        super.addListeners();
        
        getController().getToggleAction().addPropertyChangeListener(this);
        
        // Content attaches to the top panel while the listeners are set up, before
        // layoutComponents fills that panel.
        getContent().attachToPanel(getTopPanel());
    }

    @Override
    protected void layoutComponents()
    {
        super.layoutComponents();
        
        JPanel panel = getTopPanel();
        panel.add(graphPanel, BorderLayout.NORTH);
        panel.add(controls, BorderLayout.SOUTH);

        addCard(recordButton, RECORD_NOTICE_CARD);
    }

    @Override
    public MonitorView getController()
    {
        return (MonitorView) super.getController();
    }

    @Override
    protected void buildCanvas(MenuBuilder builder)
    {
        super.buildCanvas(builder);

        MonitorView controller = getController();
        builder.createItemLast(controller.getToggleAction(), MenuBuilder.PRIORITY_LOW);
        builder.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
        
        LockingHistoryGraph graph = getContent();
        builder.createItemLast(graph.getPanAction(), MenuBuilder.PRIORITY_MEDIUM);
        builder.createItemLast(graph.getZoomAction(), MenuBuilder.PRIORITY_MEDIUM);
        builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }
    
    @Override
    protected void buildTools(ToolBarBuilder builder)
    {
        super.buildTools(builder);
        
        builder.createButtonLast(getController().getToggleAction(), ToolBarBuilder.LOW);
        builder.addSpacerLast(ToolBarBuilder.LOW);

        // MIDDLE + 1 orders the pan button just after the middle group.
        builder.createButtonLast(getContent().getPanAction(), ToolBarBuilder.MIDDLE + 1);
    }
    
    @Override
    protected LockingHistoryGraph createContent()
    {
        return new LockingHistoryGraph(this);
    }
    
    public void resetView()
    {
        controls.rebuild();
    }

    /**
     * Only chart events whose key equals the monitor history config class name trigger a reload.
     * The controls get the event before the data reloads.
     */
    @Override
    public void onEvent(ChartEvent event)
    {
        super.onEvent(event);

        if (event.getKey().equals(getMonitorHistoryConfig().getClassName()))
        {
            controls.onEvent(event);
            getController().reload();

            graphPanel.refresh();
        }
    }
    
    public MonitorHistoryConfig getMonitorHistoryConfig()
    {
        return getModel().getConfigs().getMonitorHistory();
    }
    
    /**
     * Queued through runLater, so it may be called from any thread.
     */
    public void repaintGraph()
    {
        FrontendApplication.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                GraphModel model = controls.getGraph();
                model.getCanvas().repaint();
            }
        });
    }
    
    public GraphModel getGraphModel()
    {
        return controls.getGraph();
    }
}
