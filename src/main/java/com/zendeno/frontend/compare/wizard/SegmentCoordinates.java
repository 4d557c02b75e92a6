package com.zendeno.frontend.compare.wizard;

import com.zendeno.frontend.compare.AnalysisTask;

/**
 * A step that the comparison wizard runs in the background, like the analysis of all snapshots
 * that a page needs to offer its choices.
 */
public abstract class SegmentCoordinates
{
    /**
     * Runs the step; false stops the steps after it.
     */
    public boolean execute(AnalysisTask task)
    {
        // Subclasses override analyze; its default of true lets the later steps run.
        return analyze(task);
    }

    public boolean analyze(AnalysisTask task)
    {
        return true;
    }
}
