/*
 * Turns a connected planar routing graph into an st-graph by inserting edges inside faces and
 * around the outer face, where each edge carries direction 1 or 2 in a RoutingState. augment runs
 * the steps in order. It first classifies every face as internal or external from its balance of
 * large (L) and small (S) turns. It then repeatedly takes a pending face, closes an LSS pattern
 * with one new edge and puts both resulting faces back on the list until the list is empty. After
 * that it closes LSL patterns on the outer face, picks a global source and sink, and verifies the
 * result. The getters read the shared fields addedEdges, globalSource and globalSink, and they
 * work only after augment has set the augmented flag.
 */
package com.welneria.obf.planar.embedding;

import com.welneria.model.ArcList;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;
import com.welneria.obf.graph.model.Graph;
import com.welneria.model.Node2;
import com.welneria.model.NodeIntMap;
import com.welneria.model.NodeIterator;
import com.welneria.model.NodeList2;
import com.welneria.obf.graph.util.Logger2;
import com.welneria.obf.paths.ComponentLabeler;
import com.welneria.planarization.Face;
import com.welneria.obf.graph.layout.planarization.NodeCursor;
import com.welneria.planarization.RoutingGraph;

import java.util.Vector;

/**
 * Changes the wrapped RoutingGraph and RoutingState in place: new edges go into the graph, and
 * their directions and source/target edges go into the state.
 */
public class PlanarStAugmenter {

    /**
     * Face-level view of the graph, supplying faces, twin edges, face splitting and external
     * marks.
     */
    private RoutingGraph graph;
    /**
     * Underlying graph taken from graph at construction; new edges and node maps are created here,
     * and its nodes are scanned when the endpoints are chosen.
     */
    private Graph embedding;

    /**
     * Collects each inserted edge in insertion order, one entry per insertion and never its twin.
     */
    private ArcList addedEdges;
    /**
     * Set by augment just before verification; the three getters throw until then.
     */
    private boolean augmented;

    /**
     * Holds the per-edge direction, compared literally against 1 and 2 throughout, and each node's
     * left, right, source and target edges; it is read to find turns and updated for every
     * inserted edge.
     */
    private RoutingState orientation;

    /**
     * Set when the outer-face pass closes a source; findGlobalEndpoints overwrites it if any node
     * has only direction-1 edges.
     */
    private Node2 globalSource = null;
    /**
     * Set when the outer-face pass closes a sink; findGlobalEndpoints overwrites it if any node
     * has only direction-2 edges.
     */
    private Node2 globalSink = null;

    /**
     * Turn labels: in turnState a turn entered by a direction-1 edge is SINK and any other turn is
     * SOURCE, while the outer pass labels a node by all of its incident edges.
     */
    public static final int SOURCE = 0;
    public static final int INTERNAL = 1;
    public static final int SINK = 2;

    /**
     * Levels passed to Logger2.log: BASIC for step results, DETAIL for per-node edges in the outer
     * pass, and TRACE for angle decisions.
     */
    public static final int LOG_DETAIL = 1;
    public static final int LOG_BASIC = 0;


    public static final int LOG_TRACE = 2;

    /**
     * Stores references only; nothing is read or changed until augment runs.
     */
    public PlanarStAugmenter(RoutingGraph graph, RoutingState flow) {
            this.orientation = flow;
            this.graph = graph;
            this.embedding = graph.getGraph();

            addedEdges = new ArcList();

            augmented = false;
    }

    /**
     * Returns the field itself, so it reflects every edge augment inserted.
     */
    public ArcList getAddedEdges() {
            if(augmented) return addedEdges;
            else throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }

    /**
     * Non-null after augment returns normally, because verifyStGraph throws when no source was
     * found.
     */
    public Node2 getGlobalSource() {
            if(augmented) return globalSource;
            else throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }

    public Node2 getGlobalSink() {
            if(augmented) return globalSink;
            else throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }





