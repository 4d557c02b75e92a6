/*
 * Assigns a Choice to each in-edge and out-edge of the nodes of a layered block graph, reports
 * each assignment to a RegisterSink, and for choices with a location also sets the edge's start or
 * end offset in the model. allocate walks the layers in order and, for each node with no pending
 * count, calls assignRegisters for its out-edges and then its in-edges. assignRegisters takes one
 * of three routes. It pairs sorted preferred choices with sorted edges when no edge has a masked
 * choice. It assigns directly when each edge has exactly one masked choice. Otherwise it builds a
 * cost graph of class and agent nodes, refines it by simulated annealing in optimizeAssignment
 * against computeCost, and writes the result through applyAssignments. The mode field feeds the
 * priority masks, the choice categories and the offsets, so it should be set before allocate runs.
 */
package com.welneria.layout.sifting;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.BendFactory;
import com.welneria.layout.orient.Choice;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.Preferences2;
import com.welneria.layout.orient.Preferences2.PreferenceEntry;
import com.welneria.obf.graph.util.Random2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Assigns choices to the in- and out-edges of each node, using simulated
 * annealing when the available choices conflict.
 */
public class RegisterAllocator implements Allocator {
	private static final boolean VERBOSE = false;
	/**
	 * Added by computeCost once for every pair of edges whose assigned choices are ordered against
	 * the order of the edges themselves.
	 */
	private double conflictPenalty = 10.0;
	/**
	 * Added by computeCost for each agent assigned to a preferred class beyond that preference
	 * entry's count.
	 */
	private double copyPenalty = 100.0;
	/**
	 * When true, optimizeAssignment seeds its Random2 with a fixed value, so the same input gives
	 * the same assignment on every run.
	 */
	private boolean deterministic = true;

	public boolean isDeterministic() {
		return deterministic;
	}

	public void setDeterministic(boolean deterministic) {
		this.deterministic = deterministic;
	}
	
	public double getConflictPenalty() {
		return conflictPenalty;
	}

	public void setConflictPenalty(double conflictPenalty) {
		this.conflictPenalty = conflictPenalty;
	}

	public double getCopyPenalty() {
		return copyPenalty;
	}

	public void setCopyPenalty(double copyPenalty) {
		this.copyPenalty = copyPenalty;
	}

	/**
	 * Left empty; all work happens in allocate.
	 */
	public void prepare(final GraphModel model, final BlockGraph blocks, final Analysis analysis,
						final RegisterSink sink) {
	}
	
	/**
	 * A null result makes allocate pass a null key, which turns off both preference-based paths in
	 * assignRegisters; subclasses can override this to supply costs another way.
	 */
	protected CostFunction getCostFunction(final GraphModel model) {
		return model.getProperty( Preferences2.COST_FUNCTION );
	}

	public void allocate(final GraphModel model, final BlockGraph blocks, final Analysis analysis,
						 final RegisterSink sink) {
		// Comparators
		final GraphBuilder b = GraphBuilder.createComparatorSource(model, blocks, analysis, 
				new int[model.getNodeCount()], new int[model.getNodeCount()], new byte[model.getEdgeCount()],
				new int[model.getEdgeCount()], new byte[model.getEdgeCount()], new int[model.getEdgeCount()],
				(byte) 1, (byte) 0);
		// bckCmp orders in-edges and fwdCmp orders out-edges; assignRegisters uses them both to
		// sort edges and to detect order conflicts in computeCost.
		final Comparator bckCmp = b.createComparator(true); 
		final Comparator fwdCmp = b.createComparator(false); 
		
		final CostFunction costs = getCostFunction(model);
		
		// Visit every layer
		for( int i = 0; i < blocks.getLayerCount(); ++i ) {
			// Visit every node in the layer.
			for( ListCell c = blocks.getLayer(i).getNodes().first(); c != null; c = c.next() ) {
				final Node2 n = (Node2) c.getNode();
				
				// Only nodes without pending entries are assigned.
				if( analysis.getNodeData(n).getPendingCount() != 0 ) continue;
				
				// key stays null when the model has no cost function or it holds no Preferences2
				// for this node.
				Preferences2.PreferenceKey key = null;
				if( costs != null ) {
					final Preferences2 p = (Preferences2) costs.get(n);
					key = p==null ? null : p.getKey();
				}
				
				// Out-edges are handled before in-edges; each side is assigned on its own, with no
				// cost shared between the two calls.
				assignRegisters( model, n, false, fwdCmp, analysis, key, sink );
				
				assignRegisters( model, n, true, bckCmp, analysis, key, sink );
			}
		}
	}
	
