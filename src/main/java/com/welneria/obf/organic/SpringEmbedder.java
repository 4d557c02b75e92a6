package com.welneria.obf.organic;

import com.welneria.layout.orient.EdgeRouter;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.RouterStage;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;
import com.welneria.model.EdgeMap;
import com.welneria.obf.graph.model.Graph;
import com.welneria.model.ListCell;
import com.welneria.model.Node2;
import com.welneria.obf.graph.model.NodeMap;
import com.welneria.model.NodeList2;
import com.welneria.obf.graph.util.NodeQueue;
import com.welneria.obf.graph.util.Random2;
import com.welneria.obf.graph.geom.EdgeCost;
import com.welneria.obf.graph.geom.EdgeInfo;
import com.welneria.obf.graph.geom.ConflictSorter;

import java.util.ArrayList;

/**
 * <pre>SpringEmbedder</pre> runs a <pre>SpringLayouter</pre> repeatedly and spreads
 * the nodes out around their centroid until the spring result stays close to the
 * previous positions.
 */
 
public class SpringEmbedder implements RouterStage
{
	private static final boolean debugOutput = true;
	private static final boolean verboseOutput = false;
	
	/** Controls the random sequence */
    protected Random2 random; 
    /** Stores temporary locations of the nodes */
    protected double[] xs, ys;
    /** Stores temporary sizes of the nodes */
    protected double[] widths, heights;
    /** Array of {@link Node2}s to facilate efficient iteration through
     * all of the nodes in the graph */
    protected Node2[] nodes;

    /** <pre>graph</pre> passed as parameter */
    protected GraphModel graph;
    private Graph graphCopy;
    private Node2[] orderedNodes;
    private int[] visitStamps;
    private int visitCounter = 0;
    private NodeQueue nodeQueue;
    private Node2[] tempNodes;
    private double[] tempLengths;
    
    // CONFIGURATION PARAMETERS
    private EdgeRouter delegate;
    private double minDistance;
    
	/**
	  *  The default configuration with a fixed random seed
	  */
	public SpringEmbedder(double distance) {
		// A fixed seed makes repeated runs draw the same random sequence.
		this(new Random2(42L),distance);
	}
	
	/**
	  * Constructs a layout manager that wraps a randomizer.
	  * @param random the randomizer.
	  */
	public SpringEmbedder(Random2 random, double distance) {
		// A null randomizer is replaced by a new Random2.
		if (random == null)
			random = new Random2();
		this.random = random;
		minDistance = distance;
	}

	/**
	  * Tests a graph if it can be laid out.
	  * @param g the graph to test.
	  * @return <em>true</em> if the graph can be laid out; false otherwise.
	  */
	public boolean canLayout(GraphModel g) {
		return delegate == null || delegate.canLayout(g);
	}

