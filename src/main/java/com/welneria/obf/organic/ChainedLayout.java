package com.welneria.obf.organic;

import com.welneria.layout.orient.EdgeRouter;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.Router;
import com.welneria.obf.graph.layout.labels.LabelBoundsProvider;
import com.welneria.obf.graph.layout.labels.NodeLabelPlacer;

/**
 * Runs the delegate layout and then a <pre>NodeLabelPlacer</pre> stage that
 * wraps the root layouter, by default a <pre>SpringLayouter</pre>.
 */

public class ChainedLayout extends Router
{
	
	private NodeLabelPlacer context;
	private EdgeRouter delegate;
	
	/**
	  *  The default configuration
	  */	
	public ChainedLayout() {
		// The default root layouter is a new SpringLayouter.
		this(new SpringLayouter());
	}

	/**
	  * Constructs a layout manager around a specific root layouter.
	  * @param root the root layouter.
	  */
	public ChainedLayout (EdgeRouter root) {
		// The placer must exist before setRoot, because the root is stored in it.
		context = new NodeLabelPlacer();
		setRoot (root);
	}

	/**
	  * Tests a graph if it can be laid out.
	  * @param graph the graph to test.
	  * @return <em>true</em> if the graph can be laid out; false otherwise.
	  */
	public boolean canLayout(GraphModel graph) {
		// A graph needs a root layouter to be laid out. A missing delegate is allowed, but a
		// present one must accept the graph.
		return graph != null
				&& (getDelegate() == null || getDelegate().canLayout(graph))
				&& getRoot() != null;
	}

	/**
	  * Lays out the graph using the configuration of the instance.
	  * @param graph the graph to lay out.
	  */
	public void layout(GraphModel graph) {
		// The delegate runs first so the label placer sees its positions. Without a delegate only
		// the label stage runs.
		EdgeRouter router = getDelegate();
		
		if (router != null)
			router.layout(graph);
		context.apply(graph);
	}
	
    /** Returns the callback used by the label placer.
      */
	public LabelBoundsProvider getCallback() {
		return context.getCallback();
	}

    /**
     * Sets the callback used by the label placer.
     */
	public void setCallback(LabelBoundsProvider callback) {
		context.setCallback(callback);
	}
	
	/**
	  * Returns the instance used as the layout engine.
	  * @return the root layouter.
	  */
	public EdgeRouter getRoot() {
		// The root lives in the label placer, so getRoot and setRoot act on the same instance.
		return context.getRoot();
	}

	/**
	  * Sets the root layouter of this layout manager.
	  * @param root the new root layouter.
	  */
	public void setRoot(EdgeRouter root) {
		context.setRoot(root);
	}
}