    /**
     * Throws a RuntimeException if the graph is disconnected, if a face's turn balance is wrong,
     * or if the result fails verification; otherwise the graph, its faces and the orientation end
     * up modified.
     */
    public void augment() {

            // Work list of faces still to saturate; saturateFace removes one face per call and
            // appends the two halves of any face it splits.
            NodeList2 pendingFaces = new NodeList2();

            Logger2.log(this, LOG_BASIC, "STARTING ST-AUGMENTATION");

            // Connectivity is checked before anything is changed, so a rejected graph stays
            // untouched.
            if(!ComponentLabeler.isConnected(embedding)) {
              throw new RuntimeException("graph is not connected: cannot handle this yet!");
          };
            //Mark external faces
       markExternalFaces();
            // ...and add them to the pending list


            for(NodeCursor nc = graph.faces(); nc.hasNext(); nc.advance()) {


                    // Every face starts pending, the outer one included.
                    pendingFaces.add(nc.currentNode());

            }

            // (lazy) fixpoint iteration: as long as there are faces pending:
            // -> saturate the next one...
            while(!pendingFaces.isEmpty()) {

                    // outerFace is looked up again on each call, so saturateFace can relax its
                    // checks for whatever face is currently outer.
                    saturateFace(pendingFaces, graph.outerFace());
            }

            //Aussenrum saturieren
            augmentOuterFace();

            // find global source and sink
            findGlobalEndpoints();

            // Set before verification, so the getters answer even if verifyStGraph then throws.
            augmented = true;

            verifyStGraph();
    }



