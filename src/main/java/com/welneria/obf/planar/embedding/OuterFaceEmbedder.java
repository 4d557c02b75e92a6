/*
 * Builds a layered network of new nodes from the faces of a planar graph and joins the faces that
 * lie beside each original edge. First every node of the planar graph gets a layer. Each inner
 * face then gets one new node per layer it spans, and the outer face is split into a left and a
 * right chain. The nodes of a face are chained at zero cost, and the faces on both sides of each
 * planar edge are joined once for every layer that edge spans. layoutFace runs the whole build and
 * must run before getFaceLevel or any face vector is read. Weights, labels and mirror edges are
 * keyed by the embedder's own graph, while ranks, face vectors and face levels are keyed by the
 * planar graph and its faces.
 */
package com.welneria.obf.planar.embedding;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.layout.planar.Core;
import com.welneria.obf.graph.layout.planar.Face;
import com.welneria.obf.graph.layout.planar.NodeCursor;
import com.welneria.obf.graph.layout.planar.NodeMap;
import com.welneria.obf.graph.util.UnitWeights;

import java.util.Vector;

public class OuterFaceEmbedder extends Core {
  /**
   * Weight of a crossing edge whose planar edge is flagged in fixedEdges, compared with 10.0 for
   * ordinary edges and 1.0 for preferred ones.
   */
  public static final double HEAVY_COST = 100.0;
  
  /**
   * Layer of each node of the planar graph, filled by assignLayers.
   */
  private NodeIntMap nodeRanks;
  private Core planarInfo;
  private Graph graph;
  private EdgeMap edgeWeights;
  /**
   * For each inner face, a Vector of embedder nodes where index k holds the node for layer
   * faceLevel + k; the outer face has no entry.
   */
  private NodeMap faceVectors;
  /**
   * Lowest layer reached by each face, created anew on every layoutFace call.
   */
  private NodeMap faceLevel;
  private NodeMap faceNodes;
  /**
   * Maps each crossing edge created in layoutFace to the planar-graph edge it crosses.
   */
  private EdgeMap mirrorEdges;
  /**
   * Two chains that stand in for the outer face, one node per layer it spans.
   */
  private Vector leftOuterFace;
  private Vector rightOuterFace;
  /**
   * Inner face nodes are labelled with their layer number, outer chain nodes with strings such as
   * LO3 or RO3.
   */
  private final NodeIntMap nodeLabels;
  private EdgeDirections edgeDirection;
  private EdgeMap fixedEdges = null;
  private EdgeMap preferredEdges = null;
  
  
  /**
   * Highest layer returned by the last assignLayers call made in layoutFace.
   */
  protected int layerCount = 0;
  
  // ==========================================================

  
  public OuterFaceEmbedder(Core pInfo, EdgeDirections eDirections) {
    // Nodes and edges created later go into getGraph(), kept apart from the planar graph read
    // through planarInfo.
    super(new Graph());
    planarInfo = pInfo;
    graph = planarInfo.getGraph();
    edgeDirection = eDirections;

    nodeRanks = graph.createNodeMap();

    // initialize other data structures
    leftOuterFace = new Vector();
    rightOuterFace = new Vector();
    nodeLabels = getGraph().createNodeMap();
    edgeWeights = getGraph().createEdgeMap();
    faceVectors = planarInfo.createFaceMap();
    faceNodes = planarInfo.createFaceMap();
    mirrorEdges = getGraph().createEdgeMap();
  }

  public void setFixedEdges(EdgeMap fedges) {
    fixedEdges = fedges;
  }

  public void setPreferredEdges(EdgeMap pedges) {
    preferredEdges = pedges;
  }