	/**
	  * Lays out the graph using the configuration of the instance.
	  * @param g the graph to lay out.
	  */
	public void layout(GraphModel g) {
		if (delegate != null)
			delegate.layout(g);
		// The delegate still runs for an empty graph, and this return keeps the averages below
		// from dividing by zero.
		if (g.nodeCount() < 1) return;
		graph = g;
        
		double avgX = 0, avgY = 0, minX = Double.MAX_VALUE, minY = Double.MAX_VALUE,
						maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, boundingA;

		// Initialize data structures
		nodes = graph.nodes();
		xs = new double[nodes.length];
		ys = new double[nodes.length];
		widths = new double[nodes.length];
		heights = new double[nodes.length];
		for (int i = nodes.length - 1; i >= 0; --i) {
			Bounds b = graph.getBounds(nodes[i]);
			// Only a positive minDistance pads the sizes, for example 40x20 with 10 becomes 50x30.
			if (minDistance > 0.0) {
				widths[i] = b.getWidth()+minDistance;
				heights[i] = b.getHeight()+minDistance;
			} else {
				widths[i] = b.getWidth();
				heights[i] = b.getHeight();
			}
			// xs and ys hold node centres, not the top-left corners that Bounds reports.
			double x = b.getX()+b.getWidth()/2;
      		double y = b.getY()+b.getHeight()/2;
        	xs[i] = x;     avgX += x;
        	ys[i] = y;     avgY += y;
        	// The bounding box uses the unpadded sizes.
        	double widthc = b.getWidth() * 0.5;
	        double heightc = b.getHeight() * 0.5;
        	if (x + widthc > maxX)
            	maxX = x + widthc;
	        if (y + heightc > maxY)
    	        maxY = y + heightc;
        	if (x - widthc < minX)
            	minX = x - widthc;
	        if (y - heightc < minY)
    	        minY = y - heightc;
		}
		// calculate bounding box area
		boundingA = Math.max((maxX-minX)*(maxY-minY),1.0);
			
		// Initialize spring layouter
		SpringLayouter spring = new SpringLayouter();
		spring.setSpacing(minDistance);
		spring.setShuffle(false);
		spring.setCompact(true);
		spring.setIterations((byte)2);

		// Layout
		boolean more = false;
		// Each spread uses one count, so there are at most 10 spreads and 11 spring runs.
		int counter = 10;
		do {
			spring.layout(g);

			// calculate how far the spring layout moved the nodes
			double qual = 0.0, maxDiff = 0.0;
			for (int i = nodes.length - 1; i >= 0; --i) {
				// xs and ys still hold the positions from before this spring pass, so dx and dy
				// measure the spring's move.
				double dx = (xs[i] - g.getCenterX(nodes[i]));
				double dy = (ys[i] - g.getCenterY(nodes[i]));
				qual += dx*dx + dy*dy;
				maxDiff = Math.max(maxDiff,dx*dx + dy*dy);
			}
			qual = Math.sqrt(qual/nodes.length);
			// This compares the RMS move to 2.5% of the side of the bounding area. For area
			// 160000, 15/(400*0.025) = 1.5.
			double percentDiff = qual/(Math.sqrt(boundingA)*0.025);

			// repeat while the nodes moved too much, attempts remain and the largest move is at least minDistance
			more = percentDiff > 1.01 && (counter--) > 0 && Math.sqrt(maxDiff) >= minDistance;
			// A spread scales the pre-spring positions, so the spring's result for this pass is
			// overwritten.
			if (more) {
				// spread the nodes out around their centroid
				double centerX = avgX / nodes.length;
				double centerY = avgY / nodes.length;
				// The sums restart so the next centroid is taken over the spread positions.
				avgY = avgX = 0.0;
				// The factor lies between 1.05 and 2.0, for example percentDiff 4 gives
				// 1.05+2*0.05 = 1.15.
				double mag = Math.min(2.0,1.05+Math.sqrt(percentDiff)*0.05);
				// The area grows by mag squared so the 2.5% threshold follows the larger layout.
				boundingA *= mag * mag;
				for (int i = nodes.length - 1; i >= 0; --i) {
					xs[i] = centerX + (xs[i] - centerX)*mag;
					avgX += xs[i];
					ys[i] = centerY + (ys[i] - centerY)*mag;
					avgY += ys[i];
					// The spread positions are written back so the next spring pass starts from
					// them.
					g.setNodeCenterXY(nodes[i], xs[i], ys[i]);
				}
			}
		} while (more);

	}
	
	/**
	 * scaleClusters spreads each connected cluster out from its centre,
	 * depending on the longest edge length found in it
	 */
	
