package com.welneria.layout.organic;

import com.welneria.obf.graph.base.DataProvider;
import com.welneria.obf.graph.base.Node;
import com.welneria.obf.graph.data.DataProviderAdapter;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.layout.organic.generic.grid.GridListener;
import com.welneria.obf.graph.layout.organic.generic.grid.NodeGrid;

/**
 * Registers a NodeGrid when the init hooks run and makes it available
 * on the graph. At the start of every further layout run the grid is refilled.
 */
public class NodeGridFeature extends AbstractFeature {

	/**
	 * Key under which the grid provider is registered 
	 * on the graph object.
	 */
	static public final Object DATA_KEY = "NodeGridFeature.DP_KEY_NODE_GRID";

	private NodeGrid grid;

	private GridListener gridListener;

	private int cellSize;
	
	public NodeGridFeature(int cellSize){
		this.cellSize = cellSize;
	}
	public NodeGridFeature(){
		// Cell size 300 is used for both grid dimensions.
		this(300);
	}
	/**
	 * Installs the hooks of this feature on the layouter.
	 * @param layouter
	 */
	public void install(OrganicLayouter layouter) {
		super.install(layouter);
		
		/*
		 * create the grid and register it on the graph
		 */
		layouter.addInitHook(new Hook(){
			public void run(LayoutState state,final GraphInfo graphInformation) {

				// Nodes without info get radius 0, so they are stored as points.
				grid = new NodeGrid(cellSize, cellSize, new NodeGrid.RadiusSource(){
					public double getRadius(Node node) {
						NodeInfo info = graphInformation.getNodeInfo(node);
						if(info == null)
							return 0;
						return info.getRadius();
					}
				});
				// The grid, listener and provider are created only once per run, in the init hook.
				grid.addAll(graphInformation.getGraph());
				
				/*
				 * listen to graph events
				 */
				gridListener = new GridListener(grid);
				graphInformation.getGraph().addGraphListener(
						gridListener);
				
				// The provider ignores its key and always returns the current grid.
				graphInformation.getGraph().addDataProvider(DATA_KEY, new DataProviderAdapter(){
					public Object get(Object arg0) {
						return grid;
					}});
				/*
				 * When nodes change, update the grid too 
				 */
				graphInformation.addChangeListener(
						new NodeChangeListener() {
					public void nodeChanged(NodeChangeListener.Change change) {
						// The entry is removed at the old position and radius before being added
						// at the new one, so the grid keeps one entry per node.
						grid.remove( 
								change.getSource().getNode(),
								change.getOldX(), 
								change.getOldY(),
								change.getOldRadius());
						grid.add( 
								change.getSource().getNode(),
								change.getNewX(),
								change.getNewY(),
								change.getNewRadius());
						 
					}
				});
				
			};
		});


		layouter.addSetupHook(new Hook(){
			public void run(LayoutState state, GraphInfo graphInfo) {
				// Setup hooks run before init hooks, so on the first run the grid is still null
				// here.
				if ( grid == null )
					return;
                grid.clear();
				NodeGridFeature.this.grid.addAll(graphInfo.getGraph());
			};
		});
		
		/*
		 * unregister the listener and the data provider
		 */
		layouter.addFinishHook(new Hook(){
			public void run(LayoutState state, GraphInfo graphInfo) {
				// The grid field is kept after a run; the next setup hook refills it before init
				// builds a new one.
				graphInfo.getGraph().removeGraphListener(gridListener);
				graphInfo.getGraph().removeDataProvider(
						NodeGridFeature.DATA_KEY);
			};
		});
	}
	
	
	public static NodeGrid getGridFromContext(GraphContext ctx){
		return NodeGridFeature.getGridFromGraph(ctx.getGraph());
	}
	/**
	 * Fetches a nodegrid from the given graph instance. If none is installed
	 * then an IllegalStateException is thrown.
	 * @param g
	 * @return
	 * @throws IllegalStateException when no node grid was found
	 */
	public static NodeGrid getGridFromGraph(final GraphModel g){
		final DataProvider grid = g.getDataProvider(
				DATA_KEY);
		// Fails fast when the feature is missing instead of returning null.
		if(grid == null)
			throw new IllegalStateException("No DataProvider containing the grid found." +
					"Has the feature NodeGridFeature been added to the GenericOrganicLayouter?");
		return (NodeGrid)grid.get(null);
	}

}
