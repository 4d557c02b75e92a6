/*
 * Shows the progress of taking a heap snapshot in a single wait panel centred in this view. Status
 * events may arrive on any thread, so onSnapshotStatus passes each one to the frontend's
 * invokeLater, and applyStatus then updates the progress bar. showCreatingSnapshot puts the bar
 * into its starting indeterminate state.
 */
package com.zendeno.frontend.memory.views;

import com.ui.widgets.ProgressPanel;
import com.zendeno.core.comm.events.ProgressEvent;
import com.zendeno.core.comm.events.ProgressState;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.trace.WaitPanel;
import com.zendeno.frontend.memory.heapwalker.ViewConfig;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

import net.miginfocom.swing.MigLayout;

public class HeapSnapshotPanel extends ViewConfig {
    private WaitPanel progressPanel;

    public HeapSnapshotPanel(HeapWalkerView view) {
        super(view);
        createComponents();
        layoutComponents();
    }

    private void createComponents() {
        progressPanel = new WaitPanel();
    }

    private void layoutComponents() {
        setLayout(new MigLayout("align 50% 50%", "[]", "[]"));
        add(progressPanel);
    }

    public void onSnapshotStatus(final ProgressEvent status) {
        FrontendApplication.invokeLater(new Runnable() {
            public void run() {
                applyStatus(status);
            }
        });
    }

    /**
     * A null progress state falls back to the starting creating-snapshot display; otherwise the
     * bar mode comes from the progress value and the text from the state and its parent.
     */
    private void applyStatus(ProgressEvent event) {
        ProgressState state = event.getProgressState();
        if (state == null) {
            showCreatingSnapshot();
            return;
        }
        ProgressPanel progress = progressPanel.getProgressBar();
        // -1 marks unknown progress: the value is zeroed before the bar turns indeterminate. Any
        // other value, such as 40, turns indeterminate off and is shown as is.
        if (event.getProgress() == -1) {
            progress.setProgress(0);
            progress.setIndeterminate(true);
        }
        else {
            progress.setIndeterminate(false);
            progress.setProgress(event.getProgress());
        }
        // A nested state shows its parent's message as the title and its own message as the detail
        // line; a top-level state sets only the title.
        if (state.getParent() == null) {
            progress.setTitle(state.getMessage());
        }
        else {
            progress.setTitle(state.getParent().getMessage());
            progress.setDetail(state.getMessage());
        }
    }

    public void showCreatingSnapshot() {
        ProgressPanel progress = progressPanel.getProgressBar();
        progress.setProgress(0);
        progress.setIndeterminate(true);
        progress.setTitle("Creating a snapshot of the heap");
    }
}
