package com.zendeno.frontend.views.monitors.usage;

import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.EmptyReply;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.views.MonitorView;

import java.util.ArrayList;

/**
 * Base of the monitor usage tables (current monitors, monitor history): the rows are monitor
 * events that a reply of getDataClass() brings; subclasses say how to request them and how a
 * reply fills the rows.
 */
public abstract class AbstractUsageView extends MonitorContentionView {

    /** The monitor events shown by this view. */
    protected ArrayList<MonitorEntry> rows = new ArrayList<MonitorEntry>();

    /**
     * Written only through setIdle and read only through isIdle.
     */
    private boolean idle;
    /** True from a class data request until its answer arrives. */
    private boolean classesRequested;

    protected AbstractUsageView(MonitorView view) {
        super(view);
        // Both constructors register, so every instance hears the class data reply.
        listenForClassData();
    }

    protected AbstractUsageView(MonitorView view, TreeModelHolder<SessionWindow> holder) {
        super(view, holder);
        listenForClassData();
    }

    /** The class data (GET_CLASSES) is answered with an EmptyReply once the names are known. */
    private void listenForClassData() {
        // Every EmptyReply reaches dataAvailable and is taken there as the answer to the class
        // data request.
        getModel().getSessionController().addListener(EmptyReply.class, this);
    }

    /** Sends the request for this view's data. */
    protected abstract void requestData(FrontendSessionController controller);

    /** The data kind of this view ("monitorCurrent", "monitorHistory"). */
    protected abstract String getMonitorKey();

    /** The reply class with this view's data. */
    protected abstract Class<? extends BaseReply> getDataClass();

    /** The view settings; null if the view has none. */
    public abstract SettingsBase getStatusProvider();

    /** Takes the rows from a reply. */
    public abstract void refreshRows(DataAvailableEvent event);

    @Override
    protected ArrayList<MonitorEntry> getEvents() {
        // Before the subclass fields exist (construction), the base list stands in.
        return rows != null ? rows : super.getEvents();
    }

    @SuppressWarnings("rawtypes")
    protected ArrayList getRows() {
        return getEvents();
    }

    protected void clearRows() {
        // Clears the list that getEvents returns, which is rows once that field exists.
        getEvents().clear();
    }

    /** Shows the rows again. */
    protected void updateTable() {
        refreshTable();
    }

    protected void setIdle(boolean idle) {
        this.idle = idle;
    }

    public boolean isIdle() {
        return idle;
    }

    public MonitorView getController() {
        // Throws ClassCastException if the parent tabs are not a MonitorView.
        return (MonitorView) getParentTabs();
    }

    @Override
    protected String getViewType() {
        return getMonitorKey();
    }

    @Override
    protected Class<? extends BaseReply> getEventType() {
        return getDataClass();
    }

    @Override
    protected void loadData(FrontendSessionController controller) {
        requestData(controller);
    }

    @Override
    public SettingsBase getCurrentItem() {
        return getStatusProvider();
    }

    public void dataAvailable(DataAvailableEvent event) {
        if (event.getData() instanceof EmptyReply) {
            // Any EmptyReply clears the flag, also one this view did not ask for.
            classesRequested = false;
            // the class data arrived: the rows' monitor classes and stack frames get their names
            FrontendApplication.runLater(new Runnable() {
                public void run() {
                    refreshTable();
                }
            });
            // An EmptyReply carries no rows, so refreshRows is not called for it.
            return;
        }
        refreshRows(event);
        // monitor events carry class and method ids only; their names come with the class data,
        // asked for once while a row's class or stack frame is unknown
        if (!classesRequested && hasUnknownIds()) {
            // Set before the request so that replies arriving while it is pending do not ask
            // again.
            classesRequested = true;
            getModel().getSessionController().requestClasses();
        }
    }

    private boolean hasUnknownIds() {
        SectionPanel panel = getModel().getMainPanel();
        // Stops at the first unknown id; an empty list has none, so no request is sent.
        for (MonitorEntry entry : getEvents()) {
            // Raw monitors skip the class check, but their stacks are still checked.
            if (!entry.isRawMonitor() && panel.findClass(entry.getClassId()) == null) {
                return true;
            }
            for (long[] stack : new long[][] {entry.getEnterStackIds(), entry.getWaitStackIds()}) {
                for (long id : stack) {
                    // Id 0 is skipped and never counts as unknown.
                    if (id != 0 && panel.findMethod(id) == null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