	/**
	 * Collects the edges on one side of n and chooses a route by counting the choices that pass
	 * the side's priority mask. Example: an edge with three masked choices adds 3 to choiceCount
	 * and 2 to conflictCount, and an edge with none adds nothing. Every route ends in
	 * applyAssignment with outbound set to !backward.
	 */
	private void assignRegisters( final GraphModel model,
								  final Node2 n, 
								  boolean backward, 
								  final Comparator pathCmp,
								  final Analysis analysis,
								  final Preferences2.PreferenceKey key,
								  final RegisterSink sink ) {
		// Find all the edges of the node on the given side.
		Comparator choiceCmp;
		Comparator inverseCmp;
		
		final Edge[] path;
		int choiceCount = 0;
		int conflictCount = 0;
		int mask;
		// In-edges read their first choices and out-edges their last choices. A node with no edges
		// on the side returns at once, so the later steps never see an empty path.
		if( backward ) {
			int numIn = n.getInDegree();
			if( numIn == 0 ) {
				return;
			}
			path = new Edge[numIn];
			int ti = 0;
			for( Edge e = n.getFirstInEdge(); e != null; ti++, e = e.getNextIn() ) {
				path[ti] = e;
			}
			// Choice order and edge order must agree in direction: computeCost compares choiceCmp
			// against pathCmp, so swapping one comparator without the other changes which pairs
			// count as conflicts.
			choiceCmp = new CostOrderComparatorB();
			inverseCmp = new SpillOrderComparator();
			mask = getPriorityMask(true);
		} else {
			int numOut = n.getOutDegree();
			if( numOut == 0 ) {
				return;
			}
			path = new Edge[numOut];
			int ti = 0;
			for( Edge e = n.getFirstOutEdge(); e != null; ti++, e = e.getNextOut() ) {
				path[ti] = e;
			}
			choiceCmp = new CostOrderComparatorA();
			inverseCmp = new ReverseSpillOrderComparator();
			mask = getPriorityMask(false);
		}
		// CHECK FOR CONFLICTS
		for( int i = 0; i < path.length; i++ ) {
			final EdgeFlags f = analysis.flagsOf(path[i]);
			final Collection col = backward ? f.getFirstChoices() : f.getLastChoices();
			if( col != null ) {
				int masked = 0;
				for( Iterator choiceIter = col.iterator();
						choiceIter.hasNext(); ) {
					final Choice c = (Choice) choiceIter.next();
					if( (c.getFlags() & mask) != 0 ) {
						masked++;
					}
				}
				choiceCount += masked;
				if( masked > 1 ) {
					conflictCount += masked - 1;
				}
			}
		}
		
		// This route is taken only when no edge has a masked choice and a key exists. Each edge
		// gets its preference entry's choice, then both arrays are sorted, so the i-th choice in
		// inverseCmp order goes to the i-th edge in pathCmp order.
		if( choiceCount==0 && key != null ) {
			// Without any choices for this node, use the preferred choices
			// in the order of the edges.
			final Choice[] choices = new Choice[path.length];
			// CREATE ALL CHOICES
			for( int i = 0; i < path.length; i++ ) {
				final PreferenceEntry pf = key.getEntry( path[i], !backward, mask );
				choices[i] = pf.getChoice();
			}
			
			Arrays.sort( choices, inverseCmp );
			Arrays.sort( path, pathCmp );
			for( int i = 0; i < path.length; i++ ) {
				applyAssignment( model, path[i], choices[i], !backward, sink );
			}
		} else
		// CHECK FOR ABSENCE OF A CONFLICT
		if( conflictCount == 0 && choiceCount == path.length ) {
			// There is no conflicting demand: every edge has exactly one choice.
			for( int i = 0; i < path.length; i++ ) {
				// Here each edge has exactly one masked choice, because conflictCount is zero and
				// the counts sum to the edge count.
				final Edge e = path[i];
				final EdgeFlags f = analysis.flagsOf(e);
				final Collection col = backward ? f.getFirstChoices() : f.getLastChoices();
				if( col != null ) {
					for( Iterator choiceIter = col.iterator(); 
							choiceIter.hasNext(); ) {
						final Choice c = (Choice) choiceIter.next();
						// The break stops at the first masked choice, which on this route is the
						// only one.
						if( (c.getFlags() & mask) != 0 ) {
							applyAssignment( model, e, c, !backward, sink );
							break;
						}
					}
				}
			}
		} else {
			// Build a cost graph with one node per choice class and one node
			// per edge to be assigned.
			final Graph g = new Graph();
			// A class node maps either to a PreferenceEntry or to a bare Choice; computeCost and
			// applyAssignments test for PreferenceEntry to tell the two apart.
			final NodeIntMap classMap = g.createNodeIntMap();
			final EdgeMap costMap = g.createEdgeMap();
			final Node2[] agentNode = new Node2[path.length];
			final Edge[] assignEdge = new Edge[path.length];
			
			// Keyed by Choice, so edges offering equal choices (under Choice's equals and
			// hashCode) share one class node and are counted together in spaceMap.
			final Map classNode = new HashMap();
			final List preferEntry = new ArrayList();
			final List classNodeList = new ArrayList();
			
			// Create class nodes for the preferred choices.
			if( key != null ) {
				// Preferred classes are created first. A masked choice equal to a preferred one
				// later reuses this node, so its classMap entry stays a PreferenceEntry and copy
				// cost applies to it.
				for( int i = 0; i < path.length; i++ ) {
					final PreferenceEntry pf = key.getEntry( path[i], !backward, mask );
					final Choice c = pf.getChoice();
					Node2 result = (Node2) classNode.get( c );
					if( result == null ) {
						result = g.createNode();
						classNode.put( c, result );
						classMap.set( result, pf );
						classNodeList.add( result );
						preferEntry.add( pf );
					}
				}
			}
						
			for( int i = 0; i < path.length; i++ ) {
				final EdgeFlags f = analysis.flagsOf(path[i]);
				final Collection col = backward ? f.getFirstChoices() : f.getLastChoices();
				boolean fnd = false;
				if( col != null && col.size() > 0 ) {
					for( Iterator choiceIter = col.iterator(); 
							choiceIter.hasNext(); ) {
						final Choice c = (Choice) choiceIter.next();
						if( (c.getFlags() & mask) != 0 ) {
							fnd = true;
							// Group the available locations.
							if( classNode.get(c) == null ) {
								// Create a new class.
								Node2 result = g.createNode();
								classNode.put( c, result );
								classMap.set( result, c );
								classNodeList.add( result );
							}
						}
					}
				}
				// An edge with no masked choice and no preferences gets its own class node built
				// by Choice.fromMask(255), with a zero-cost self-loop stored in assignEdge[i] so
				// that the agent loop below can find and move it.
				if( !fnd && preferEntry.isEmpty() ) {
					// The simplest assignment: all choices are crammed into
					// a flag of 0xFF.
					final Node2 result = g.createNode();
					final Choice allChoices = Choice.fromMask(255);
					classNode.put( allChoices, result );
					classMap.set( result, allChoices );
					classNodeList.add( result );
					final Edge s = g.createEdge(result,result);
					costMap.set(s,0);
					assignEdge[i] = s;
				}
			}
						
			// Taken before any agent node exists, so only class nodes are checked for copy cost.
			final Node2[] classNodes = new Node2[classNodeList.size()];
			classNodeList.toArray(classNodes);
			
			// Indexed by class node; sized before the agents are created, so only class indexes
			// fit in it.
			final int[] spaceMap = new int[g.getNodeCount()];
			// Sum of each agent's cheapest edge cost; the annealing loops stop early once the cost
			// is no longer above it.
			double minCost = 0;
			
			final Edge[][] edgesOfAgent = new Edge[path.length][];
			for( int i = 0; i < path.length; i++ ) {
				final Edge e = path[i];
				final Node2 agent = g.createNode();
				agentNode[i] = agent;
				
				double minEdge = Double.MAX_VALUE;
				
				final EdgeFlags f = analysis.flagsOf(e);
				final Collection col = backward ? f.getFirstChoices() : f.getLastChoices();
				boolean fnd = false;
				if( col != null && col.size() > 0 ) {
					for( Iterator choiceIter = col.iterator(); 
							choiceIter.hasNext(); ) {
						final Choice c = (Choice) choiceIter.next();
						if( (c.getFlags() & mask) != 0 ) {
							fnd = true;
							
							final Node2 result = (Node2) 
								classNode.get( c );
							
							// Edge from the assignment class to the agent.
							final Edge s = g.createEdge(result,agent);
							final double val = c.getCost();
							costMap.set( s, val );
							// The initial assignment is the cheapest edge, and a tie keeps the
							// earlier edge. Example: costs 3 then 1 first give class A a count of
							// 1, then move it to class B, leaving A at 0 and B at 1.
							if( val < minEdge ) {
								if( assignEdge[i] != null ) {
									spaceMap[assignEdge[i].getSource().getIndex()]--;
								}
								assignEdge[i] = s;
								minEdge = val;
								spaceMap[result.getIndex()]++;
							}
						}
					}
				}
				// Agents with no masked choice either take over the lone self-loop node or get an
				// edge to every preferred class.
				if( !fnd ) {
					if( preferEntry.isEmpty() ) {
						// Move the self-loop of the shared node to the agent
						// and attach the agent along side it.
						final Node2 first = assignEdge[i].getSource();
						g.reconnect( assignEdge[i], first, agent );
						
						final Edge s = g.createEdge( first, agent );
						final double val = 0; // cost of "inactive"
						costMap.set( s, val );
						minEdge = val;
						// The count of this class is set to one rather than incremented.
						spaceMap[first.getIndex()]=1;
						
					} else {
						for( int z = 0; z < preferEntry.size(); z++ ) {
							final PreferenceEntry pf = (PreferenceEntry) preferEntry.get(z);
							final Node2 result = (Node2) classNode.get( pf.getChoice() );
							
							// Edge from the assignment class to the agent.
							final Edge s = g.createEdge(result,agent);
							final double val = pf.getChoice().getCost();
							costMap.set( s, val );
							if( val < minEdge ) {
								if( assignEdge[i] != null ) {
									spaceMap[assignEdge[i].getSource().getIndex()]--;
								}
								assignEdge[i] = s;
								minEdge = val;
								spaceMap[result.getIndex()]++;
							}
						}
					}
				}
				
				// Snapshot of every edge into the agent, taken after all of its edges exist;
				// perturb picks among these candidates.
				edgesOfAgent[i] = new Edge[agent.getInDegree()];
				{
					int ii=0;
					for( Edge ee = agent.getFirstInEdge(); 
							ii < edgesOfAgent[i].length; 
							ee = ee.getNextIn(), ii++ ) {
							edgesOfAgent[i][ii] = ee;
					}
				}
				
				minCost += minEdge;
			}
			
			// optimizeAssignment changes assignEdge and spaceMap in place, and applyAssignments
			// reads the final assignEdge.
			optimizeAssignment( agentNode, classNodes, path, assignEdge, 
					costMap, classMap, 
					spaceMap, choiceCmp, pathCmp, 
					backward, n,
					minCost, g, edgesOfAgent );

			
			applyAssignments( path, assignEdge, classMap, model, backward, sink );
		}
	}
	
