package com.welneria.layout.organic;

/**
 * Default convergence criterion. The layout counts as converged when the graph has
 * fewer than two nodes, when the time since the last step or the number of moved
 * nodes reaches its limit, or when both the mean and the minimum distance are below
 * their thresholds.
 *
 */
public class DefaultConvergenceCriterion implements ConvergenceCriterion {

    protected double minDistance;

    protected double meanDistance;

    /**
     * MAX_VALUE stands for no limit; the setter maps 0 to it.
     */
    protected int maxNodesPerStep = Integer.MAX_VALUE;

    protected long maxTimeStep = Long.MAX_VALUE;

    /**
     * Default threshold values
     *
     */
    public DefaultConvergenceCriterion() {
        this(.05, 0.03);
    }

    /**
     * Constructs the criterion with the given mean and minimum distance thresholds.
     *
     */
    public DefaultConvergenceCriterion(double AVG_THRESH, double MIN_THRESH) {
        this.meanDistance = AVG_THRESH;
        this.minDistance = MIN_THRESH;
    }

    /**
     * Returns the mean distance threshold.
     *
     */
    public double getMeanDistance() {
        return this.meanDistance;
    }

    /**
     * Sets the mean distance threshold.
     *
     */
    public void setMeanDistance(double MEAN) {
        this.meanDistance = MEAN;
    }

    /**
     * Returns the minimum distance threshold.
     *
     */
    public double getMinDistance() {
        return this.minDistance;
    }

    /**
     * Sets the minimum distance threshold.
     *
     */
    public void setMinDistance(double MIN) {
        this.minDistance = MIN;
    }

    /**
     * Maximum allowed number of nodes that is moved per layout step. 
     * @return The maximum number of nodes
     */
    public int getMaxNodesPerStep() {
        return this.maxNodesPerStep;
    }
    
    /**
     * @param nodesPerStep Maximum allowed number of nodes that is moved per layout step;
     * 0 means no limit.
     */
    public void setMaxNodesPerStep(int nodesPerStep) {
        // 0 becomes MAX_VALUE so the moved-node check in isConverged never fires.
        if (nodesPerStep == 0)
            this.maxNodesPerStep = Integer.MAX_VALUE;
        else 
            this.maxNodesPerStep = nodesPerStep;
    }
    
    /**
     * The maximum time since the last step.
     * @return The maximum time in milli seconds.
     */
    public long getMaxTimeStep() {
        return this.maxTimeStep;
    }
    
    /**
     * @param milliseconds the maximum time since the last step; 0 means no limit.
     */
    public void setMaxTimeStep(long milliseconds) {
        // 0 becomes MAX_VALUE so the time check in isConverged never fires.
        if (milliseconds == 0)
            this.maxTimeStep = Long.MAX_VALUE;
        else 
            this.maxTimeStep = milliseconds;
    }



    public double computeProgress(LayoutState state) {
        if (this.isConverged(state))
            return 1.0d;
        /*
         * progress is a function of all: (maxNodesPerStep , maxTime, maxMeanDistance)
         * mean distance
         */
        double meanDist = 1.0d - this.meanDistance;
        // Linear in the mean distance: with threshold 0.05, a mean of 0.05 gives 1.0 and a mean of
        // 1.0 gives 0.0; means above 1.0 go negative and are clamped later.
        double progress1 = 1.0d - (state.getGraphInfo().getMeanDistance() - this.meanDistance) / meanDist;
        /*
         * max number per step
         */
        double progress2 = 0.0d;
        // Only a real limit contributes; with 30 of 100 moved nodes this gives 0.3.
        if (this.maxNodesPerStep > 0  && this.maxNodesPerStep < Integer.MAX_VALUE)
            progress2 = ((double)state.getMovedNodeCount()) / ((double) this.maxNodesPerStep);
        /*
         * max step time
         */
        double progress3 = Math.max(progress1, progress2);
        double progress4 = 0.0d;
        // Casts the layouter to PausableOrganicLayouter, so a real time limit only works with that
        // layouter.
        if (this.maxTimeStep > 0 && this.maxTimeStep < Long.MAX_VALUE)
            progress4 = ((double) ((PausableOrganicLayouter) state.getLayouter()).elapsedSinceLastStep())
                    / ((double) this.maxTimeStep);
        double progress5 = Math.max(progress3, progress4);
        // Clamped to just below 1.0 so that only actual convergence reports full progress.
        if (progress5 < 0.0d)
            progress5 = 0.0d;
        if (progress5 > 1.0d)
            progress5 = 0.9999999d;
        return progress5;
    }

    /**
     * Also casts the layouter to PausableOrganicLayouter, so this criterion fails with a plain
     * OrganicLayouter on graphs of two or more nodes.
     */
    public boolean isConverged(LayoutState state) {
        /*
         * fewer than two nodes
         */
        if (state.getGraphInfo().getGraph().nodeCount() < 2)
            return true;
        // check if we do not run too long
        if (((PausableOrganicLayouter) state.getLayouter()).elapsedSinceLastStep() > this.maxTimeStep)
            return true;
        
        // check if we do not run too many nodes
        if (state.getMovedNodeCount() >= this.maxNodesPerStep) 
            return true;
        
        // mean and minimum distance below their thresholds
        if (state.getGraphInfo().getMeanDistance() < this.meanDistance
                && state.getGraphInfo().getMinDistance() < this.minDistance)
        {
            return true;
            
        }
        return false;
    }

}