  /**
   * Expects stEdge not to be in arcs yet: it is added for the layering and removed at the end, so
   * the caller's list ends with the same content.
   */
  public void layoutFace(Edge stEdge, ArcList arcs) {
    Graph net = getGraph();

    // the st-edge is treated like the other arcs while layering
    arcs.add(stEdge);
    // Arcs count as edges only while assignLayers runs; the next loop converts them back.
    EdgeCursor ec = arcs.edgeCursor();
    // turn each arc into an edge, they are turned back after the layering
    while(ec.ok()) {
      graph.arcToEdge(ec.edge());
      ec.next();
    }

    // assign layers
    layerCount = assignLayers(nodeRanks);

    // turn edges back into arcs
    ec = arcs.edgeCursor();
    while(ec.ok()) {
      graph.edgeToArc(ec.edge());
      ec.next();
    }
    
    // process all faces
    faceLevel = planarInfo.createFaceMap();
    for (NodeCursor nc = planarInfo.faces(); nc.ok(); nc.next()) {
      Face face = nc.face();
      // lowest and highest layer touched by the face
      int level = Integer.MAX_VALUE;
      // level starts at MAX_VALUE so the first source rank always replaces it; maxLay starts at 0
      // because assigned ranks are never negative.
      int maxLay = 0;
      for (EdgeCursor ec2 = face.edges(); ec2.ok(); ec2.next()) {
        Edge fe = ec2.edge();        
        Node2 leftEnd = fe.source();
        Node2 rightEnd = fe.target();
        // The lowest layer comes from edge sources and the highest from targets. Edges 1→2, 2→4
        // and 1→4 give level 1 and maxLay 4, so the face gets three nodes for layers 1, 2 and 3,
        // and a face whose level equals maxLay gets none.
        level = Math.min(level, getNodeRank(leftEnd));
        maxLay = Math.max(maxLay, getNodeRank(rightEnd));
      }
      
      // remember the lowest layer of a face
      faceLevel.setInt(face, level);
      
      // create a vector for each regular face, 
      // two vectors for the two outer faces      
      if (face == planarInfo.outerFace()) {
        // The outer face gets two chains with matching layers instead of one vector, and no face
        // vector is stored for it; getVectorForEdge relies on that missing entry to detect the
        // outer face.
        for (int i = 0; i < maxLay - level; i++) {
          // create left outer face nodes
          Node2 leftOuterFaceNode = net.createNode();
          leftOuterFace.addElement(leftOuterFaceNode);
          nodeLabels.set(leftOuterFaceNode, "LO" + (level + i));
          
          // create right outer face nodes
          Node2 rightOuterFaceNode = net.createNode();
          rightOuterFace.addElement(rightOuterFaceNode);
          nodeLabels.set(rightOuterFaceNode, "RO" + (level + i));
        }
      } else {
        // create a vector for each regular face
        Vector v = new Vector(maxLay - level);
        for (int i = 0; i < maxLay - level; i++) {
          // create node for level graph
          Node2 node = net.createNode();
          
          // label the node with its layer
          nodeLabels.setInt(node, level + i);
          
          // put to face vector
          v.addElement(node);
        }
        setFaceVector(face, v);
      }
    }
    // connect the nodes of each inner face by zero-cost edges
    for (NodeCursor nc = planarInfo.faces(); nc.ok(); nc.next()) {
      Face face = nc.face();
      
      if (face.equals(planarInfo.outerFace())) {
        continue;
      }
      Vector v = getFaceVector(face);
      // Chains the layer nodes of a face from bottom to top at zero cost, so moving between layers
      // inside one face costs nothing.
      for (int i = 1; i < v.size(); i++) {
        Node2 u = (Node2) v.elementAt(i - 1);
        Node2 w = (Node2) v.elementAt(i);
        Edge e = net.createEdge(u, w);
        setWeight(e, 0.0);
      }
    }

    // connect the nodes of the left and of the right outer face by zero-cost edges
    for (int i = 1; i < leftOuterFace.size(); i++) {
      Node2 u = (Node2) leftOuterFace.elementAt(i - 1);
      Node2 w = (Node2) leftOuterFace.elementAt(i);
      Edge e = net.createEdge(u, w);
      setWeight(e, 0.0);
    }
    for (int i = 1; i < rightOuterFace.size(); i++) {
      Node2 u = (Node2) rightOuterFace.elementAt(i - 1);
      Node2 w = (Node2) rightOuterFace.elementAt(i);
      Edge e = net.createEdge(u, w);
      setWeight(e, 0.0);
    }

    // for all edges in the original graph, the face nodes on both sides of the edge
    // are connected on every layer the edge spans
    EdgeCursor it = graph.edges();
    while (it.ok()) {
      Edge e = it.edge();

      Edge e2 = planarInfo.reverseEdge(it.edge());
      Face lFace = planarInfo.faceOf(e);
      Face rFace = planarInfo.faceOf(e2);

      // On the outer face, getVectorForEdge picks the left or the right chain by the edge's
      // direction.
      Vector lFaceVector = getVectorForEdge(e);
      Vector rFaceVector = getVectorForEdge(e2);

      if (lFaceVector == null) {
        lFaceVector = leftOuterFace;
      }
      if (rFaceVector == null) {
        rFaceVector = rightOuterFace;
      }

      int leftLevel = faceLevel.getInt(lFace);
      int rightLevel = faceLevel.getInt(rFace);
      int minLayer = Math.min(nodeRanks.getInt(e.source()), nodeRanks.getInt(e.target()));
      int maxLayer = Math.max(nodeRanks.getInt(e.source()), nodeRanks.getInt(e.target()));

      // Adds one crossing edge per layer in [minLayer, maxLayer), offsetting each index by the
      // face's lowest layer. With end ranks 1 and 3, left level 0 and right level 1, left nodes 1
      // and 2 are joined to right nodes 0 and 1.
      for (int i = minLayer; i < maxLayer; i++ ) {
        int leftIndex = i - leftLevel;
        int rightIndex = i - rightLevel;
        Node2 lChild = (Node2) lFaceVector.elementAt(leftIndex);
        Node2 rChild = (Node2) rFaceVector.elementAt(rightIndex);

        Edge newEdge = net.createEdge(lChild, rChild);
        // Preferred takes precedence over fixed: a preferred edge gets 1.0 even if it is also
        // fixed, an edge fixed in either direction gets HEAVY_COST, and every other edge gets
        // 10.0.
        if (preferredEdges != null && preferredEdges.getBool(e)) {
          setWeight(newEdge, 1.0);
        } else {
          if (fixedEdges != null && (fixedEdges.getBool(e) || fixedEdges.getBool(e2))) {
            setWeight(newEdge, HEAVY_COST);
          } else {
            setWeight(newEdge, 10.0);
          }
        }
        setMirrorEdge(newEdge, e);
      }
      it.next();
    }

    planarInfo.rebuildFaces();
    
    // remove the st-edge from the arcs again
    arcs.remove(stEdge);
  }