	/**
	 * Returns the flags of the choices considered for in- or out-edges
	 * in the current mode.
	 */
	private int getPriorityMask( boolean in ) {
		// Only modes 1 to 3 have their own masks; any other mode, including the initial 0, takes
		// the default branch.
		int mask = 0;
		if( in ) {
			switch( mode ) {
			case 1:
					mask = 235;
				break;
			case 2:
					mask = 238;
				break;
			case 3:
					mask = 231;
				break;
			default:
				    mask = 237;
			}
		} else {
			switch( mode ) {
			case 1:
					mask = 215;
				break;
			case 2:
					mask = 221;
				break;
			case 3:
					mask = 219;
				break;
			default:	
		            mask = 222;
			}
		}
		return mask;
	}

	/**
	 * Simulated annealing over assignEdge. There are 20 rounds of up to 20 times the edge count
	 * trials each; the temperature starts at the edge count and shrinks by 0.85 per round.
	 * Example: with 10 edges, each round runs up to 200 trials, and the temperature goes 10, 8.5,
	 * 7.225. On return, assignEdge and spaceMap hold the best state seen.
	 */
	private void optimizeAssignment( final Node2[] agentNode, 
			final Node2[] classNode, 
			final Edge[] path, 
			final Edge[] assignEdge, 
			final EdgeMap costMap, 
			final NodeIntMap classMap, 
			final int[] spaceMap, 
			final Comparator choiceCmp, 
			final Comparator pathCmp, 
			final boolean backward, 
			final Node2 n, 
			double minCost, 
			final Graph g, 
			final Edge[][] edgesOfAgent ) {
		
		final int Iterations = 20;
		final int Tests = 20;
		double Temperature = (double)g.getEdgeCount();
		final double CoolingRate = 0.85;
		double cost;

		// Measure the quality of the given choices.
		// 1. Each location set is a cost.
		// 2. Non-conflicting assignments of registers.
		
		cost = computeCost(agentNode, classNode, path, assignEdge, costMap, classMap, spaceMap, choiceCmp, pathCmp);
		
		double bestCost = cost; 
		
		int[] bestSpaceMap = new int[ spaceMap.length ];
		System.arraycopy( spaceMap, 0, bestSpaceMap, 0, spaceMap.length );
		
		Edge[] bestAssignEdge = new Edge[ assignEdge.length ];
		System.arraycopy( assignEdge, 0, bestAssignEdge, 0, assignEdge.length );
		
		// Simulated annealing.
		double previousCost;
		
		int[] testSpaceMap = new int[ spaceMap.length ];
		Edge[] testAssignEdge = new Edge[ assignEdge.length ];
		
		Random2 random;
		if( deterministic ) {
		    random = new Random2( 4242L );
		} else {
			random = new Random2();
		}
		
		for(int i = 0; i < Iterations && cost > minCost; i++)  {
			for(int j = Tests*g.getEdgeCount(); j > 0 && cost > minCost; j--)   {
				previousCost = cost;
				// The state before the perturbation is saved so that a rejected move can be undone
				// exactly.
				System.arraycopy( spaceMap, 0, testSpaceMap, 0, spaceMap.length );
				System.arraycopy( assignEdge, 0, testAssignEdge, 0, assignEdge.length );
				
				if( perturb( agentNode, assignEdge, edgesOfAgent, spaceMap, random ) ) {
			
					cost = computeCost(agentNode, classNode, path, assignEdge, costMap, classMap, spaceMap, choiceCmp, pathCmp);
				
					// ANNEALING:
					final double difference = cost - previousCost;
					
					if( difference > 0 )   {
						// A worse move is rejected with probability 1 - exp(-difference /
						// Temperature), so it is kept with exp(-difference / Temperature); a move
						// that is equal or better is always kept. Example: a difference of 10 at
						// temperature 10 is kept about 37% of the time.
						final double probability = 1 - Math.exp(-difference / Temperature);
						
						if( random.nextDouble() < probability ) {
							// Reject the change
							System.arraycopy( testSpaceMap, 0, spaceMap, 0, testSpaceMap.length );
							System.arraycopy( testAssignEdge, 0, assignEdge, 0, testAssignEdge.length );
							cost = previousCost;
						}
					}
					
					// The best state is tracked apart from the current state, because accepted
					// worse moves can leave the current state above it.
					if( cost < bestCost ) {
						bestCost = cost;
						System.arraycopy( spaceMap, 0, bestSpaceMap, 0, spaceMap.length );
						System.arraycopy( assignEdge, 0, bestAssignEdge, 0, assignEdge.length );
					}
				}

			}
			Temperature *= CoolingRate;
		}

		// Restores the best state if the walk ended above it.
		if( cost > bestCost ) {
			System.arraycopy( bestSpaceMap, 0, spaceMap, 0, bestSpaceMap.length );
			System.arraycopy( bestAssignEdge, 0, assignEdge, 0, bestAssignEdge.length );
		}
	}