    /**
     * Repeatedly walks the outer face, labels its turns, and closes the first LSL found with one
     * new edge out of a source or into a sink; when no LSL remains, it applies the collected
     * directions and rebuilds the faces.
     */
    private void augmentOuterFace() {

            // Edges inserted at sources; they are set to direction 1 when the loop ends.
            ArcList aussenaendern = new ArcList();
            // Edges inserted at sinks; they are also set to direction 1 when the loop ends.
            ArcList innenaendern = new ArcList();
            // Twins of all inserted edges; they are set to direction 2 when the loop ends.
            ArcList reversieren = new ArcList();
        // Turn nodes and their incoming edges, appended only at turns, so index i here matches
        // symbol i in lSymbolSequence.
        Vector currentSeenEdges;
        Vector currentSeenNodes;

            Logger2.log(this, LOG_BASIC, "AUGMENTING OUTER FACE");

            while(true) {

                    currentSeenNodes = new Vector();
                    currentSeenEdges = new Vector();

                    String lSymbolSequence = "";

                    // Labels each turn node SOURCE, INTERNAL or SINK; a fresh map is created on
                    // every pass.
                    NodeIntMap currentFacesData = embedding.createNodeIntMap();

                    EdgeCursor startCursor;

                    // Traverse current face from start to end
                    // determine contained turns down and up
                    // and determine relative shape of face
                    startCursor = graph.outerFace().edges();


          // First edge of the outer face, used as the stop mark for the walk.
          Edge endEdge = startCursor.edge();
                    Edge currentEdge;
          Edge nextEdge;
                    int directionOfCurrentEdge, directionOfNextEdge;
                    Node2 currentNode;

          // Loop until "endEdge" is reached

        for(;startCursor.hasNext();) {
            currentEdge = startCursor.edge();

                            currentNode = currentEdge.source();
                            // A turn is a point where consecutive edges differ in direction; nodes
                            // between equal directions get no symbol.
                            directionOfCurrentEdge = orientation.direction(currentEdge);

                            startCursor.skip();

                            nextEdge = startCursor.edge();
                            directionOfNextEdge = orientation.direction(nextEdge);
                            Logger2.log(this, LOG_DETAIL, "currentNode: " + currentNode);
                            Logger2.log(this, LOG_DETAIL, "  inedge: " + currentEdge + " direction: " + directionOfCurrentEdge);
                            Logger2.log(this, LOG_DETAIL, "  outedge: " + nextEdge + "  direction: " + directionOfNextEdge);

                    // identify turn
                            if(directionOfCurrentEdge != directionOfNextEdge) {

                                    // append an L if the next edge is the right edge of its target
                                    if(directionOfCurrentEdge == 1) {
                                            // After a direction-1 edge the angle is large (L) when
                                            // nextEdge is its target's right edge; after any other
                                            // direction the left edge is tested instead.
                                            if(nextEdge == orientation.rightEdge(nextEdge.target())) {
                                                    lSymbolSequence = lSymbolSequence.concat("L");
                                 Logger2.log(this, LOG_TRACE, "  1.1 angle is large");
                                            } else {
                                                    lSymbolSequence = lSymbolSequence.concat("S");
                                 Logger2.log(this, LOG_TRACE, "  1.2 angle is small");
                                            }
                                    } else {
                                            // append an L if the next edge is the left edge of its target
                                            if(nextEdge == orientation.leftEdge(nextEdge.target())) {
                                                    lSymbolSequence = lSymbolSequence.concat("L");
                                 Logger2.log(this, LOG_TRACE, "  2.1 angle is large");
                                            } else {
                                                    lSymbolSequence = lSymbolSequence.concat("S");
                                 Logger2.log(this, LOG_TRACE, "  2.2 angle is small");
                                            }
                                    }


                                    // ** issue: wie sehen wir, dass dieser turn auch ein source/sink ist?
                                    // -> durchzaehlen, ob es "incoming" und "outgoing" edges gibt...
                                    {
                                                    // Classifies the node by all of its incident edges:
                                                    // only direction 1 gives SOURCE, only direction 2
                                                    // gives SINK, and a mix or none gives INTERNAL.
                                                    // Example: directions 1, 1, 2 give 2 and 1, so the
                                                    // node is INTERNAL.
                                                    int countSources = 0, countSinks = 0;

                                                    // examine the currentNode...
                                                    for(EdgeCursor ec = currentNode.incidentEdges(); ec.hasNext(); ec.advance()) {

                                                            int dir = orientation.direction(ec.edge());


                                                            if     (dir == 1) countSources++;
                                                    else if(dir == 2) countSinks++;
                                                    }

                                                    if(countSources == 0 && countSinks > 0) {
                            Logger2.log(this, LOG_BASIC, currentNode + " is SINK");
                            currentFacesData.set(currentNode, SINK);
                                                    } else if(countSources > 0 && countSinks == 0) {
                            Logger2.log(this, LOG_BASIC, currentNode + " is SOURCE");
                            currentFacesData.set(currentNode, SOURCE);
                                                    } else {

                            Logger2.log(this, LOG_BASIC, currentNode + " is INTERNAL NODE");
                            currentFacesData.set(currentNode, INTERNAL);
                                                    }

                                            // Recorded together with its symbol to keep both lists
                                            // aligned.
                                            currentSeenNodes.addElement(currentNode);
                                            currentSeenEdges.addElement(currentEdge);
                                    }
                            } else {
                                    // internal node
                    Logger2.log(this, LOG_BASIC, currentNode + " is an INTERNAL NODE");
                            }

              // The walk ends once the next edge is the first edge again.
              if(nextEdge == endEdge) {
                // sentinel edge found, we're done.
                break;
              }
                    }

                    // duplicate two nodes (e1 and e2) for augmentation test to
                    // find turns which span over a run-around...
                    currentSeenNodes.addElement(currentSeenNodes.elementAt(0));
                    // Repeating the first two turns lets an LSL that wraps past the end be found
                    // at a plain index; this needs at least two turns, or elementAt(1) throws.
                    currentSeenEdges.addElement(currentSeenEdges.elementAt(0));
                    currentSeenNodes.addElement(currentSeenNodes.elementAt(1));
                    currentSeenEdges.addElement(currentSeenEdges.elementAt(1));

                    // only for triggering the symbol search...
                    lSymbolSequence = lSymbolSequence.concat(lSymbolSequence.substring(0, 2));


                    Logger2.log(this, LOG_BASIC, "*** lSymbolSequence: "+lSymbolSequence);
                    // Look for an "LSL" to close a source or a sink
                    int startindex = -1;
                    // The L's of the match sit at startindex and startindex+2. Example: turns S L
                    // S L give SLSL, then SLSLSL after wrapping; startindex is 1, so turn nodes 1
                    // and 3 are joined.
                    startindex = lSymbolSequence.indexOf("LSL");

                    // if we didnt find it, we're done...
                    if(startindex == -1) {
                            // Only now are the edges inserted on the outer face given their final
                            // directions, after which faces are rebuilt from them.
                            for(EdgeCursor xyz = aussenaendern.cursor(); xyz.hasNext(); xyz.advance()) {
                                    orientation.setDirection(xyz.edge(), 1);
                            }
                            for(EdgeCursor xyz = innenaendern.cursor(); xyz.hasNext(); xyz.advance()) {
                                    orientation.setDirection(xyz.edge(), 1);
                            }
                            for(EdgeCursor xyz = reversieren.cursor(); xyz.hasNext(); xyz.advance()) {
                                    orientation.setDirection(xyz.edge(), 2);
                            }
                            // rebuild graph due to changed faceorientations
                            graph.updateFaces();

                            // Releases this pass's node map before leaving the loop.
                            embedding.disposeNodeIntMap(currentFacesData);
                            break;
                    }

                    Logger2.log(this, LOG_BASIC, "startindex: "+startindex);

                    // get those four nodes
                    Node2 sourceNode = (Node2) currentSeenNodes.elementAt(startindex);
                    // The middle S is skipped; the new edge joins the two L nodes and splits the
                    // outer face between their recorded edges.
                    Node2 targetNode = (Node2) currentSeenNodes.elementAt(startindex+2);
                    Edge curredge = (Edge) currentSeenEdges.elementAt(startindex);
                    Edge nextedge = (Edge) currentSeenEdges.elementAt(startindex+2);

                    // Only the first node's label picks the edge direction: SOURCE gets an edge
                    // out of it, and anything else gets an edge into it from targetNode.
                    if(currentFacesData.get(sourceNode) == SOURCE) {

                            // Neue Kante einfügen
                            Edge ins = embedding.createEdge(sourceNode, targetNode);
                            // The edge is registered with the routing graph before the outer face
                            // is split along it.
                            graph.addEdge(ins);
                            graph.splitFace(graph.outerFace(), ins, curredge, nextedge);

                            // The new edge gets direction 1 and its twin direction 2.
                            orientation.setDirection(ins, 1);
                            orientation.setDirection(graph.twin(ins), 2);

                            // Ergaenze die neue Aussenflaeche
                            graph.markExternal(graph.faceOf(ins));

                            // Set sourceEdge of startNode...
                            orientation.setSourceEdge(sourceNode, ins);

                            // sourceNode's source edge becomes the new edge, and targetNode's
                            // target edge becomes its twin.
                            orientation.setTargetEdge(targetNode, graph.twin(ins));

                            // Update search structure...
                            reversieren.add(graph.twin(ins));
                            addedEdges.add(ins);
                            aussenaendern.add(ins);
                            // Kept as global source unless findGlobalEndpoints later finds
                            // another.
                            globalSource = sourceNode;

                            Logger2.log(this, LOG_BASIC, "connected " + sourceNode + " with " + targetNode);

                            currentFacesData.set(targetNode, INTERNAL);

                    } else { //Sink Handling

                            // Reversed here: the edge runs from targetNode to sourceNode, so
                            // sourceNode gains an incoming edge.
                            Edge ins_i = embedding.createEdge(targetNode, sourceNode);
                            graph.addEdge(ins_i);
                            graph.splitFace(graph.outerFace(), ins_i, curredge, nextedge);

                            orientation.setDirection(ins_i, 1);
                            orientation.setDirection(graph.twin(ins_i), 2);

                            // Ergaenze die neue, saturierte Aussenflaeche
                            graph.markExternal(graph.faceOf(graph.twin(ins_i)));

                            // The roles swap: targetNode gets the new edge as source edge, and
                            // sourceNode gets the twin as target edge.
                            orientation.setSourceEdge(targetNode, ins_i);
                            orientation.setTargetEdge(sourceNode, graph.twin(ins_i));


                            // Update search structure...
                            reversieren.add(graph.twin(ins_i));
                            addedEdges.add(ins_i);
                            innenaendern.add(ins_i);
                            // Kept as global sink unless findGlobalEndpoints later finds another.
                            globalSink = sourceNode;

                            Logger2.log(this, LOG_BASIC, "connected " + targetNode + " with " + sourceNode);

                            currentFacesData.set(sourceNode, INTERNAL);
                    } // if SourceNode/SinkNode Handling

            }
    }

