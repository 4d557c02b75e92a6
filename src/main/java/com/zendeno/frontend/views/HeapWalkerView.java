/*
 * Wraps one heap walker component as a section without tabs, with options that force the section
 * to be available. Lifecycle callbacks go to the component, and the snapshot action is enabled
 * only while a live session is shown. The recording, sampling and tracing flags are stored with
 * saved snapshots, and on activation a recording heap walker takes its snapshot again.
 */
package com.zendeno.frontend.views;

import com.zendeno.core.timeline.Snapshot;
import com.zendeno.frontend.actions.ViewSwitchAction;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.SessionWindow;

import java.awt.BorderLayout;

public class HeapWalkerView extends BaseView {

    private static final String viewId = "zendeno.views.heapwalker";

    /**
     * This type has the same simple name as the enclosing class, so it is written fully qualified.
     */
    private com.zendeno.frontend.views.heapwalker.HeapWalkerView heapWalker;

    private static TreeModelHolder<SessionWindow> createOptions() {
        SessionFrame options = new SessionFrame();
        // Unlike the CPU options, these force availability rather than call recording.
        options.setForceAvailable(true);
        return options;
    }

    public HeapWalkerView(SessionWindow window, ViewSwitchAction action) {
        super(window, action, createOptions());
        setupView();
    }

    @Override
    public String getViewTitle() {
        return viewId;
    }

    public com.zendeno.frontend.views.heapwalker.HeapWalkerView getHeapWalker() {
        return heapWalker;
    }

    @Override
    public void onStart() {
        heapWalker.startView();
    }

    @Override
    public void onReset() {
        heapWalker.resetView();
    }

    @Override
    public void onShow() {
        heapWalker.showView();
        // A connected live session takes heap snapshots; a snapshot shows the heap it holds.
        heapWalker.getSnapshotAction().setEnabled(!getWindow().getSessionController().isSnapshot());
    }

    @Override
    public void onStop() {
        heapWalker.stopView();
    }

    /**
     * Hiding leaves the heap walker's snapshot shown; no new one is taken without the connection.
     */
    @Override
    public void onHide() {
        // Only the snapshot action is disabled; unlike onShow, no view method of the component is
        // called.
        heapWalker.getSnapshotAction().setEnabled(false);
    }

    @Override
    public void onSuspend() {
        heapWalker.suspendView();
    }

    /**
     * Brings the heap walker section to front, as the heap walker does before it opens a new
     * object set.
     */
    public void refreshHeap() {
        getWindow().getMainPanel().showView(heapWalker);
        heapWalker.refresh();
    }

    /** Same as refreshHeap(); the name the heap walker calls. */
    public void refreshView() {
        refreshHeap();
    }

    /** The snapshot controller of the heap walker (history, open snapshot). */
    public com.zendeno.frontend.views.heapwalker.SnapshotController getHeapController() {
        return heapWalker.getSnapshotController();
    }

    @Override
    public void writeSettings(Snapshot snapshot) {
        snapshot.setRecording(heapWalker.isRecording());
        snapshot.setSampling(heapWalker.isSampling());
        snapshot.setTracing(heapWalker.isTracing());
    }

    @Override
    public void readSettings(Snapshot snapshot) {
        // Snapshots in XML format always restore recording on and sampling and tracing off,
        // whatever flags they hold; other formats restore the three saved flags.
        if (snapshot.isXmlFormat()) {
            heapWalker.setRecording(true);
            heapWalker.setSampling(false);
            heapWalker.setTracing(false);
        } else {
            heapWalker.setRecording(snapshot.isRecording());
            heapWalker.setSampling(snapshot.isSampling());
            heapWalker.setTracing(snapshot.isTracing());
        }
    }

    @Override
    public void onActivate() {
        if (heapWalker.isRecording()) {
            heapWalker.takeSnapshotAgain();
        }
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();

        heapWalker = new com.zendeno.frontend.views.heapwalker.HeapWalkerView(this);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();

        setSingleView(heapWalker);
        // The component becomes the single view, and its dock placeholder is shown and placed in
        // the center of the top panel.
        DockableView.DockPlaceholder placeholder = heapWalker.getPlaceholder();
        placeholder.showView();

        getTopPanel().add(placeholder, BorderLayout.CENTER);
    }

    @Override
    protected boolean hasTabs() {
        return false;
    }
}