	/**
	 * Finds each edge's class through the source of its assigned edge, unwraps a PreferenceEntry
	 * to its Choice, and applies the result.
	 */
	private void applyAssignments( final Edge[] path, 
								   final Edge[] assignEdge, 
								   final NodeIntMap classMap, 
								   final GraphModel model, 
								   final boolean backward,
								   final RegisterSink sink ) {
		for( int i = 0; i < path.length; i++ ) {
			final Edge e = path[i];
			Object asno = classMap.get( assignEdge[i].getSource() );
			final Choice c;
			if( asno instanceof PreferenceEntry ) {
				final PreferenceEntry pf = (PreferenceEntry) asno;
				c = pf.getChoice();
			} else {
				c = (Choice) asno;
			}
			applyAssignment( model, e, c, !backward, sink );
		}
	}

	/**
	 * Records a bend for the edge with the sink. For a choice with a location, a false outbound
	 * sets the edge's start offset and a true one its end offset, from the coordinates for the
	 * current mode.
	 */
	private void applyAssignment( final GraphModel model,
			  					  final Edge e, 
			  					  final Choice c,
			  					  final boolean outbound,
			  					  final RegisterSink sink ) {
		sink.record(e, outbound, makeLocation( c, outbound ) );
		
		if( c.hasLocation() ) {
			if( !outbound ) {
				model.setEdgeStartOffset( e, 
						new Point3(c.getX(mode), c.getY(mode)) );
			} else {
				model.setEdgeEndOffset( e, 
						new Point3(c.getX(mode), c.getY(mode)) );
			}
		}
	}

