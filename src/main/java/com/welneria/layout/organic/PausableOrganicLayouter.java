package com.welneria.layout.organic;

import com.welneria.obf.graph.base.Node;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.paths.TraversalState;

/**
 * Layouter class that can be paused and throttled on demand.
 */
public class PausableOrganicLayouter extends OrganicLayouter {
    /**
     * Default ratio of the active time, 90% active
     */
    private final static double targetRatioDefault = 0.90d;
    /**
     * Milliseconds to sleep when throttling.
     */
    private final static int                SLEEP_INTERVAL = 50;

    /**
     * Set to true when the layout should stop
     */
    private boolean             stopping;
    
    /**
     * The active time compared with the sleep time must stay within this ratio
     */
    private double             targetRatio = PausableOrganicLayouter.targetRatioDefault;

    /**
     * Amount of time spent working
     */
    private long             activeTime;
    /**
     * The Absolut amount of time this layouter has slept so far.
     */
    private long               sleepTime;
    /**
     * Time when the current active phase started
     */
    private long              pauseStart;
    /**
     * Set to true when we are waiting
     */
    private boolean             waitingForResume;
    /**
     * Set to true after resuming until the end of the current iteration
     */
    private boolean                paused;
    /**
     * Lock for thread synchronization
     */
    private final Object        waitLock    = new Object();
    /**
     * Zero until the first wakeWaiter call, so the elapsed time since it starts out very large.
     */
    private long                lastStepTime;
    
    private LayoutStrategy animator = new B();
    private boolean finished;
    
    public PausableOrganicLayouter() {
        this(true);
    }

    /**
     * @param installBaseFeature
     */
    public PausableOrganicLayouter(boolean installBaseFeature) {
        super(installBaseFeature);
        // Replaces the inherited criterion because the time check needs elapsedSinceLastStep from
        // this class.
        this.setConvergenceCriterion(new DefaultConvergenceCriterion());
    }

    public void doLayout(final GraphModel graph) {
    	synchronized(this.stateLock){
    		// A stop requested before the run starts skips the layout completely, and is used up.
    		if(this.stopRequested)
    		{
    			this.stopRequested = false;
    			return;
    		}
    	}
        /*
         * make sure we reset this (initially)
         */
        this.setStopRequested(false);
        this.activeTime = 0;
        this.sleepTime = 0;
        this.pauseStart = System.currentTimeMillis();

        super.doLayout(graph);
        // The run is over, so a stop requested during it does not skip the next run.
        this.setStopRequested(false);
    }

	/**
	 * @param graph
	 */
	public void performLayout(final GraphModel graph) 
	{
		synchronized(this.stateLock)
		{
			if(this.stopRequested)
			{
				// Sets finished and notifies so stopAndWait does not block when no layout ran; the
				// stop is used up by skipping this run.
				this.stopRequested = false;
				this.running2 = false;
				this.finished = true;
				this.stateLock.notifyAll();
	    		return;
	    	}
			this.running2 = true;
			this.finished = false;
		}
				
		try{
			super.performLayout(graph);
		}
		finally
		{
			// Always marks the run finished and wakes stopAndWait waiters, even if the layout
			// throws.
			synchronized(this.stateLock)
			{
				this.running2 = false;
				this.finished = true;
				this.stateLock.notifyAll();
			}
			
		}
	}

    private void throttle() {
        // Sleeps while the share of active time in the total time exceeds the target ratio.
        if (this.activeTime *(1-this.targetRatio) > this.sleepTime * this.targetRatio ) 
        {
            long sleepStart = System.currentTimeMillis();
            try {
                Thread.sleep(SLEEP_INTERVAL);
            }
            catch (InterruptedException ie) {
            	TraversalState.checkInterrupted();
            }
            finally{
                // Sleep time is counted even when the sleep is interrupted.
                this.sleepTime += (System.currentTimeMillis() - sleepStart);
            }
        }
    }

    protected boolean isFinished() {
    	/*
    	 * Stop if requested
    	 */
    	if (this.isStopRequested())
			return true;
    	
    	// Pending animation keeps the loop going so the animator can finish before convergence is
    	// checked.
    	if(this.animator.isDisplacing() 
    			|| this.animator.isPending())
    	{
    		return false;
    	}

    	if( this.getConvergenceCriterion()
    	.isConverged(
    			this.getState()))
    	{
	        // On convergence the layout thread blocks here until wakeWaiter or requestStop clears
	        // the flag, so the run pauses instead of ending.
	        synchronized (this.waitLock) {
	            this.waitingForResume = !this.isStopRequested();
	            // Loops to guard against spurious wakeups.
	            while (this.waitingForResume) {
	                try {
	                    this.waitLock.wait();
	                }
	                catch (InterruptedException ie) {
	                	TraversalState.checkInterrupted();
	                }
	            }
	        }
	        // A stop while waiting ends the loop; otherwise the active phase restarts and
	        // iteration continues.
	        if (this.isStopRequested())
	        	return true;
	        this.markPaused();
    	}        
    	return false;
    }
    
