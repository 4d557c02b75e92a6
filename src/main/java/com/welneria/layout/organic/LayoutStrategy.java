/*
 * Declares how PausableOrganicLayouter moves nodes. It queues tasks, reports whether a
 * displacement is pending or running, prepares and applies it, moves nodes by percent, offset or
 * target bounds, moves edges, and looks up node and edge records in a GraphInfo.
 */
package com.welneria.layout.organic;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node;

/**
 * Strategy through which the pausable layouter moves nodes.
 *
 */
public interface LayoutStrategy {

	/**
	 * @param task
	 */
	public abstract void schedule(final Runnable task);

	/**
	 * @param state
	 */
	public abstract void displace(final LayoutState state);

	/**
	 * While true, PausableOrganicLayouter.isFinished returns false, and updateIteration calls
	 * prepare on each iteration.
	 */
	public abstract boolean isPending();

	/**
	 * @param state
	 */
	public abstract void prepare(final LayoutState state);

	/**
	 * While true, updateIteration calls displace and then reruns all setup hooks, and the layout
	 * cannot finish.
	 */
	public abstract boolean isDisplacing();

	public abstract void moveEdge(final Edge edge,
                                      final double amount);

	public abstract void moveTowards(final Node node,
                                      final double percent);

	public abstract void moveAway(final Node node,
                                      final double percent);

	public abstract void moveLeft(final Node node,
	                                  double percent);

	public abstract void moveRight(final Node node,
	                                  double percent);

	public abstract void moveUp(final Node node,
                                      final double percent);

	public abstract void moveDown(final Node node,
                                      final double percent);

	/**
	 * @param node
	 * @param nextCenter
	 */
	public abstract void moveTo(final Node node, final Bounds nextCenter);

	/**
	 * @param node
	 * @param dx
	 * @param dy
	 */
	public abstract void moveBy(final Node node,
                                      final double dx, final double dy);

	/**
	 * @param node
	 */
	public abstract void fix(Node node);

	public abstract GraphInfo.EdgeRecord edgeRecordOf(final GraphInfo context, Object baseParam);

    /**
     * PausableOrganicLayouter.getNodeInfo calls this only when its GraphInfo is non-null, and
     * passes the node as a plain Object.
     */
    public abstract GraphInfo.NodeRecord nodeRecordOf(GraphInfo context, Object baseParam);
}