	/**
	 * Classifies the choice with the same side arguments the matching comparator uses, then maps
	 * ranks 1, 2 and 3 to their own BendFactory codes; rank 0 falls through to the last code.
	 */
	private BendFactory makeLocation( final Choice c, final boolean out ) {
		int category;
		if( out ) {
			category = classifyChoice(1,2,1,8,4,2,c);
		} else {
			category = classifyChoice(1,1,2,8,4,1,c);
		}
		switch( category ) {
		case 1: return BendFactory.create((byte) 4,c.hasLocation());
		case 2: return BendFactory.create((byte) 2,c.hasLocation());
		case 3: return BendFactory.create((byte) 8,c.hasLocation());
		}
		return BendFactory.create((byte) 1,c.hasLocation());
	}

	/**
	 * Make a series of changes to the operating solution.
	 * @param agentNode all agents
	 * @param assignEdge the edge that is attached to the agent for currently selected choice
	 * @param edgesOfAgent the candidate edges of each agent
	 * @param spaceMap the number of agents assigned to each class node
	 * @param random the source of the random changes
	 * @return whether any assignment was changed
	 */
	private boolean perturb(  final Node2[] agentNode,
							  final Edge[] assignEdge,
							  final Edge[][] edgesOfAgent,
							  final int[] spaceMap,
							  final Random2 random ) {
		// Each agent with more than one candidate draws one at random; a draw of the current edge
		// leaves it unchanged. spaceMap is moved from the old class to the new one so the counts
		// match assignEdge.
		boolean changed = false;
		for( int i = 0; i < agentNode.length; i++) {
			final Edge[] otherEdges = edgesOfAgent[i];
			if( otherEdges.length > 1 ) {
		        final int ofs = random.nextInt( otherEdges.length );
		        final Edge newEdge = otherEdges[ofs];
		        final Edge oldEdge = assignEdge[i];
				if( oldEdge != newEdge ) {
					changed = true;
					spaceMap[ oldEdge.getSource().getIndex() ]--;
					assignEdge[i] = newEdge;
					spaceMap[ newEdge.getSource().getIndex() ]++;
				}
			}
		}
		return changed;
	}
	