    protected void updateIteration( int iteration ){
    	super.updateIteration( iteration );
    	if(this.animator.isDisplacing()){
    		// After a displacement the setup hooks run again so per-run data such as the node grid
    		// is refilled.
    		this.animator.displace( this.state);
    		this.runSetupHooks();
    	}
    	if(this.animator.isPending()){
    		this.animator.prepare( this.state);
    	}
    }

    public void wakeWaiter() {
        synchronized (this.waitLock) {
            if (this.waitingForResume) 
            {
                this.waitingForResume = false;
                this.waitLock.notifyAll();
            }
        }
        // Resets the time base for the maxTimeStep check in the convergence criterion.
        this.lastStepTime = System.currentTimeMillis();
    }

    protected void onIterationEnd() {
        
        /*
         * track the active time
         */
        this.accumulateActiveTime();

        super.onIterationEnd();


        /*
         * This checks the targetRatio, and calls sleep
         * on the current thread.
         */
        this.throttle();
        // The next iteration's active time is counted from here, after any sleep.
        this.pauseStart = System.currentTimeMillis();
    }

    /**
     * Accumulate the time spent active
     */
    private void accumulateActiveTime()
    {
        // pauseStart is the end of the previous iteration, the start of the run or the last resume.
        this.activeTime += (System.currentTimeMillis()
        		- this.pauseStart);
        this.paused = false;
    }
    /**
     * Remembers the start of the active phase after resuming.
     */
    private void markPaused() 
    {
        this.pauseStart =
            System.currentTimeMillis();
        this.paused = true;
    }
    
    /**
     * Sets the animator for this layouter. Read {@link LayoutStrategy}.
     * @param animator
     */
    public void setAnimator(LayoutStrategy animator)
    {
    	this.animator = animator;
    }
    
    public LayoutStrategy getAnimator() {
        return this.animator;
    }

    /**
     * Schedule a task with the animator.
     * @param task
     */
    public void scheduleRunnable(final Runnable task) {
    	this.animator.schedule(task);
    }

    /**
     * Whether the layouter was resumed and the current iteration has not ended yet.
     * @return
     */
    public boolean isPaused() {
        return this.paused;
    }
    /**
     * stop the layouter
     * 
     */
	public void requestStop(){
    	synchronized(this.stateLock){
    		this.stopping = true;
    		this.stopRequested = true;
    	}
    	// Only wakes the layout thread when it is blocked in isFinished.
    	if (this.isWaitingForResume()) {
    		this.wakeWaiter();
    	}
    }
    
    /**
     * waits until doLayout code has finished
     */
    public void stopAndWait(){
    	this.requestStop();
    	synchronized(this.stateLock)
    	{
    		// Blocks until performLayout's finally block sets finished; interrupts are swallowed
    		// and the wait goes on.
    		while(this.running2 && !this.finished)
			{
    			try {
					this.stateLock.wait();
				} catch (InterruptedException e) {
				}
			}
    	}
    }

    /**
     * @return the targetRatio
     */
    public double getTargetRatio() {
        return this.targetRatio;
    }

	/**
	 * @param flag
	 */
	void setStopRequested(final boolean flag){
		synchronized(this.stateLock){
			this.stopping = flag;
			this.stopRequested = flag;
		}
	}

	/**
	 * Returns true if the user or the system requested to stop the layout. The layout algorithm
	 * is not necessarily finished yet (it may be still running doLayout()).
	 * @see #requestStop()
	 * @return
	 */
	public boolean isStopRequested() {
		synchronized( this.stateLock )
			{
			return this.stopping;
		}
	}
	
	private boolean stopRequested, running2;
	private final Object stateLock = new Object();
    /**
     * @param b the targetRatio to set
     */
    public void setTargetRatio(double b) {
        this.targetRatio = b;
    }

	/**
	 * @return
	 */
	public boolean isWaitingForResume() 
	{
		synchronized(this.waitLock)
        {
			return this.waitingForResume;
		}
	}
	/**
	 * @return 
	 */
	public long getLastStepTime() {
		return this.lastStepTime;
	}
	
	/**
	 * @return
	 */
	long elapsedSinceLastStep() {
		return System.currentTimeMillis() -
				this.lastStepTime;
	}

	/**
	 * @param node
	 * @return
	 */
	public NodeInfo getNodeInfo(final Object node) {
		
		final GraphInfo gd = this.getGraphInfo();
		if(gd == null)
			return null;
		
		// Returns null outside a run, when graphInfo has been released.
		return this.getAnimator().nodeRecordOf(gd, node);
	}

	/**
	 * @return
	 */
	public Point3 getNodeRectangle(Node n) {
		NodeInfo nfo = this.getNodeInfo(n);
		if(nfo == null){
			// Falls back to the graph's stored center when no layout record exists; returns null
			// if that fails too.
			try {
				final GraphModel graph = (GraphModel)n.getGraph();
				return graph.getCenter(n);
			}
			catch (Exception e) {
				// no position available
			}
		}
		else{
			final Bounds b = nfo.getBounds();
			return new Point3(b.getCenterX(), b.getCenterY());
		}
		return null;
	}

}
