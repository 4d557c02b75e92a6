/*
 * Hosts a session window's thread views as three tabs and keeps the latest thread set reported by
 * the session controller. Each thread-set reply replaces the set and then tells the history and
 * monitor views to refresh from it. Lifecycle calls go to all three views, except onHide, which
 * only hides the dumps view. Snapshots hold only the history view's state, and the dumps view's
 * action is exposed under two getters.
 */
package com.zendeno.frontend.views;

import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.messages.ThreadSetReply;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.actions.ThreadViewAction;
import com.zendeno.frontend.threads.ThreadDumpsView;
import com.zendeno.frontend.threads.ThreadHistoryView;
import com.zendeno.frontend.threads.ThreadMonitorView;
import com.zendeno.frontend.views.threads.actions.ThreadAction;

import java.util.Set;

public class ThreadsView extends BaseView implements DataAvailableListener {
    private static final String VIEW_ID = "zendeno.views.threads";
    private ThreadHistoryView threadList;
    private ThreadMonitorView threadDetails;
    private ThreadDumpsView threadGraph;
    /**
     * Null until the first ThreadSetReply arrives, then replaced wholesale by each later one.
     */
    private Set<ThreadInfo> threadInfos;

    public ThreadsView(SessionWindow model, ThreadViewAction actions) {
        super(model, actions, defaultOptions);

        initialize();

        // dataAvailable casts every event's data to ThreadSetReply, relying on this being the only
        // subscribed type.
        model.getSessionController().addListener(ThreadSetReply.class, this);
    }

    @Override
    public String getViewTitle() {
        return VIEW_ID;
    }

    public synchronized void dataAvailable(DataAvailableEvent e) {
        ThreadSetReply reply = (ThreadSetReply) e.getData();
        // The set is built before the views are told, so updateThreads and refreshThreads see the
        // new threads; LinkedHashSet keeps the reply's order and drops duplicates.
        threadInfos = new java.util.LinkedHashSet<ThreadInfo>(java.util.Arrays.asList(reply.getThreadInfos()));
        threadList.updateThreads();
        threadDetails.refreshThreads();
    }

    public Set<ThreadInfo> getThreadInfos() {
        return threadInfos;
    }

    /**
     * The threads of the latest thread set as the core's thread descriptions; null until the
     * first ThreadSetReply arrives.
     */
    public Set<com.zendeno.core.heapdump.ThreadSnapshot> getSnapshotThreads() {
        if (threadInfos == null) {
            return null;
        }
        // Keeps the thread-set order; entries that are not ThreadSnapshot instances are skipped,
        // so once a set exists the result may be empty but is never null.
        Set<com.zendeno.core.heapdump.ThreadSnapshot> result = new java.util.LinkedHashSet<com.zendeno.core.heapdump.ThreadSnapshot>();
        for (ThreadInfo info : threadInfos) {
            if (info instanceof com.zendeno.core.heapdump.ThreadSnapshot) {
                result.add((com.zendeno.core.heapdump.ThreadSnapshot) info);
            }
        }
        return result;
    }

    /** The take-thread-dump action of the dumps view, shown by the other thread views too. */
    public ThreadAction getMonitorActions() {
        // This is the same object that getGraphFilter returns.
        return threadGraph.getDumpActions();
    }

    @Override
    public void onStart() {
        threadList.startView();
        threadDetails.startView();
        threadGraph.startView();
    }

    @Override
    public void onStop() {
        threadList.stopView();
        threadDetails.stopView();
        threadGraph.stopView();
    }

    @Override
    public void onReset() {
        threadList.resetView();
        threadDetails.resetView();
        threadGraph.resetView();
    }

    @Override
    public void onShow() {
        threadList.showView();
        threadDetails.showView();
        threadGraph.showView();
    }

    @Override
    public void onHide() {
        // Only the dumps view is told about hiding.
        threadGraph.hideView();
    }

    @Override
    public void onSuspend() {
    }

    @Override
    public void writeSettings(Snapshot snapshot) {
        // Only the history view's state goes into a snapshot and comes back from it.
        threadList.saveState(snapshot);
    }

    @Override
    public void readSettings(Snapshot snapshot) {
        threadList.loadState(snapshot);
    }

    public ThreadAction getGraphFilter() {
        return threadGraph.getDumpActions();
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();
        // The dumps view is built first, yet laid out last.
        threadGraph = (new ThreadDumpsView(this));
        threadList = new ThreadHistoryView(this);
        threadDetails = new ThreadMonitorView(this);

        FrontendSessionController sc = getModel().getSessionController();
        sc.addTrigger(threadList);
        // The dumps view is not registered as a trigger.
        sc.addTrigger(threadDetails);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        addView(threadList.getName(), threadList);
        addView(threadDetails.getName(), threadDetails);
        addView(threadGraph.getName(), threadGraph);
    }
}
