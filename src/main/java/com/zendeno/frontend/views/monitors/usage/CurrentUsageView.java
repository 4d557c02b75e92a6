/*
 * Table view of current monitor usage. requestData clears the rows before asking the session
 * controller for current usage, and refreshRows replaces the rows with the objects of the arriving
 * message and redraws the table. It listens for DerivedObjectListMessage replies under the key
 * "monitorCurrent", like the current locking graph view, and it has no status provider.
 */
package com.zendeno.frontend.views.monitors.usage;

import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.DerivedObjectListMessage;
import com.zendeno.core.comm.messages.ObjectListMessage;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.views.MonitorView;

public class CurrentUsageView extends AbstractUsageView
{
    private static final String VIEW_ID = "zendeno.views.monitors.usageTableCurrent";

    public CurrentUsageView(MonitorView controller)
    {
        super(controller);
    }

    @Override
    public String getViewId()
    {
        return VIEW_ID;
    }
    
    @Override
    protected String getExportName()
    {
        return "CurrentMonitorUsage";
    }
    
    @Override
    protected void requestData(FrontendSessionController controller)
    {
        // Clearing first keeps rows from an earlier reply from showing while the new request is
        // pending.
        clearRows();
        controller.requestMonitorUsageCurrent();
    }
    
    @Override
    protected String getMonitorKey()
    {
        return "monitorCurrent";
    }
    
    @Override
    protected Class<? extends BaseReply> getDataClass()
    {
        return DerivedObjectListMessage.class;
    }
    
    @Override
    public String getTitle()
    {
        return "Current Monitors";
    }
    
    @Override
    public SettingsBase getStatusProvider()
    {
        // No status provider for this view, so callers of getStatusProvider have to handle null.
        return null;
    }

    /**
     * Synchronized on the view, so two calls cannot interleave the row swap with the table update.
     */
    @SuppressWarnings("synthetic-access")
    public synchronized void refreshRows(DataAvailableEvent event)
    {
        // The cast expects the event to carry an ObjectListMessage; any other reply type throws
        // ClassCastException.
        ObjectListMessage message = (ObjectListMessage) event.getData();
        rows = message.getObjects();
        updateTable();
    }
}
