package com.welneria.layout.organic;

import com.welneria.layout.orient.BendUtil;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.Layout;
import com.welneria.obf.graph.layout.organic.Defaults;
import com.welneria.obf.paths.TraversalState;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A general organic layouter.
 * The layout is assembled from features, which register hooks and node placers.
 * A strategy then runs one iteration after the other until the convergence
 * criterion is met.
 */
public class OrganicLayouter extends Layout {
	/**
	 * Provider key is passed through unchanged from Defaults; nothing in this class reads it.
	 */
	public static final Object DEFAULT_PROVIDER = Defaults.PROVIDER_KEY;
	
	/**
	 * Default node spacing.
	 */
	public static final double DEFAULT_NODE_SPACING = 50.0;
	
	/**
	 * Default edge length.
	 */
	public static final double DEFAULT_EDGE_LENGTH = 50.0;
	
	/**
	 * Setup hooks run on every doLayout call, after the state is created and before the strategy
	 * is configured.
	 */
	private java.util.List /*Hook*/ setupHooks = new ArrayList();
	private java.util.List /*NodePlacer*/ nodePlacers = new ArrayList();
	private PositionScorer scorer = new DefaultPositionScorer();
	private NodeOrdering ordering = new DefaultNodeOrdering();
	private ConvergenceCriterion convergenceCriterion = 
		new BasicConvergenceCriterion();
	private Strategy strategy = 
		new DefaultStrategy(false);
	/**
	 * Init, step and finish hooks each run in insertion order; hooks added during a run change
	 * later loops because the lists are read by index.
	 */
	private java.util.List /*Hook*/ initHooks = new ArrayList();
	private java.util.List /*Hook*/ finishHooks = new ArrayList();
	private java.util.List /*Hook*/ stepHooks = new ArrayList();
	/**
	 * Passed to every new LayoutState, so a change takes effect only at the next doLayout.
	 */
	private boolean useLayoutCache = true;
	/**
	 * Null until the first doLayout; a new instance replaces it on each run.
	 */
	protected LayoutState state;
	/**
	 * Only set between createGraphInfo and releaseGraph; outside a run the getters return null.
	 */
	private GraphInfo graphInfo;
	private double nodeSize = 50.0d;
	private double edgeLength = 50.0d;
	
	private boolean running;
	
	private java.util.List /*Feature*/ features = new ArrayList();
	
	/**
	 * 
	 * {@link #OrganicLayouter(boolean)}: installBaseFeature = true
	 * 
	 */
	public OrganicLayouter(){
		this(true);
	}
	
	/**
	 * 
	 * Creates a new organic layouter
	 * @param installBaseFeature if true, installs a minimal {@link CorePreprocessing}
	 * Subclasses are advised to override {@link #installBaseFeature()} instead of
	 * just overriding the constructor.
	 * 
	 */
	public OrganicLayouter(boolean installBaseFeature){
        // The pre stage is always off; the post stage is turned on here but LayoutPreparer,
        // installed below, turns it off again.
        setPreStageEnabled(false);
		setPostStageEnabled( true );

		// The base feature is installed before StepStateHook, so its setup hooks run ahead of the
		// state update.
		if(installBaseFeature){
			this.installBaseFeature();
		}
		
		/*
		 * updates the layout state at the start of every layout run
		 */
		this.addSetupHook(new StepStateHook(this));
		
		// Runs last, so LayoutPreparer's setup hook and post stage setting follow everything
		// installed before it.
		this.installDefaultPreprocessing();
	}
	/**
	 * Installs the base feature. Override this if you want
	 * to change this behaviour.
	 */
	protected void installBaseFeature(){
		this.addFeature(new CorePreprocessing());
	}
	
	protected void installDefaultPreprocessing(){
        this
        .addFeature(new LayoutPreparer());
	}

	/**
	 * Adds a feature to this layouter and lets it install itself.
	 * @param f
	 */
	public void addFeature(Feature f){
		// The feature installs before it is listed, so if install throws it is never recorded in
		// getFeatures.
		f.install(this);
		this.features.add(f);
	}
	public List getFeatures(){
		return Collections.unmodifiableList(this.features);
	}
	
