package com.zendeno.frontend.threads;

import com.zendeno.frontend.trace.FilterPanelBase;

import javax.swing.JComponent;

/**
 * Filter that shows a dropdown for alive and dead entries.
 */

public class LivenessFilter extends FilterPanelBase {

    /** Both alive and dead entries are shown. */
    public static final int BOTH = 0;

    /** Only alive entries are shown. */
    public static final int ALIVE_ONLY = 1;

    /** Only dead entries are shown. */
    public static final int DEAD_ONLY = 2;

    private ThreadHistoryView owner;

    public LivenessFilter(ThreadHistoryView owner) {
        super(owner);
        
        this.owner = owner;
    }
    
    @Override
    protected String [] getItems() {
        // Entries are in the order of BOTH, ALIVE_ONLY and DEAD_ONLY (0, 1, 2); keep both in step
        // when adding one.
        return new String[] { "Both alive and dead ", "Alive only", "Dead only", };
    }

    @Override
    protected String getTitle() {
        return "usages";
    }

    @Override
    protected JComponent getContentComponent() {
        return owner.getChartWidget();
    }

    @Override
    protected void refresh() {
        // A filter change rebuilds the thread list through the owner.
        owner.refreshThreads();
    }
}