	/**
	 * Sums the cost of each assigned edge, conflictPenalty for every pair whose choice order is
	 * inverted against the edge order, and copyPenalty for the excess on preferred classes.
	 * Example: edges with e before e2 whose choices have c1 after c2 add one conflict, 10 by
	 * default; a preferred class with count 1 holding 3 agents adds 2 times 100. The pair loop
	 * makes each call quadratic in the edge count.
	 */
	private double computeCost( final Node2 agentNode[],
								final Node2 classNode[],
								final Edge[] path,
								final Edge[] assignEdge,
								final EdgeMap costMap,
								final NodeIntMap classMap,
								final int[] spaceMap,
								final Comparator choiceCmp,
								final Comparator pathCmp ) {

		// Measure the quality of the given choices.
		// 1. Each location set is a cost.
		// 2. Non-conflicting assignments of registers.
		double cost = 0;
		
		final double conPenalty = conflictPenalty;
		final double cpyPenalty = copyPenalty;
		
		for( int i = 0; i < path.length; i++ ) {
			final Edge e = path[i];
			Edge aa = assignEdge[i];
			cost += costMap.getValue( aa );
			Object asno = classMap.get( aa.getSource() );
			final Choice c1;
			if( asno instanceof PreferenceEntry ) {
				final PreferenceEntry pf = (PreferenceEntry) asno;
				c1 = pf.getChoice();
			} else {
				c1 = (Choice) asno;
			}

			int a=0;
			for( int j = i+1; j < path.length; j++ ) {
				Object asno2 = classMap.get( assignEdge[j].getSource() );
				final Choice c2;
				if( asno2 instanceof PreferenceEntry ) {
					final PreferenceEntry pf = (PreferenceEntry) asno2;
					c2 = pf.getChoice();
				} else {
					c2 = (Choice) asno2;
				}
				
				final Edge e2 = path[j];
				
				// SAME ORDER -> NO CONFLICT.
				final int co1 = choiceCmp.compare( c1, c2 );
				// Choices that compare equal never conflict, whatever the order of their edges.
				boolean conflicts;
				if( co1 < 0 ) {
					conflicts = pathCmp.compare( e, e2 ) > 0;
				} else if( co1 > 0 ) {
					conflicts = pathCmp.compare( e, e2 ) < 0;
				} else {
					conflicts = false;
				}
				if( conflicts ) {
					a++;
				}
			}
			cost += conPenalty * a;
		}
		
		// Only classes holding a PreferenceEntry add copy cost; plain choice classes may be shared
		// freely.
		for( int i = 0; i < classNode.length; i++ ) {
			Object asno = classMap.get( classNode[i] );
			if( asno instanceof PreferenceEntry ) {
				final PreferenceEntry e = (PreferenceEntry) asno;
				// How much copying.
				
				int a = spaceMap[ classNode[i].getIndex() ] - e.getCount();
				if( a > 0 ) {
					cost += a * cpyPenalty;
				}
			}
		}
		
		return cost;
	}