	public boolean isApplicable(final GraphModel graph){
		return this.hasNodes(graph);
	}
	/**
	 * An empty graph makes the layouter not applicable.
	 */
	public boolean hasNodes(final GraphModel graph){
		return graph.nodeCount() != 0;
	}
	public void doLayout(final GraphModel graph)
	{
		/*
		 * validate the graph
		 */
		validateGraph(graph);

		/*
		 * install graph info
		 */
		this.graphInfo = this.createGraphInfo(graph);
		
		/*
		 * layout state to get progress information
		 */
		this.state = this.createState();
		
		/*
		 * run all setup hooks
		 */
		this.runSetupHooks();
		
		/*
		 * configure strategy
		 */
		this.configureStrategy();
		
		// Init hooks run after configureStrategy, so they see the strategy already initialized
		// with the placers, scorer and ordering.
		this.runInitHooks();

		int iteration = 0;
		try{
			/*
			 * run until we are finished
			 */
			running = true;
			// The criterion is checked before the first step, so a graph that already counts as
			// converged gets no step at all.
			while(!this.isFinished()){
				/*
				 * check for interrupt
				 */
     			TraversalState.checkInterrupted();
		
                // The iteration and progress are set before the step so the strategy and step
                // hooks read the current values.
                this.updateIteration(iteration);
				
                this.strategy.step(this.state);
				
				this.runStepHooks();
				
				this.onIterationEnd();
				
				iteration++;
			}
		}
		finally{
			// Finish hooks run before finishGraph and releaseGraph because they still need
			// graphInfo, which releaseGraph sets to null.
			this.runFinishHooks();
			
			this.finishGraph();
			
			this.releaseGraph(graph);
			
			// Cleared last, so isRunning stays true while finish hooks and commit are under way.
			running = false;
		}
	}
	
	/**
	 * Clean up
	 * @param graph
	 */
	protected void releaseGraph(final GraphModel graph)
	{
		// Results are written back to the graph only here; graphInfo is then dropped so later
		// getters return null.
		this.graphInfo.commit(graph);
		this.graphInfo = null;
	}
	
	/**
	 * Called to set the current iteration number and update progress on the state
	 */
	protected void updateIteration(int iteration){
		/*
		 * Update the state
		 */
		this.state.setIteration(iteration);
		// Progress comes from the convergence criterion, so replacing the criterion also changes
		// reported progress.
		this.state.setProgress(this.convergenceCriterion.computeProgress(this.state));
	}

	/**
	 * Called at the end of every iteration.
	 */
	protected void onIterationEnd(){
	}
	
	
	private void runStepHooks(){
		for(int i = 0; i < this.stepHooks.size(); i++ )
		{
			(
					(Hook)stepHooks.get(i))
					.run(this.state, this.graphInfo);
		}
	}
	private void runFinishHooks(){
		for(int i = 0; i < this.finishHooks.size(); i++ )
		{
			(
					(Hook)finishHooks.get(i)).run(this.state, this.graphInfo);
		}
	}
	private void runInitHooks(){
		for(int i = 0; i < this.initHooks.size(); i++ )
		{
			(
					(Hook)initHooks.get(i)).run(this.state, this.graphInfo);
		}
	}
	
	protected boolean isFinished(){
		return this.convergenceCriterion.isConverged(this.state);
	}
	
	protected void configureStrategy(){
        // The live placer list is handed over, so adding placers mid-run can reach the strategy.
        this.strategy.setNodePlacers(this.nodePlacers);
        this.strategy.setScorer(this.scorer);
        this.strategy.setOrdering(this.ordering);
		this.strategy.initialize();

	}
	
	protected static void validateGraph(final GraphModel graph)
	{
		BendUtil.validate(graph);
	}
	
	public LayoutState getState()
	{
		return this.state;
	}
	
	LayoutState getStateInternal()
	{
		return this.state;
	}
	void setState(LayoutState state)
	{
		this.state = state;
	}
	
	protected void finishGraph(){
		this.graphInfo.finish();
	}
    
	public GraphInfo createGraphInfo(final GraphModel graph)
	{
		return new GraphInfo(graph);
	}
	
	/**
	 * Runs all setup hooks
	 */
	protected void runSetupHooks(){
		for(int i = 0; i < this.setupHooks.size(); i++)
		{
			((Hook)setupHooks.get(i)).run(this.state, this.graphInfo);
		}	
	}

	/**
	 * Creates the state that is passed to hooks throughout
	 * the layout run. This implementation returns a LayoutState instance.
	 * @return the new state
	 */
	protected LayoutState createState(){
		// graphInfo must already exist; doLayout calls createGraphInfo first for that reason.
		return new LayoutState(this.graphInfo, this, this.useLayoutCache);
	}
	
	
    /**
     * Get the diameter of one node.
     * @return The relative node size
     * @see #getEdgeLength()
     */
    public double getNodeSize() {
        return this.nodeSize;
    }
    