	private void scaleClusters(EdgeMap edgeLengths) {
		// A new stamp marks every node unvisited without clearing visitStamps. orderedNodes,
		// visitStamps (indexed by node index) and nodeQueue must be set up before this is called.
		visitCounter++;
		for (int i = orderedNodes.length - 1; i >= 0; --i) {
			Node2 node = orderedNodes[i];
			int index = node.index();
			// Nodes without edges are skipped, and each connected cluster is walked once from its
			// first unvisited node.
			if (visitStamps[index] != visitCounter && node.degree() != 0 && node.degree() != 0) {
				nodeQueue.push(node);
				visitStamps[index] = visitCounter;
				double avgX = xs[index];
				double avgY = ys[index];
				double maxX,minX,maxY,minY;
				maxX = minX = xs[index];
				maxY = minY = ys[index];
				// Starting at 1.0 means a cluster is only scaled when some edge length exceeds 1.
				double boundingL = 1.0;
				// breadth-first search -> extent of the cluster and longest edge
				while (!nodeQueue.isEmpty()) {
					node = (Node2)nodeQueue.pop();
					double tempX = xs[node.index()];
					double tempY = ys[node.index()];
					if (tempX > maxX)
						maxX = tempX;
					else if (tempX < minX)
						minX = tempX;
					if (tempY > maxY)
						maxY = tempY;
					else if (tempY < minY)
						minY = tempY;
					// visit neighbors
					for (Edge e = node.firstOutEdge(); e != null; e = e.nextOut()) {
						Node2 v = e.target();
						int vIndex = v.index();
						if (visitStamps[vIndex] != visitCounter) {
							visitStamps[vIndex] = visitCounter;
							nodeQueue.push(v);
							// update maximum edge length
							double tempLength = edgeLengths.get(e);
							if (tempLength > boundingL)
								boundingL = tempLength;
						}
					}
					// visit predecessors
					for (Edge e = node.firstInEdge(); e != null; e = e.nextIn()) {
						Node2 v = e.source();
						int vIndex = v.index();
						if (visitStamps[vIndex] != visitCounter) {
							visitStamps[vIndex] = visitCounter;
							nodeQueue.push(v);
							// update maximum edge length
							double tempLength = (double)edgeLengths.get(e);
							if (tempLength > boundingL)
								boundingL = tempLength;
						}
					}				
				}

				// calculate radius of cluster
				if (boundingL > 1.0) {
					// widen the cluster extent if it is too small
					if (maxX-minX < 5.0) {
						maxX += 0.25;
						minX -= 0.25;
					}
					if (maxY-minY < 5.0) {
						maxY += 0.25;
						minY -= 0.25;
					}
					// beta is half the diagonal of the extent, for example 30x40 gives 25.
					double beta = 0.5*Math.sqrt((maxX-minX)*(maxX-minX)+(maxY-minY)*(maxY-minY));
					// The aspect is clamped to [0.2, 5]. Dividing y offsets by it makes the
					// scaling region an ellipse shaped like the cluster.
					double aspect = Math.min(5.0,Math.max((maxY-minY)/(maxX-minX),0.2));
					// With minDistance of 0 or more this is always 1.5*beta.
					double outerRadius = Math.min(1.5*beta,1.05*beta+beta+20+minDistance*2.0); 					
					
					boundingL *= 1.01;
					
					double originX = (maxX+minX)*0.5;
					double originY = (maxY+minY)*0.5;
					
					if (debugOutput)
						System.out.println("scaling "+originX+" "+originY+" "+boundingL);
					
					double m1_up = (boundingL-1.0)*(0.5*(beta+outerRadius));
					// This coefficient makes the slope of the quadratic band exactly 1 at
					// outerRadius. For example beta 25, outerRadius 37.5 and boundingL 2.02 give
					// 1.02/25 = 0.0408.
					double m1_down = (boundingL-1.0)/(2.0*(outerRadius-beta));

					double beta_sqrt = Math.sqrt(m1_up/m1_down);
					double midRadius, endRadius, m2_down;
					// The maxSlope value equals 1 - 0.975 in double arithmetic, matching the 0.975
					// linear term of the outer band.
					if ((m1_up/beta_sqrt) > 0.025000000000000022) {
						double maxSlope = 0.025000000000000022;
						double m3_up = maxSlope/(2.0*m1_down);
						double m3_down = 2.0 * (m1_up-m1_down*m3_up)/maxSlope;
						midRadius = outerRadius+m3_up;
						endRadius = midRadius+m3_down;
						m2_down = maxSlope/(2.0*m3_down);
					} else {
						endRadius = outerRadius+beta_sqrt;
						midRadius = outerRadius+beta_sqrt/2.0;
						m2_down = m1_down;
					}
					// scaled distance at midRadius
					double y1 = boundingL*midRadius - m1_down*(midRadius-beta)*(midRadius-beta);
					
					// linear scaling inside beta, quadratic up to midRadius, slower growth up to endRadius;
					// nodes further out stay in place
					for (int j = xs.length-1;j >= 0; -- j) {
						// Every node within endRadius of this cluster's origin moves, not only the
						// cluster's own nodes.
						double x_prime = xs[j]-originX;
						double y_prime = (ys[j]-originY)/aspect;
						double sqr_root = Math.sqrt(x_prime*x_prime+y_prime*y_prime);
						// A node at the origin stays put, which avoids dividing by a zero
						// distance.
						if (sqr_root != 0.0) {
							if (sqr_root < beta) {
								double scaled = sqr_root*boundingL;
								xs[j] = originX+x_prime*scaled/sqr_root;
								ys[j] = originY+aspect*y_prime*scaled/sqr_root;
							}
							else if (sqr_root < midRadius) {
								double scaled = sqr_root*boundingL-(sqr_root-beta)*(sqr_root-beta)*m1_down;
								xs[j] = originX+x_prime*scaled/sqr_root;
								ys[j] = originY+aspect*y_prime*scaled/sqr_root;
							}
							else if (sqr_root < endRadius) {
								double scaled = y1+(sqr_root-midRadius)*0.975+(sqr_root-midRadius)*(sqr_root-midRadius)*m2_down;
								xs[j] = originX+x_prime*scaled/sqr_root;
								ys[j] = originY+aspect*y_prime*scaled/sqr_root;
							} 
						}
					}
				}
			}
		}
	}
	