  protected void setFaceNode(Face face, Node2 node) {
    faceNodes.set(face, node);
  }

  protected Node2 getFaceNode(Face face) {
    return (Node2)faceNodes.get(face);
  }

  protected Edge getMirrorEdge(Edge e) {
    return (Edge) mirrorEdges.get(e);
  }

  protected void setMirrorEdge(Edge e, Edge e2) {
    mirrorEdges.set(e, e2);
  }

  /**
   * Overwrites every edge of the embedder's graph, including the zero-cost chain edges.
   */
  public void setAllWeights(double value) {
    for (EdgeCursor it = getGraph().edges(); it.ok(); it.next()) {
      Edge e = it.edge();
      edgeWeights.setDouble(e, value);
    }
  }

  protected EdgeMap getWeights() {
    return edgeWeights;
  }

  protected double getWeight(Edge e) {
    return edgeWeights.getDouble(e);
  }

  protected void setWeight(Edge e, double weight) {
    edgeWeights.setDouble(e, weight);
  }

  protected void setNodeLabel(Node2 n, Object label) {
    nodeLabels.set(n, label);
  }

  protected Object getNodeLabel(Node2 n) {
    return nodeLabels.get(n);
  }

  protected int getFaceLevel(Face face) {
    return faceLevel.getInt(face);
  }

