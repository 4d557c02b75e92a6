/*
 * Installs a setup hook that copies grouping data into the layout's node records before each run,
 * and turns off the layouter's post stage. On a flat graph the hook returns at once. Otherwise it
 * visits every node once with a cursor, marks group nodes that have at least one child, and links
 * each node whose parent is not the grouping root to that parent's node info.
 */
package com.welneria.layout.organic;

import com.welneria.obf.graph.base.Node;
import com.welneria.obf.graph.base.NodeCursor;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.layout.grouping.Grouping;

/**
 * Feature that installs the preprocessing run at the start of every layout.
 *
 */
class LayoutPreparer extends AbstractFeature {

    public void install(final OrganicLayouter layouter) 
    {
        super.install(layouter);
        layouter.setPostStageEnabled(false);
        
        layouter.addSetupHook(new EdgeAnchorUpdater());
    }
	
	/**
	 * Marks group nodes that have children and links every node
	 * below the root to the info of its parent.
	 */
	static class EdgeAnchorUpdater implements Hook 
    {
	    public void run(
	    		final LayoutState state, 
	            final GraphInfo graphInfo) 
        {
            final GraphModel graph = graphInfo.getGraph();
		    // A flat graph returns before any Grouping is built, so there is nothing to dispose.
		    if(Grouping.isFlat(graph)){
		    	return;
		    }
		    Grouping grouping = new Grouping(graph);
            try
            {
				NodeCursor cursor = graph.nodes();
		    	
		    	while(cursor.hasCurrent())
		    	{
		    		Node node = cursor.node();
                    final GraphInfo.NodeRecord record = 
                    	graphInfo
                    	.getNodeRecord(node);

                    if(grouping.isGroupNode(node)){
		    			// A group node with no children is not marked as a group node.
		    			if (grouping.getChildren(node).size() > 0)
		    				record.setGroupNode(true);
		    		}
		    		if(grouping.getParent(node) != grouping.getRoot()){
                        record.setParent(graphInfo.getNodeInfo(grouping.getParent(node)));
		    		}
		    		
				    // Without this advance, hasCurrent stays true and the loop never ends.
				    cursor.next();
		    	}
            }
            finally
            {
                // Runs even if a record lookup throws, so the Grouping is always disposed.
                grouping.dispose();
            }
	    }
	}
}