    /**
     * Returns the side index (0..3) of the choice's category, relative to the
     * side index of the given left value.
     */
    final int classifyChoice( int left, int center1, int center2, int 
    		top, int right, int bottom, 
    		Choice c ) {
        // The choice's category is first replaced by one of the arguments for the listed
        // categories, then turned into a rank with 1 as 0, 4 as 1, 2 as 2 and 8 as 3; any other
        // value ranks 0. left is ranked the same way, and the result is (rank - leftRank) mod 4.
        // Example: left 2 gives a left rank of 2, a choice of rank 1 becomes 5, and the result is
        // 3.
        int val=0;
        int st;
        
        st = c.getCategory(mode);
        switch( st ) {
        case 16: st = center1; break;
        case 32: st = center2; break;
        case 64: st = right; break;
        case 128: st = top; break;
        case 255: st = bottom; break;
        }
            
        switch( st ) {
        case 1:
        	val=0;
        	break;
        case 4: 
        	val=1;
        	break;
        case 8:
        	val=3;
        	break;
        case 2:
        	val=2;
        	break;
        }

        int valc=0;
        st = left;
        switch( st ) {
        case 16: st = center1; break;
        case 32: st = center2; break;
        case 64: st = right; break;
        case 128: st = top; break;
        case 255: st = bottom; break;
        }
        switch( st ) {
        case 1:
        	valc=0;
        	break;
        case 4: 
        	valc=1;
        	break;
        case 8:
        	valc=3;
        	break;
        case 2:
        	valc=2;
        	break;
        }
        
        if( val < valc ) {
        	val += 4;
        }
        
        val -= valc;
        
		return val;
    }

	/**
	 * choiceCmp for in-edges, with the same side arguments as SpillOrderComparator. The side rank
	 * decides only when the flags differ; otherwise two located choices are ordered by position,
	 * with the axis and direction set by the rank. Choices without a location compare as equal.
	 */
	final class CostOrderComparatorB implements Comparator {
        /**
         * Orders choices by side when their flags differ, then by position.
         */
    	public int compare( Object a, Object b ) {
    		Choice ch1, ch2;
    		
   			// Only the same object gives 0 here; equal but distinct choices go through the full
   			// comparison.
   			if( (ch1=(Choice) a) == (ch2=(Choice) b) ) return 0;
    		int k = 0;
    		
    		final int c1 = classifyChoice(2,1,2,8,4,1,ch1);
    		final int c2 = classifyChoice(2,1,2,8,4,1,ch2);
    		
    		if( ch1.getFlags() != ch2.getFlags() ) {
    			k = c1-c2;
    		}
    			
    		if( k != 0 ) {
    		} else {
    			if( ch1.hasLocation() ) {
        			if( ch2.hasLocation() ) {
						double d;
	    				switch( c1 ) {
						case 3: d = ch1.getSecondaryValue() - 
							ch2.getSecondaryValue();
						break;
	    				case 1: d = ch2.getSecondaryValue() - 
							ch1.getSecondaryValue();
						break;
	    				case 0: d = ch2.getPrimaryValue() - 
							ch1.getPrimaryValue();
				    	break;
						default:
						d = ch1.getPrimaryValue() - 
							ch2.getPrimaryValue();
						break;
	    				}
	    				if( d > 0 ) k = 1;
	    				else if( d < 0 ) k = -1;
        			}
    			}
    		}
    		
    		return k;
    	}
	}
	