    /**
     * Labels every node by its incident edge directions as the outer pass does; the last node in
     * iteration order with only direction 1 becomes globalSource, and the last with only direction
     * 2 becomes globalSink. Mixed or edgeless nodes leave both fields as they are.
     */
    private void findGlobalEndpoints() {
            for(NodeIterator nc = embedding.nodes(); nc.hasNext(); nc.advance()) {
              int countSources = 0;
              int countSinks = 0;
              Node2 node = nc.node();

              for(EdgeCursor nc_e = node.incidentEdges(); nc_e.hasNext(); nc_e.advance()) {

                int dir;
                Edge e = nc_e.edge();
                        dir = orientation.direction(e);

                // Example: directions 2 and 2 give countSources 0 and countSinks 2, so the node is
                // taken as sink.
                if     (dir == 1) countSources++;
                else if(dir == 2) countSinks++;
              } // for all ingoing and outgoing edges

              if(countSources == 0 && countSinks > 0) {
                            globalSink = node;
              } else if(countSources > 0 && countSinks == 0) {
                            globalSource = node;
              }
            } // for all nodes
    }

    /**
     * Each L counts +1 and each S counts −1. A face summing to −2 is internal, one summing to +2
     * is marked external, and any other sum throws. Example: L S S S gives 1 − 3 = −2 (internal),
     * and L L L S gives +2 (external).
     */
    private void markExternalFaces() {

            for(NodeCursor nc = graph.faces(); nc.hasNext(); nc.advance()) {
              int countLeftTurnsInFace = 0, countRightTurnsInFace = 0;

              // for local storage of the signature of every edge (based on its turn)
              Edge[] edgesOnFace;
              Node2[] sourcenodesOnFace;
              int[] turnState;

              Face currentFace = nc.currentNode();

              // run around current face from its first edge back to it
              EdgeCursor startCursor = currentFace.edges();
              // First edge of the face, used as the stop mark.
              Edge startEdge = startCursor.edge();

              // Sized to the edge count plus two; each edge yields at most one turn entry.
              sourcenodesOnFace = new Node2[startCursor.size() + 2];
              edgesOnFace  = new Edge[startCursor.size() + 2];
              turnState    = new int[startCursor.size() + 2];

              int nodesOnFace  = 0;

              Edge currentEdge;
              Edge nextEdge;
              int directionIn, directionOut;

              String lSymbolSequence = "";

              // loop until the endEdge is hit
              while (startCursor.hasNext()) {

                currentEdge = startCursor.edge();

                Node2 currentNode = currentEdge.source();
                directionIn = orientation.direction(currentEdge);

                startCursor.skip();
                nextEdge = startCursor.edge();
                directionOut = orientation.direction(nextEdge);

                // are we on a point, where is a turn?
                if(directionIn != directionOut) {

                  if(directionIn == 1) {
                    if(nextEdge == orientation.rightEdge(nextEdge.target())) {
                      lSymbolSequence = lSymbolSequence.concat("L");
                      // Despite their names, the counters count L and S symbols, not geometric
                      // right and left turns.
                      countRightTurnsInFace++;
                    } else {
                      lSymbolSequence = lSymbolSequence.concat("S");
                      countLeftTurnsInFace++;
                    }
                                            // A turn entered by a direction-1 edge is recorded as
                                            // SINK, and any other turn as SOURCE.
                                            turnState[nodesOnFace] = SINK;
                  } else {
                    if(nextEdge == orientation.leftEdge(nextEdge.target())) {
                      lSymbolSequence = lSymbolSequence.concat("L");
                      countRightTurnsInFace++;
                    } else {
                      lSymbolSequence = lSymbolSequence.concat("S");
                      countLeftTurnsInFace++;
                    }
                                            turnState[nodesOnFace] = SOURCE;
                  }

                  sourcenodesOnFace[nodesOnFace] = currentNode;
                  edgesOnFace[nodesOnFace++] = currentEdge;
                }


                // sentinel edge found, so stop examining edges on the currentFace
                if(nextEdge == startEdge) {
                  break;
                }

              } // while not all edges on face visited

              int signature = countRightTurnsInFace-countLeftTurnsInFace;

              if(signature == -2) {
                            Logger2.log(this, LOG_BASIC, "Face "+nc.currentNode()+" is internal !");
              } else if(signature == 2){
                            Logger2.log(this, LOG_BASIC, "Face "+nc.currentNode()+" is external !");
                            // External faces are marked here, before saturation starts.
                            graph.markExternal(nc.currentNode());
              } else {
                throw new RuntimeException("sum of angles ("+signature+") (L: "+countRightTurnsInFace+" S: "+countLeftTurnsInFace+") "+
                                    "wrong in face: "+nc.currentNode());
              }
            } // for all faces in the graph
    }