    /**
     * Set the diameter of one node.
     * @param nodeSize
     */
    public void setNodeSize(double nodeSize) {
        this.nodeSize = nodeSize;
    }
    /**
     * The relative edge length of a single edge;
     */
    public double getEdgeLength() {
        return edgeLength;
    }
    
    /**
     * Sets the relative edge length
     * @param edgeLength
     */
    public void setEdgeLength(double edgeLength) {
        this.edgeLength = edgeLength;
    }
    
    public boolean isUseLayoutCache() {
        return this.useLayoutCache;
    }
    
    public void setUseLayoutCache(boolean useLayoutCache) {
        this.useLayoutCache = useLayoutCache;
    }

    
    /**
     * add a node placer to apply on all nodes
     * @param np
     */
    public void addNodePlacer(NodePlacer np)
    {
        this.nodePlacers.add(np);
    }
    
    /**
     * view the node placers
     * @return
     */
    public List getNodePlacers()
    {
        return Collections.unmodifiableList(this.nodePlacers);
    }
    
    /**
     * Remove a node placer.  Fails silently if the node placer 
     * is not registered with the layouter
     * @param np
     */
    public void removeNodePlacer(NodePlacer np)
    {
        // Only the first equal entry is removed; duplicates added twice need two removals.
        int index = this.nodePlacers.indexOf(np);
        if (index < 0)
            return;
        this.nodePlacers.remove(index);
    }

    /**
     * Add a hook that will be run once before the first layout step
     * @param hook
     */
    public void addInitHook(Hook hook)
    {
        this.initHooks.add(hook);
    }
    
    /**
     * remove the hook before the first layout step
     * @param hook
     */
    public void removeInitHook(Hook hook)
    {
        int index = this.initHooks.indexOf(hook);
        if (index < 0)
            return;
        this.initHooks.remove(index);
    }
    
    /**
     * View the list of hooks that will be run once before the first layout step
     * @return
     */
    public List getInitHooks()
    {
        return Collections.unmodifiableList(this.initHooks);
    }
    
    /**
     * Add a hook that will be run after the last layout step
     * @param hook
     */
    public void addFinishHook(Hook hook)
    {
        this.finishHooks.add(hook);
    }
    
    /**
     * remove the finish hook
     * @param hook
     */
    public void removeFinishHook(Hook hook)
    {
        int index = this.finishHooks.indexOf(hook);
        if (index < 0)
            return;
        this.finishHooks.remove(index);
    }
    
    /**
     * View the list of hooks that will be run after the last layout step
     * @return
     */
    public List getFinishHooks()
    {
        return Collections.unmodifiableList(this.finishHooks);
    }
    
    /**
     * add a step hook that runs after every layout step
     * @param hook
     */
    public void addStepHook(Hook hook)
    {
        this.stepHooks.add(hook);
    }
    
    /**
     * remove a step hook
     * @param hook
     */
    public void removeStepHook(Hook hook)
    {
        int index = this.stepHooks.indexOf(hook);
        if (index < 0)
            return;
        this.stepHooks.remove(index);
    }
    

    /**
     * view all hooks that run after every layout step
     * @return
     */
    public List getStepHooks()
    {
        return Collections.unmodifiableList(this.stepHooks);
    }


	public boolean isRunning() {
		return this.running;
	}


	/**
	 * Returns the same object as getGraphInfo, typed as its GraphContext view.
	 */
	public GraphContext getGraphContext(){
		return this.graphInfo;
	}
    public GraphInfo getGraphInfo() {
        return graphInfo;
    }

    NodeOrdering getOrdering() {
        return ordering;
    }

    void setOrdering(NodeOrdering ordering) {
        this.ordering = ordering;
    }


    public ConvergenceCriterion getConvergenceCriterion() {
        return convergenceCriterion;
    }


    /**
     * ConvergenceCriterion of the
     * algorithm
     *
     * @param criterion
     */
    public void setConvergenceCriterion(ConvergenceCriterion criterion) {
        this.convergenceCriterion = criterion;
    }


    /**
     * The attached strategy class.
     *
     * @return
     */
    Strategy getStrategy() {
        return strategy;
    }


    /**
     * Set the strategy class
     *
     * @param strategy
     */
    void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }


    /**
     * Position scorer class
     *
     * @return the scorer
     */
    PositionScorer getScorer() {
        return scorer;
    }

    void setScorer(PositionScorer scorer) {
        this.scorer = scorer;
    }

    public void addSetupHook(Hook hook) {
        this.setupHooks.add(hook);
    }

    public void removeSetupHook(Hook hook) {
        final int indexOf = this.setupHooks.indexOf(hook);
        if (indexOf < 0) {
            return;
        }
        this.setupHooks.remove(indexOf);
    }


}