	/** 
	 * syncPositions refreshes the coordinates of the node-complex wrt the graph.
	 */

	protected void syncPositions() {
		// This reads centres from graph and nodes, so it needs the fields that layout sets.
		for (int i = nodes.length - 1; i >= 0; --i) {
			xs[i] = graph.getCenterX(nodes[i]);
			ys[i] = graph.getCenterY(nodes[i]);
		}
	}
	
	/**
	 * Jitter coincident node positions
	 */
	private void jitterCoincidentNodes() {
		// Each pass is a pairwise O(n²) scan. A node is listed once when it sits exactly on a
		// lower-indexed node, and passes repeat until no two centres coincide.
		ArrayList coincidents = new ArrayList(nodes.length/8+10);
		do {
			coincidents.clear();
			for (int i = nodes.length-1; i >= 0; --i) {
				for (int j = i-1; j >= 0; --j) {
					double dx = xs[i] - xs[j];
					double dy = ys[i] - ys[j];
					if (Math.sqrt(dx*dx + dy*dy) <= 0) {
						coincidents.add(nodes[i]);
						// The inner loop stops after the first match so a node is listed only
						// once.
						j = -1;
					}
				}
			}
			// Move each coincident node by a random offset between -1 and 1 in each direction.
			for (int i = coincidents.size()-1; i >= 0; --i) {
				Node2 n = (Node2) coincidents.get(i);
				int index = n.index();
				// Only xs and ys move here, and the graph is not updated.
				xs[index] += random.nextDouble(-1.,1.);
				ys[index] += random.nextDouble(-1.,1.);
			}
		} while (!coincidents.isEmpty());
	}
	
	/**
	  * Returns the instance used as the layout engine.
	  * @return the delegate.
	  */
	public EdgeRouter getDelegate() {
		return delegate;
	}

	/**
	  * Sets the delegate of this layout manager.
	  * @param root the new delegate.
	  */
	public void setDelegate(EdgeRouter root) {
		delegate = root;
	}
	
	// Used to wrap an EdgeCost within an item that can be placed in a NodeList2.
    static class NodeItem implements EdgeInfo {
		int index;
		/**
		 * index selects the node's entry in xs, ys, widths and heights.
		 */
		EdgeCost rect;

		NodeItem(int index, EdgeCost rect) {
	    	this.index = index;
	    	this.rect = rect;
		}

		public EdgeCost getCost() { return rect; }
    }

