package com.welneria.obf.A.G.placement;

import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.BendUtil;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.Layout;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Random;

/** 
 *Layouts a graph by randomly placing the nodes within a bounded area.
 */
public class RandomLayout extends Layout
{
	/** The bounds of the layout. */
	private Rectangle bounds = new Rectangle(0, 0, 500, 500);

	/** The seed of the pseudo-random number generator. */
	private long seed;

	/** Constructs a new RandomLayout object. */
	public RandomLayout()
	{
		// RandomLayout does not support incremental layout.
		setIncremental(false);
		// Two instances built in the same millisecond get the same seed and therefore the same
		// layout.
		seed = System.currentTimeMillis();
	}

	/** Sets the bounds of the layout which defaults to (0,0,500,500). */
	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	/** Gives the bounds of the layout which defaults to (0,0,500,500). */
	public Rectangle getBounds() {
		return bounds;
	}

	/** 
	 *  This method always returns true for all instances of GraphModel.
	 * @return True
	 */
	public boolean isApplicable(GraphModel model) {
		return true;
	}

	/** 
	 * Layouts the specified model by randomly placing the nodes within the bounds of the layout.<br>
	 *
	 * This method first computes the bounds of the usable layout area. The <i>usable</i> layout area
	 * is the bounds of the layout area without
	 * considering the dimensions of the nodes. The center point of all nodes will be
	 * kept whithin the usable layout area. The
	 * node positions are set with a pseudo-randomizing algorithm using the seed
	 * of this instance. If the same seed is presented
	 * to the pseudo-randomizing algorithm, the node locations will be the same for the
	 * entire layout.
	 */
	public void layoutNodes(GraphModel model)
	{
		// prepare the model for the layout algorithm.
		BendUtil.prepare(model);
		// Determine the maximum witdth and
		// the maximum height of the nodes.
		double maxWidth = 0;
		double maxHeight = 0;
		NodeIterator it = model.nodes();
		// Only the largest width and height matter, so the margin is set by the biggest node even
		// when it is small elsewhere.
		while (it.hasNext()) {
			maxWidth = Math.max(maxWidth,model.getWidth(it.current()));
			maxHeight = Math.max(maxHeight,model.getHeight(it.current()));
			it.advance();
		}
		// The usable layout area is the layout area without considering
		// the node dimensions. The center points of the nodes will be
		// kept within this area
		Rectangle2D usableArea = new Rectangle2D.Double();
		// Each center is kept half the largest node's width and height inside the bounds. With
		// bounds (0,0,500,500) and a largest node of 40 by 20, centers fall in x 20..480 and y
		// 10..490. If a node is wider or taller than the bounds, the width or height goes
		// negative.
		usableArea.setFrame(bounds.x+maxWidth/2,bounds.y+maxHeight/2,bounds.width-maxWidth,bounds.height-maxHeight);
		// Pseudo-randomize the positions of the nodes
		// using the seed
		Random rand = new Random(seed);
		it = model.nodes();
		while (it.hasNext()) {
			Point3 newCenter = new Point3(
					rand.nextDouble()*usableArea.getWidth()+usableArea.getX(),
					rand.nextDouble()*usableArea.getHeight()+usableArea.getY()
					);
			model.setNodeCenter(it.current(),newCenter);
			it.advance();
		}
	}

	/** Returns the seed of the pseudo-random number generator used to position the nodes. */
	public long getSeed() {
		return seed;
	}

	/** Sets the seed of the pseudo-random number generator used to position the nodes. */
	public void setSeed(long seed) {
		this.seed = seed;
	}
}