  protected int getNodeRank(Node2 node) {
    return nodeRanks.getInt(node);
  }

  private Vector getFaceVector(Face f) {
    return(Vector)faceVectors.get(f);
  }

  private void setFaceVector(Face f, Vector v) {
    faceVectors.set(f, v);
  }

  /**
   * Inner faces return their stored vector; on the outer face, direction 1 picks the left chain
   * and any other direction picks the right chain.
   */
  protected Vector getVectorForEdge(Edge e) {
    Vector r = getFaceVector(planarInfo.faceOf(e));
    if (r == null) {
      if (edgeDirection.getDirection(e) == 1) {
        r = leftOuterFace;
      } else {
        r = rightOuterFace;
      }
    }
    return r;
  }

  protected Vector getLeftOuterFace() {
    return leftOuterFace;
  }

  protected Vector getRightOuterFace() {
    return rightOuterFace;
  }

  /**
   * Uses Vector.equals, which compares element by element, against both outer chains.
   */
  protected boolean isOuterFace(Vector fv) {
    return fv.equals(leftOuterFace) || fv.equals(rightOuterFace);
  }

  /**
   * Maps one outer chain to the other and throws for a vector equal to neither.
   */
  protected Vector getOppositeOuterFace(Vector fv) {
    if (fv.equals(leftOuterFace)) {
      return rightOuterFace;
      
    }
    if (fv.equals(rightOuterFace)) {
      return leftOuterFace;
    }
    throw new RuntimeException("given vector equals neither the left nor the right outer face vector!"); 
  }
  
  // =========================================================================================
  
  
  // places every node one layer above its highest predecessor and returns the highest layer
  int assignLayers(NodeIntMap pLayerMap) {
    // only edges with direction 1 are followed
    UnitWeights oracle = new UnitWeights() {
      public boolean accept(Object edge) {
        return edgeDirection.getDirection((Edge) edge) == 1;
      }
    };
    
    // nodes of the graph in topological order
    NodeList sourceNodes = Subgraphs.topologicalSort(graph, oracle);
    
    // layer-assignment
    int maxLayer = 0;
    int layer;
    Node2 node;
    NodeIterator nodeItr;
    NodeIterator predItr;
    
    // init data structures
    for (nodeItr = sourceNodes.nodes(); nodeItr.ok(); nodeItr.next()) {
      // Every sorted node starts at -1, so a predecessor without a layer adds nothing and a node
      // with no predecessors lands on layer 0.
      pLayerMap.setInt(nodeItr.node(), -1);
    }

    // layer assigning
    for (nodeItr = sourceNodes.nodes(); nodeItr.ok(); nodeItr.next()) {
      node = nodeItr.node();
      layer = -1;
      // node.predecessors() is not filtered by direction. A chain a→b→c yields layers 0, 1 and 2
      // and a return value of 2.
      for (predItr = node.predecessors(); predItr.ok(); predItr.next()) {
        layer = Math.max(layer, pLayerMap.getInt(predItr.node())); // preceding layer
      }
      layer += 1;
      pLayerMap.setInt(node, layer);
      maxLayer = Math.max(maxLayer, layer);
    }

    return maxLayer;
  }

  /**
   * Releases the rank, weight, face-vector, face-level and mirror maps, then whatever the
   * superclass holds.
   */
  public void dispose() {
    Graph net = getGraph();
    graph.disposeNodeMap(nodeRanks);
    net.disposeEdgeMap(edgeWeights);
    planarInfo.disposeFaceMap(faceVectors);
    planarInfo.disposeFaceMap(faceLevel);
    net.disposeEdgeMap(mirrorEdges);
    super.dispose();
  }
}