	// Computes edge length factors for node pairs reported by the ConflictSorter
	class EdgeLengthCallback implements ConflictSorter.EdgeComparator {
		Graph edges;
		Node2 nodeArray[];
		NodeList2 graph;
		NodeMap distances;
		EdgeMap weigher;
		double maxCost;
	
		EdgeLengthCallback(Graph edges, Node2 nodeArray[],
			NodeMap distances, EdgeMap weigher) {
			graph = new NodeList2();
			this.weigher = weigher;
			for (int i = xs.length-1; i >= 0; --i) {
				// Rectangles are built from centres and padded sizes.
				EdgeCost b = new EdgeCost(xs[i]-widths[i]/2.0,
										 ys[i]-heights[i]/2.0,
										 widths[i], heights[i]);
				graph.addLast(new NodeItem(i, b));
			}
			this.nodeArray = nodeArray;
			this.distances = distances;
			this.edges = edges;
		}
	
		// Refresh the rectangular system based on current point locations.
		public void refresh() {
			int i = 0;
			for (ListCell n = graph.first(); n != null; n = n.next(), ++i) {
				NodeItem item = (NodeItem)n.info();
				int k = item.index;
				EdgeCost d = new EdgeCost(xs[k]-widths[k]/2.0,
										 ys[k]-heights[k]/2.0,
										 widths[k], heights[k]);
				item.rect = d;
			}
		}
	
		// Remove all edges, reset the distances to 1 and collect the conflicting pairs
		public void init() {
			// Costs never fall below 1, because both maxCost and every distance start there.
			maxCost = 1.0;
			// Remove all preexisting edges
			if (edges.edgeCount() > 0) {
				for (EdgeCursor c = edges.edges(); c.ok(); c.next())
					edges.removeEdge(c.edge());
			}
			// Initialize each dist to 1
			for (int i = nodeArray.length-1; i >= 0; --i)
				distances.set(nodeArray[i], 1.0);
			// Determine the conflict list
			ConflictSorter.sort(graph, this);
		}
		
		// Largest cost found so far
		public double getMaxCost() { return maxCost; }

		// Compare and apply cost to item
		public void compare(Object o1, Object o2) {
			NodeItem r1 = (NodeItem)o1;
			NodeItem r2 = (NodeItem)o2;
			Edge e = edges.createEdge(nodeArray[r1.index], nodeArray[r2.index]);
		
			int i1 = r1.index;
			int i2 = r2.index;

			double distX = (double)xs[i2]-(double)xs[i1];
			double distY = (double)ys[i2]-(double)ys[i1];
			double w1 = (double)widths[i1];
			double h1 = (double)heights[i1];
			double w2 = (double)widths[i2];
			double h2 = (double)heights[i2];
			double edgeLength = Math.sqrt(distX*distX + distY*distY);
			// cost is the factor by which the centre distance must grow for the padded boxes to
			// just touch, so a value above 1 means overlap. For a horizontal pair with widths 50
			// and 30 at distance 20, cost is 80/40 = 2.
			double cost, slope;

			// edge is vertical
			if (distX == 0) 
				cost = (h1+h2)/(2*edgeLength);
			// edge is horizontal
			else if (distY == 0)  
				cost = (w1+w2)/(2*edgeLength);
			// edge is sloped
			else {
				slope = (double)distY/(double)distX;
				// The horizontal offset is limited by whichever box side the centre line leaves
				// through first, and the hypotenuse over that offset gives the touching distance.
				double calcW = Math.min(Math.abs((h1+h2)/(slope*2.0)),(w1+w2)*0.5);
				cost = Math.sqrt(calcW*calcW+calcW*calcW*slope*slope)/edgeLength;
			}			
			// Each node keeps the largest cost among its pairs.
			if (distances.get(nodeArray[i1]) < cost)
				distances.set(nodeArray[i1], cost);
			if (distances.get(nodeArray[i2]) < cost)
				distances.set(nodeArray[i2], cost);
			if (cost > maxCost)
				maxCost = cost;
			weigher.set(e, cost);
		}
	}
	
}