	/**
	 * choiceCmp for out-edges; it matches CostOrderComparatorB except for the side arguments,
	 * which are the same ones makeLocation uses for outbound choices.
	 */
	final class CostOrderComparatorA implements Comparator {
        /**
         * Orders choices by side when their flags differ, then by position.
         */
    	public int compare( Object a, Object b ) {
    		Choice ch1, ch2;
    		
   			if( (ch1=(Choice) a) == (ch2=(Choice) b) ) return 0;
    		int k = 0;
    		
    		final int c1 = classifyChoice(1,2,1,8,4,2,ch1);
    		final int c2 = classifyChoice(1,2,1,8,4,2,ch2);
    		
    		if( ch1.getFlags() != ch2.getFlags() ) {
    			k = c1-c2;
    		}
    			
    		if( k != 0 ) {
    		} else {
    			if( ch1.hasLocation() ) {
        			if( ch2.hasLocation() ) {
						double d;
	    				switch( c1 ) {
						case 3: d = ch1.getSecondaryValue() - 
							ch2.getSecondaryValue();
						break;
	    				case 1: d = ch2.getSecondaryValue() - 
							ch1.getSecondaryValue();
						break;
	    				case 0: d = ch2.getPrimaryValue() - 
							ch1.getPrimaryValue();
				    	break;
						default:
						d = ch1.getPrimaryValue() - 
							ch2.getPrimaryValue();
						break;
	    				}
	    				if( d > 0 ) k = 1;
	    				else if( d < 0 ) k = -1;
        			}
    			}
    		}
    		
    		return k;
    	}
	}
	
    /**
     * Sorts preferred choices for in-edges. Choices with equal flags compare as equal; otherwise
     * the side rank decides, and within one rank located choices come before unlocated ones and
     * two located choices are ordered by position.
     */
    final class SpillOrderComparator implements Comparator {
        /** Orders choices with different flags by side, then by position;
         * choices with a location come first.
         */
        public int compare( Object a, Object b ) {
   			Choice ch1, ch2;
   			if( (ch1=(Choice) a) == (ch2=(Choice) b) ) return 0;
    		int k = 0;
    		if( ch1.getFlags() != ch2.getFlags() ) {
        		final int c1 = classifyChoice(2,1,2,8,4,1,ch1);
        		final int c2 = classifyChoice(2,1,2,8,4,1,ch2);
        		if( c1 == c2 ) {
	    			if( ch1.hasLocation() && ch2.hasLocation() ) {
						double d;
	    				switch( c1 ) {
						case 3: d = ch1.getSecondaryValue() - 
							ch2.getSecondaryValue();
						break;
	    				case 1: d = ch2.getSecondaryValue() - 
							ch1.getSecondaryValue();
						break;
	    				case 0: d = ch2.getPrimaryValue() - 
							ch1.getPrimaryValue();
				    	break;
						default:
						d = ch1.getPrimaryValue() - 
							ch2.getPrimaryValue();
						break;
	    				}
	    				if( d > 0 ) k = 1;
	    				else if( d < 0 ) k = -1;
	        			} else {
	        				if( ch1.hasLocation() ) k = -1;
	        				if( ch2.hasLocation() ) k = 1;
	        			}
        		} else {
        			// Use index rank directly as cost.
        			k = c1-c2;
        		}
    		}
    		
    		return k;
    	}
    }

    /**
     * Sorts preferred choices for out-edges. It ignores the flags, orders by descending side rank
     * and reverses the position order of the other comparators, while still putting located
     * choices first.
     */
    final class ReverseSpillOrderComparator implements Comparator {
        /** Orders choices by side in reverse, then by position in reverse;
         * choices with a location come first.
         */
        public int compare( Object a, Object b ) {
   			Choice ch1, ch2;
   			if( (ch1=(Choice) a) == (ch2=(Choice) b) ) return 0;
    		int k = 0;
    		
    		final int c1 = classifyChoice(1,2,1,8,4,2,ch1);
    		final int c2 = classifyChoice(1,2,1,8,4,2,ch2);
    		
    		if( c1 == c2 ) {
    			if( ch1.hasLocation() && ch2.hasLocation() ) {
					double d;
					switch( c1 ) {
					case 3: d = ch2.getSecondaryValue() - 
						ch1.getSecondaryValue();
					break;
					case 1: d = ch1.getSecondaryValue() - 
						ch2.getSecondaryValue();
					break;
					case 0: d = ch1.getPrimaryValue() - 
						ch2.getPrimaryValue();
			    	break;
					default:
					d = ch2.getPrimaryValue() - 
						ch1.getPrimaryValue();
					break;
					}
					if( d > 0 ) k = -1;
					else if( d < 0 ) k = 1;
        			} else {
        				if( ch1.hasLocation() ) k = -1;
        				if( ch2.hasLocation() ) k = 1;
        			}
    		} else {
    			k = c2-c1;
    		}
    		
    		return k;
    	}
    }
    
    /**
     * Read by getPriorityMask, classifyChoice and applyAssignment, so changing it between calls
     * changes the masks, the ranks and the offsets together.
     */
    private byte mode = 0;

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}
}
