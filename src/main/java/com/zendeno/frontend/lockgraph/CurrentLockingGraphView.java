/*
 * Panel that hosts a CurrentLockingGraph as its content. It supplies what the base panel asks for:
 * titles, the type key "monitorCurrent", the DerivedObjectListMessage reply type it listens for,
 * and a request for current monitor usage from the session controller.
 */
package com.zendeno.frontend.lockgraph;

import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.DerivedObjectListMessage;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.views.MonitorView;

public class CurrentLockingGraphView extends MonitorViewPanel<CurrentLockingGraph>
{
    private static final String VIEW_ID = "zendeno.views.monitors.graphCurrent";
    
    public CurrentLockingGraphView(MonitorView view)
    {
        super(view);
    }

    @Override
    protected String getViewTitle()
    {
        return "Current Locking Graph";
    }
    
    @Override
    protected String getTypeName()
    {
        return "monitorCurrent";
    }
    
    @Override
    protected Class<? extends BaseReply> getEventType()
    {
        return DerivedObjectListMessage.class;
    }

    @Override
    protected void configure(FrontendSessionController controller)
    {
        // The same request CurrentUsageView.requestData sends, so the graph and the current table
        // are fed by one kind of reply.
        controller.requestMonitorUsageCurrent();
    }
    
    @Override
    public String getViewId()
    {
        return VIEW_ID;
    }
    
    @Override
    protected CurrentLockingGraph createContent()
    {
        // The graph gets this panel as its owner view.
        return new CurrentLockingGraph(this);
    }
}