    /**
     * Removes the first pending face and lists its turns. Unless the face has exactly one source
     * turn and one sink turn, it inserts one edge closing the first LSS and appends both new faces
     * to pendingFaces.
     */
    private void saturateFace(NodeList2 pendingFaces, Face outerFace) {

            // Number of turns labelled SOURCE and SINK in this face.
            int countSources = 0,
                countSinks = 0;

            int countLeftTurnsInFace = 0, countRightTurnsInFace = 0;

            // for local storage of the signature of every edge (based on its turn)
            Edge[] edgesOnFace;
            Node2[] sourcenodesOnFace;
            int[] turnState;

            // Requires a non-empty list; the face leaves the list whether or not it is split.
            Face currentFace = (Face)pendingFaces.removeFirst();

            // run around current face from its first edge back to it
            EdgeCursor startCursor = currentFace.edges();
            Edge startEdge = startCursor.edge();
            // Two spare slots hold copies of the first two turns for wrap-around matching.
            sourcenodesOnFace = new Node2[startCursor.size() + 2];
            edgesOnFace  = new Edge[startCursor.size() + 2];
            turnState    = new int[startCursor.size() + 2];

            int nodesOnFace  = 0;

            Edge currentEdge;
            Edge nextEdge;
            int directionIn, directionOut;

            String lSymbolSequence = "";

            Logger2.log(this, LOG_BASIC, "\nSATURATE FACE: " + currentFace);


            // loop until the endEdge is hit
            while (startCursor.hasNext()) {

                    currentEdge = startCursor.edge();

                    Node2 currentNode = currentEdge.source();
                    directionIn = orientation.direction(currentEdge);

                    startCursor.skip();
                    nextEdge = startCursor.edge();
                    directionOut = orientation.direction(nextEdge);


                    // are we on a point, where is a turn?
                    if(directionIn != directionOut) {

                            if(directionIn == 1) {

                                    if(nextEdge == orientation.rightEdge(nextEdge.target())) {
                                            lSymbolSequence = lSymbolSequence.concat("L");
                                            countRightTurnsInFace++;
                                    } else {
                                            lSymbolSequence = lSymbolSequence.concat("S");
                                            countLeftTurnsInFace++;
                                    }
                                    // A turn entered by a direction-1 edge is a sink, and any
                                    // other turn is a source.
                                    turnState[nodesOnFace] = SINK;
                                    countSinks++;

                            } else {
                                    if(nextEdge == orientation.leftEdge(nextEdge.target())) {
                                            lSymbolSequence = lSymbolSequence.concat("L");
                                            countRightTurnsInFace++;
                                    } else {
                                            lSymbolSequence = lSymbolSequence.concat("S");
                                            countLeftTurnsInFace++;
                                    }
                                    turnState[nodesOnFace] = SOURCE;
                                    countSources++;
                            }

                            // Index nodesOnFace is also this turn's index in lSymbolSequence.
                            sourcenodesOnFace[nodesOnFace] = currentNode;
                            edgesOnFace[nodesOnFace++] = currentEdge;
                    }


                    // sentinel edge found, so stop examining edges on the currentFace
                    if(nextEdge == startEdge) {
                            break;
                    }

            }// while not all edges on face visited

            // Absolute balance, so only the outer face may differ from 2. Example: L S S S gives
            // |1 − 3| = 2.
            int signature = Math.abs(countRightTurnsInFace-countLeftTurnsInFace);
            if (signature != 2)
              if (currentFace != outerFace) {
                      throw new RuntimeException("sum of angles ("+signature+") (L: "+countRightTurnsInFace+" S: "+countLeftTurnsInFace+") "+
                                    "wrong in face: "+currentFace);
            }

            //** Kurzschluss abfangen
            if(countSources == 1 && countSinks == 1) {
              // One source and one sink means the face is already saturated, so nothing is
              // inserted.
              Logger2.log(this, LOG_BASIC, "only one source and one sink -> face saturation not necessary!");
              return;
            }

            // Anhaengen der ersten beiden Knoten an die Sequenz-Listen
            sourcenodesOnFace[nodesOnFace] = sourcenodesOnFace[0];
            // Copies turns 0 and 1 to indices n and n+1, matching the two symbols appended below;
            // nodesOnFace is advanced only once, so the two spare slots are enough.
            edgesOnFace[nodesOnFace] = edgesOnFace[0];
            turnState[nodesOnFace] = turnState[0];
            nodesOnFace++;

            sourcenodesOnFace[nodesOnFace] = sourcenodesOnFace[1];
            edgesOnFace[nodesOnFace] = edgesOnFace[1];
            turnState[nodesOnFace] = turnState[1];

            // duplicate two nodes (e1 and e2) for augmentation test to
            // find turns which span over a run-around...
            lSymbolSequence = lSymbolSequence.concat(lSymbolSequence.substring(0, 2));

            // look for an "LSS" to close a source or a sink
            int startindex = -1;
            // Needs at least two symbols, or the substring above throws. Example: SLSSL becomes
            // SLSSLSL, LSS is found at 1, and startindex becomes 3, so turns 1 and 3 are joined.
            startindex = lSymbolSequence.indexOf("LSS");

            // if we didnt find anything, we saturated the face....
            if(startindex == -1) {
              // A missing LSS is an error for an inner face, while the outer face is left for
              // augmentOuterFace.
              if (currentFace != outerFace) {
                      throw new RuntimeException("LSS not found in "+currentFace+" Sequence is "+lSymbolSequence);
              } else
              return;
            }

            startindex = startindex + 2;

            ArcList aussenaendern = new ArcList();
            ArcList reversieren = new ArcList();

            // get those four nodes
            Node2 sourceNode = sourcenodesOnFace[startindex-2];
            Node2 targetNode = sourcenodesOnFace[startindex];
            Edge curredge = edgesOnFace[startindex-2];
            Edge nextedge = edgesOnFace[startindex];
            // The label of the L turn decides which way the new edge points.
            int direction = turnState[startindex-2];

            Edge ins;

            // At a SOURCE turn the edge runs from targetNode to sourceNode, otherwise from
            // sourceNode to targetNode; in both cases it later gets direction 1 and its twin
            // direction 2.
            if(direction == SOURCE) {
              ins = embedding.createEdge(targetNode,sourceNode);
            } else {
              ins = embedding.createEdge(sourceNode, targetNode);
            }

            graph.addEdge(ins);
            Face[] newFaces;
            // splitFace returns the two faces on either side of ins, and both are queued below.
            newFaces = graph.splitFace(currentFace, ins, curredge, nextedge);

            if(direction == SOURCE) {
              // sourceNode's target edge becomes the twin; when the outer face was split, the face
              // of the twin is marked external.
              orientation.setTargetEdge(sourceNode, graph.twin(ins));
            if(currentFace == outerFace)
                    {
                      graph.markExternal(graph.faceOf(graph.twin(ins)));
            }
            } else {
              // sourceNode's source edge becomes ins; when the outer face was split, the face of
              // ins is marked external.
              orientation.setSourceEdge(sourceNode, ins);
            if(currentFace == outerFace) graph.markExternal(graph.faceOf(ins));
            }
            // ************************
            // ***** new direction inside added *****
            orientation.setDirection(ins, 1);
            orientation.setDirection(graph.twin(ins), 2);

            Logger2.log(this, LOG_BASIC, "  inserted edge "+ins+" direction "+orientation.direction(ins));
            Logger2.log(this, LOG_BASIC, "  reverse edge  "+graph.twin(ins)+" direction "+orientation.direction(graph.twin(ins)));

            // Both halves are examined again, which keeps the loop in augment running until no
            // face needs another edge.
            pendingFaces.add(newFaces[0]);
            pendingFaces.add(newFaces[1]);

            // Only ins is reported as added, never its twin.
            addedEdges.add(ins);
            reversieren.add(graph.twin(ins));
            aussenaendern.add(ins);

            for(EdgeCursor xyz = aussenaendern.cursor(); xyz.hasNext(); xyz.advance()) {
                    orientation.setDirection(xyz.edge(), 1);

            }
            for(EdgeCursor xyz = reversieren.cursor(); xyz.hasNext(); xyz.advance()) {
                    orientation.setDirection(xyz.edge(), 2);

            }
    }

    /**
     * Checks in a fixed order and throws on the first failure: the st-graph property, then
     * planarity, then the presence of a source and a sink.
     */
    private void verifyStGraph() {
            if(!orientation.isStGraph()) {
                    throw new RuntimeException("No st-graph !");
            } else if(!graph.isPlanar()) {
                    throw new RuntimeException("Not planar !");
            } else if(globalSource == null) {
                    throw new RuntimeException("No global source defined !");
            } else if(globalSink == null) {
                    throw new RuntimeException("No global sink defined !");
            }
    }
}
