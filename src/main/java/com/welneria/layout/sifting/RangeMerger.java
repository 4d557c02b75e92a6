/*
 * Replaces long edges that share a key with short edges through shared temporary nodes placed in
 * newly inserted layers, and later folds the routes of those temporary edges back into the
 * original edges. assignRanges walks each pair of adjacent layers: edges leaving the upper layer
 * are grouped by their edge style item into up groups, edges entering the lower layer are grouped
 * by their edge style key into down groups, and each group gets one temp node. Groups with the
 * same key in successive layers are chained through prev and next, and an up group's unresolved
 * edges stay pending until a down group with a matching key links to it. The forward and backward
 * maps, plus each group's mapping, record which temporary edge replaced which original, so
 * applyRanges, run after sorting and routing, can walk the chain for each original edge. release
 * clears those maps and lists, so it belongs after applyRanges.
 */
package com.welneria.layout.sifting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.welneria.model.CostFunction;
import com.welneria.model.Edge;
import com.welneria.model.EdgeMap;
import com.welneria.model.ListCell;
import com.welneria.model.Node2;
import com.welneria.model.NodeList2;
import com.welneria.obf.graph.util.DataProviderMap;
import com.welneria.obf.graph.layout.EdgeRoute;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.layout.NodeLabelKey;
import com.welneria.layout.orient.NodeRecord;
import com.welneria.obf.graph.geom.Point3;

/**
 * Collects edges that span more than one layer and share a key, and
 * merges each such collection into a temp node placed in a newly
 * inserted layer. Edges from the sources to the temp node and from the
 * temp node to the targets replace the original long edges.
 *
 * Once the temp nodes are placed, {@link #applyRanges(GraphModel, LayerList, LayerContext) applyRanges()}
 * copies the points of the temporary edges back into the routes of the
 * original edges and removes the temp nodes again.
 */
class RangeMerger {
    /**
     * Reads the NodeRecord arrays of the original edges; it and rewriter are set only when the
     * model carries a NodeLabelKey property, and every rewriter call below runs only with records
     * gathered through it.
     */
    private DataProviderMap dataMap;
    /**
     * Edge map taken from the model that stores the NodeRecord arrays attached to the new
     * temporary edges; release hands it back to the model.
     */
    private EdgeMap rewriter;
    private CostFunction costFunction;
    /**
     * Maps a span index to an item during temp node placement; while it is null, placement is off.
     */
    private SpanSorter sorter;
    /**
     * Every up group in creation order; applyRanges walks these for routes and then removes their
     * temp nodes.
     */
    private NodeList2 upGroups;
    /**
     * Every down group in creation order, used the same way as upGroups.
     */
    private NodeList2 downGroups;
    
    /**
     * Temp node of an up group to its group; findForward steps along it, and findBackward uses it
     * to stop at up nodes.
     */
    private Map forwardMap;
    /**
     * Temp node of a down group to its group, used by findBackward.
     */
    private Map backwardMap;
    
    /**
     * Default constructor.
     *
     */
    public RangeMerger() { }

    /**
     * Gets the sorter instance used to determine the position of
     * temp nodes.
     * @return The sorter instance.
     */
    SpanSorter getSorter() { return sorter; }
    
    /**
     * Sets the sorter instance used by the algorithm.
     * @param sorter the sorter.
     */
    void setSorter(SpanSorter sorter) { this.sorter = sorter; }
    
    /**
     * Scans all layers and maps edges sharing a key to a temp node
     * in an inserted layer.
     * @param model The graph model.
     * @param layers The layer model.
     * @param style The style map.
     * @param ports The port allocator.
     */
    public void assignRanges(GraphModel model, LayerList layers, LayerContext style, PortAssigner ports) {
        // Span placement runs only when a cost function yields an enabled ConstraintStrategy and a
        // sorter has been set; otherwise all span tracking below is skipped.
        CostFunction cf = model.getProperty(DataKeys.COST_FUNCTION);
        ConstraintStrategy strategy = (cf != null)?(ConstraintStrategy)cf.getStrategy(model):null;
        boolean doSort = (strategy != null && strategy.isEnabled() && sorter != null);

        // Records are carried over to the new edges only when a NodeLabelKey property is present.
        if( model.getProperty(NodeLabelKey.INSTANCE) != null ) {
            rewriter = model.getEdgeMap();
            dataMap = new DataProviderMap(rewriter,model,NodeLabelKey.INSTANCE);
        }
        
        forwardMap = new HashMap();
        backwardMap = new HashMap();
        
        // Original long edges to delete at the end; seenEdges keeps an edge that sits in both an
        // up and a down group from being listed twice.
        ArrayList edgeList = new ArrayList(255);
        Set seenEdges = new HashSet();
        
        upGroups = new NodeList2();
        downGroups = new NodeList2();

        // Key to the latest up group whose edges still wait for a down group; drives both the
        // chaining of up groups and the lookup of origin in the down pass.
        Map modifyUp = new HashMap();
        // Key to the latest down group, used only to chain down groups across layers.
        Map modifyDown = new HashMap();
        Map allEdges = new HashMap();
        List edges = new ArrayList(255);
        List finishUp = new ArrayList();
        List finishDown = new ArrayList();
        new ArrayList();
        List costs = new ArrayList();

        Node2 inn, outn;
        Edge e, e2, pe;
        Layer src, srcNext, dst;
        Object key;
        Group g, g2, origin;
        ElementStyle es;
        NodeRecord[] range;
        OrderedItem rng, startRng, endRng, minRng, maxRng;
        ListCell cell;
        int pos, rp, maxLayer;
        byte flags;

        // Stops before the last layer since each pass needs a following layer; i is also bumped
        // past every inserted layer, so new layers are never scanned as sources.
        for(int i=0; i<layers.size()-1; i++) {
            src = layers.get(i);
            srcNext = layers.get(i+1);
            allEdges.clear();
            edges.clear();
            // edges leaving this layer towards a later layer, grouped by key
            for(cell = src.getNodes().head(); cell != null; cell = cell.next()) {
                for(e = ((Node2)cell.value()).outHead(); e != null; e = e.nextOut()) {
                    // Only edges whose target layer number exceeds this layer's count are treated
                    // as long, and those without an item key are left unchanged.
                    if( style.getNodeStyle(e.target()).getLayer() <= src.getCount() )
                        continue;
                    key = style.getEdgeStyle(e).getItem();
                    if( key != null ) {
                        g = (Group)allEdges.get(key);
                        if( g == null ) {
                            g = new Group(key);
                            allEdges.put(key,g);
                            edges.add(g);
                        }
                        g.members.add(e);
                    }
                }
            }
            if( allEdges.size() > 0 ) {
                // The pre-increment inserts right after src and leaves i on the new layer; with
                // both passes the order becomes src, up layer, down layer, srcNext. Example: at i
                // 0 the up layer lands at 1, the down layer at 2, and the old second layer moves
                // to 3, where the next iteration resumes.
                dst = layers.create((byte)2,++i);
                // Groups are taken in reverse of the order they were found.
                for(rp = edges.size()-1; rp >= 0; rp--) {
                    g = (Group)edges.get(rp);
                    upGroups.add(g);
                    inn = ports.createNode(dst,g.key);
                    g.target = inn;
                    forwardMap.put(inn,g);
                    // An earlier up group with this key still has pending edges: link its temp
                    // node to this one using one pending edge as template, store the link as that
                    // group's tail and this group's head, and move the pending set here so a down
                    // group finds this newer group.
                    if( (g2 = (Group)modifyUp.get(g.key)) != null ) {
                        pe = (g2.pending.isEmpty())?null:(Edge)g2.pending.iterator().next();
                        g.head = g2.tail = ports.connect(g2.target,inn,pe);
                        g.prev = g2;
                        g2.next = g;
                        g.pending.addAll(g2.pending);
                        g2.pending.clear();
                        g2.pending = null;
                    }
                    // Per group, start and end track the lowest and highest span index among
                    // sources, min and max the same among targets.
                    startRng = endRng = minRng = maxRng = null;
                    pe = null;
                    finishUp.clear();
                    // Members were added node by node, so edges from one source are adjacent; each
                    // run of them shares one edge from the source to the temp node, kept in pe.
                    for(cell = g.members.head(); cell != null; cell = cell.next()) {
                        e = (Edge)cell.value();
                        costs.clear();
                        outn = e.source();
                        if( pe == null || outn != pe.source() ) {
                            // Flush the records gathered for the previous source onto that
                            // source's shared edge before a new one is made.
                            if( finishUp.size() > 0 && pe != null ) {
                                rewriter.set(pe,finishUp.toArray(new NodeRecord[finishUp.size()]));
                                finishUp.clear();
                            }

                            pe = ports.createEdge(outn,inn,e,true,false);
                            if( doSort ) {
                                es = style.getNodeStyle(outn);
                                if( es != null && (rng = es.getItem()) != null ) {
                                    pos = rng.getIndex();
                                    if( startRng == null || startRng.getIndex() > pos )
                                        startRng = rng;
                                    if( endRng == null || endRng.getIndex() < pos )
                                        endRng = rng;
                                }
                            }
                        }
                        if( rewriter != null ) {
                            range = (NodeRecord[])dataMap.get(e);
                            if( range != null && range.length > 0 ) {
                                for(int j = range.length-1; j >= 0; j--) {
                                    // Records are read from last to first; those with flag bit 1
                                    // set belong on the source-side edge, the rest go on the edge
                                    // from the temp node to the target.
                                    if( (range[j].getFlags() & 1) != 0) {
                                        finishUp.add(range[j]);
                                    } else {
                                        costs.add(range[j]);
                                    }
                                }
                            }
                        }
                        if( style.getEdgeStyle(e).getKey() == null ) {
                            // no key on the target side, so connect the temp node directly to the target
                            e2 = ports.createEdge(g.target,e.target(),e,false,true);
                            g.mapping.put(e,e2);
                            if( costs.size() > 0 )
                                rewriter.set(e2,costs.toArray(new NodeRecord[costs.size()]));
                        } else {
                            // The target side has a key, so this edge waits for a down group with
                            // the same key to complete its path.
                            g.pending.add(e);
                        }
                        if( doSort ) {
                            es = style.getNodeStyle(e.target());
                            if( es != null && (rng = es.getItem()) != null ) {
                                pos = rng.getIndex();
                                if( minRng == null || minRng.getIndex() > pos )
                                    minRng = rng;
                                if( maxRng == null || maxRng.getIndex() < pos )
                                    maxRng = rng;
                            }
                        }
                        if( seenEdges.add(e) )
                            edgeList.add(e);
                    }
                    // Flush the records of the last source run.
                    if( finishUp.size() > 0 && pe != null ) {
                        rewriter.set(pe,finishUp.toArray(new NodeRecord[finishUp.size()]));
                        finishUp.clear();
                    }
                    // Only groups with pending edges are registered, replacing any older group for
                    // this key.
                    if( !g.pending.isEmpty() ) {
                        modifyUp.put(g.key,g);
                    }

                    if( doSort ) {
                        if( minRng != null ) {
                            // The temp node goes to the middle of the targets' span indices,
                            // clamped into the sources' range; example: targets at 2 and 8 give 5,
                            // and sources spanning 1 to 3 clamp it to 3. With no target spans the
                            // lowest source span is used, and with neither no item is set.
                            pos = (minRng.getIndex() + maxRng.getIndex())/2;
                            if( startRng != null ) {
                                if( pos < startRng.getIndex() )
                                    pos = startRng.getIndex();
                                else if( pos > endRng.getIndex() )
                                    pos = endRng.getIndex();
                            }
                        } else if( startRng != null ) {
                            pos = startRng.getIndex();
                        } else {
                            pos = -1;
                        }
                        if( pos > -1 ) {
                            // spanAt returns null for an index outside the built spans, and then
                            // the temp node keeps its item.
                            rng = sorter.spanAt(pos);
                            if( rng != null ) {
                                ((DataKeys.ItemData)style.getNodeStyle(inn)).setItem(rng);
                            }
                        }
                    }
                }
            }
            // Second pass over the same gap: edges entering srcNext from an earlier layer, grouped
            // this time by the edge style key instead of the item.
            allEdges.clear();
            edges.clear();
            // edges entering the next layer from an earlier layer, grouped by key
            for(cell = srcNext.getNodes().head(); cell != null; cell = cell.next()) {
                for(e = ((Node2)cell.value()).inHead(); e != null; e = e.nextIn()) {
                    if( style.getNodeStyle(e.source()).getLayer() >= srcNext.getCount() )
                        continue;
                    key = style.getEdgeStyle(e).getKey();
                    if( key != null ) {
                        g = (Group)allEdges.get(key);
                        if( g == null ) {
                            g = new Group(key);
                            allEdges.put(key,g);
                            edges.add(g);
                        }
                        g.members.add(e);
                    }
                }
            }
            if( allEdges.size() > 0 ) {
                // Inserted after the up layer if one was made, else right after src; srcNext moves
                // one further and i lands on the new layer.
                dst = layers.create((byte)3,++i);
                for(rp = edges.size()-1; rp >= 0; rp--) {
                    g = (Group)edges.get(rp);
                    downGroups.add(g);
                    outn = ports.createNode(dst,g.key);
                    g.target = outn;
                    backwardMap.put(outn,g);
                    // Down groups are chained by key without making edges; links between their
                    // temp nodes are added only when an up-side key reaches back through them.
                    if( (g2 = (Group)modifyDown.get(g.key)) != null ) {
                        g2.next = g;
                        g.prev = g2;
                    }
                    modifyDown.put(g.key,g);

                    startRng = endRng = minRng = maxRng = null;
                    pe = null;
                    finishDown.clear();
                    // Members were added per target node, so edges into one target are adjacent
                    // and share one edge from the temp node to that target.
                    for(cell = g.members.head(); cell != null; cell = cell.next()) {
                        costs.clear();
                        // finishUp is reused here per edge, for records that go on this edge's
                        // source-side link.
                        finishUp.clear();
                        e = (Edge)cell.value();
                        inn = e.target();
                        if( pe == null || inn != pe.target() ) {
                            if( finishDown.size() > 0 && pe != null ) {
                                rewriter.set(pe,finishDown.toArray(new NodeRecord[finishDown.size()]));
                                finishDown.clear();
                            }
                            pe = ports.createEdge(outn,inn,e,false,true);

                            if( doSort ) {
                                es = style.getNodeStyle(inn);
                                if( es != null && (rng = es.getItem()) != null ) {
                                    pos = rng.getIndex();
                                    if( minRng == null || minRng.getIndex() > pos )
                                        minRng = rng;
                                    if( maxRng == null || maxRng.getIndex() < pos )
                                        maxRng = rng;
                                }
                            }
                        }

                        if( rewriter != null ) {
                            range = (NodeRecord[])dataMap.get(e);
                            if( range != null && range.length > 0 ) {
                                for(int j = range.length-1; j >= 0; j--) {
                                    flags = range[j].getFlags();
                                    // Among records read last to first, those whose low three flag
                                    // bits equal 2 go on the shared edge to the target, those with
                                    // bit 1 set go with the source side, and the rest count as
                                    // costs.
                                    if( (flags & 7) == 2 ) {
                                        finishDown.add(range[j]);
                                    } else if( (flags & 1) != 0 ) {
                                        finishUp.add(range[j]);
                                    } else {
                                        costs.add(range[j]);
                                    }
                                }
                            }
                        }
                        // The item key shows whether this edge also belongs to an up group.
                        key = style.getEdgeStyle(e).getItem();
                        g2 = g;

                        if( key == null ) {
                            // no key on the source side, so connect the source directly to the temp node
                            e2 = ports.createEdge(e.source(),g2.target,e,true,false);
                            g2.mapping.put(e,e2);
                            if( costs.size() > 0 ) {
                                // When both kinds exist, the source-side records come first and
                                // the costs are appended after them.
                                if( finishUp.size() > 0 ) {
                                    finishUp.addAll(costs);
                                    rewriter.set(e2,finishUp.toArray(new NodeRecord[finishUp.size()]));
                                } else {
                                    rewriter.set(e2,costs.toArray(new NodeRecord[costs.size()]));
                                }
                            } else if( finishUp.size() > 0 ) {
                                rewriter.set(e2,finishUp.toArray(new NodeRecord[finishUp.size()]));
                            }
                        } else {
                            // origin is the latest up group for this key that still has pending
                            // edges; this edge's path arrives from its temp node.
                            origin = (Group)modifyUp.get(key);

                            // Example: origin's node on layer 1 and chained down groups on layers
                            // 4 and 6; starting at the layer-6 group, the link from 4 to 6 is made
                            // if missing, and the walk stops at the layer-4 group when its prev is
                            // absent or lies on layer 1 or above.
                            maxLayer = style.getNodeStyle(origin.target).getLayer();
                            // walk back along the chain of groups down to the layer of the
                            // matching temp node, adding the links that are still missing
                            for(; g2.prev != null && style.getNodeStyle(g2.prev.target).getLayer() > maxLayer; g2 = g2.prev) {
                                // head marks an existing link, so each link between two down nodes
                                // is made once even when many edges pass through it.
                                if( g2.head == null ) {
                                    g2.head = g2.prev.tail = ports.connect(g2.prev.target,g2.target,e);
                                }
                            }
                            // Edges with the same key reuse one link from origin's node to this
                            // down node.
                            e2 = origin.target.edgeTo(g2.target);
                            if( e2 == null ) {
                                e2 = ports.connect(origin.target,g2.target,e);
                                if( costs.size() > 0 )
                                    rewriter.set(e2,costs.toArray(new NodeRecord[costs.size()]));
                            } else if( costs.size() > 0 ) {
                                // The link's existing records are appended after this edge's
                                // costs, so it carries both.
                                range = (NodeRecord[])rewriter.get(e2);
                                if( range != null ) {
                                    for(int j = range.length-1; j >= 0; j--) {
                                        costs.add(range[j]);
                                    }
                                }
                                rewriter.set(e2,costs.toArray(new NodeRecord[costs.size()]));
                            }
                            // The link is stored under both groups, so either walk in applyRanges
                            // can find it.
                            origin.mapping.put(e,e2);
                            g2.mapping.put(e,e2);
                            // Once every pending edge of origin is resolved the key is dropped, so
                            // a later up group with this key starts a new chain.
                            origin.pending.remove(e);
                            if( origin.pending.isEmpty() )
                                modifyUp.remove(key);
                        }

                        if( doSort ) {
                            es = style.getNodeStyle(e.source());
                            if( es != null && (rng = es.getItem()) != null ) {
                                pos = rng.getIndex();
                                if( startRng == null || startRng.getIndex() > pos )
                                    startRng = rng;
                                if( endRng == null || endRng.getIndex() < pos )
                                    endRng = rng;
                            }
                        }
                        if( seenEdges.add(e) )
                            edgeList.add(e);
                    }
                    if( finishDown.size() > 0 && pe != null ) {
                        rewriter.set(pe,finishDown.toArray(new NodeRecord[finishDown.size()]));
                        finishDown.clear();
                    }
                    // Mirror of the up placement: the middle of the sources' span indices, clamped
                    // into the targets' range, falling back to the lowest target span.
                    if( doSort ) {
                        if( startRng != null ) {
                            pos = (startRng.getIndex() + endRng.getIndex())/2;
                            if( minRng != null ) {
                                if( pos < minRng.getIndex() )
                                    pos = minRng.getIndex();
                                else if( pos > maxRng.getIndex() )
                                    pos = maxRng.getIndex();
                            }
                        } else if( minRng != null ) {
                            pos = minRng.getIndex();
                        } else {
                            pos = -1;
                        }
                        if( pos > -1 ) {
                            rng = sorter.spanAt(pos);
                            if( rng != null ) {
                                ((DataKeys.ItemData)style.getNodeStyle(outn)).setItem(rng);
                            }
                        }
                    }
                }
            }
        }

        //remove old long edges
        for(rp = edgeList.size()-1; rp >= 0; rp--)
            model.removeEdge( (Edge)edgeList.get(rp));
    }

    /**
     * Copies the points of the temporary edges into the routes of the
     * original edges and removes the temp nodes from the model.
     * 
     * It is up to the client to call this method once the
     * model has been sorted and routed.
     * 
     * @param model The model to modify.
     * @param layers The layer model.
     * @param style The style map.
     */
    public void applyRanges(GraphModel model, LayerList layers, LayerContext style) {
        Group g;
        Node2 n;
        ListCell cell;
        Edge e1, e2;
        EdgeRoute route, route2;
        Point3 pt;
        int j;

        // First pass: for each original edge of an up group, append the points of its temporary
        // edges from the source forward along the up chain.
        for(ListCell cell3 = upGroups.head(); cell3 != null; cell3 = cell3.next()) {
            g = (Group)cell3.value();
            for(cell = g.members.head(); cell != null; cell = cell.next()) {
                e1 = (Edge)cell.value();
                // A new route is reset before filling; an existing one is kept, so the second pass
                // extends what the first pass wrote.
                if( !model.hasRoute(e1) ) {
                    model.createRoute(e1);
                    route = model.getRoute(e1);
                    route.reset();
                } else
                    route = model.getRoute(e1);
                // Start at the edge into this group's temp node from the original source.
                e2 = g.target.findEdgeFrom(e1.source());
                for(; e2 != null; e2 = findForward(e2.target(),e1)) {
                    route2 = model.getRoute(e2);
                    // At the true source the route takes the temporary edge's source point, at a
                    // temp node that edge's source slot becomes a bend; the target end is handled
                    // the same way.
                    if( e2.source() == e1.source() ) {
                        route.setSourcePoint(route2.getSourcePoint());
                    } else {
                        pt = model.getSourceSlot(e2);
                        route.addBend(pt.x,pt.y);
                    }
                    for(j = 0; j < route2.bendCount(); j++) {
                        pt = route2.getBend(j);
                        route.addBend(pt.x,pt.y);
                    }
                    if( e2.target() == e1.target() ) {
                        route.setTargetPoint(route2.getTargetPoint());
                    } else {
                        pt = model.getTargetSlot(e2);
                        route.addBend(pt.x,pt.y);
                    }
                }
            }
        }
        // Second pass for down groups, walking from the original target back towards the source;
        // points are gathered in reverse and then appended in forward order after those of the
        // first pass.
        List intercepts = new ArrayList(50);
        for(ListCell cell3 = downGroups.head(); cell3 != null; cell3 = cell3.next()) {
            g = (Group)cell3.value();
            for(cell = g.members.head(); cell != null; cell = cell.next()) {
                e1 = (Edge)cell.value();
                if( !model.hasRoute(e1) ) {
                    model.createRoute(e1);
                    route = model.getRoute(e1);
                    route.reset();
                } else
                    route = model.getRoute(e1);
                // Start at the edge out of this group's temp node into the original target.
                e2 = g.target.edgeTo(e1.target());
                intercepts.clear();
                // collected from target to source, added in reverse below
                for(; e2 != null; e2 = findBackward(e2.source(),e1)) {
                    route2 = model.getRoute(e2);
                    if( e2.target() == e1.target() ) {
                        route.setTargetPoint(route2.getTargetPoint());
                    } else {
                        intercepts.add(model.getTargetSlot(e2));
                    }
                    // Bends are taken last to first to match the reversed collection.
                    for(j = route2.bendCount()-1; j >= 0; j--)
                        intercepts.add(route2.getBend(j));
                    if( e2.source() == e1.source() ) {
                        route.setSourcePoint(route2.getSourcePoint());
                    } else {
                        intercepts.add(model.getSourceSlot(e2));
                    }
                }
                for(j = intercepts.size()-1; j>=0; j--) {
                    pt = (Point3)intercepts.get(j);
                    route.addBend(pt.x,pt.y);
                }
            }
        }

        // Every temp node from both group lists is unmarked if it is marked, then removed with its
        // temporary edges.
        for(cell = upGroups.head(); cell != null; cell = cell.next()) {
            n = ((Group)cell.value()).target;
            if( model.isMarked(n) )
                model.unmark(n);
            model.removeNode(n);
        }
        for(cell = downGroups.head(); cell != null; cell = cell.next()) {
            n = ((Group)cell.value()).target;
            if( model.isMarked(n) )
                model.unmark(n);
            model.removeNode(n);
        }
    }

    /**
     * Next temporary edge after node on the path of marked: none once the original target is
     * reached or when node is not an up temp node, as for a down node that the second pass covers;
     * otherwise the edge mapped for marked, else the group's tail link to the next up node.
     */
    private Edge findForward(Node2 node, Edge marked) {
        if( node == marked.target() )
            return null;
        Group g = (Group)forwardMap.get(node);
        if( g == null )
            return null;
        Edge e = (Edge)g.mapping.get(marked);
        if( e == null )
            e = g.tail;
        return e;
    }

    /**
     * Previous temporary edge before node on the path of marked: none at the original source or
     * when node is not a down temp node; otherwise the mapped edge, else the head link from the
     * previous down node. An edge leaving an up temp node is not returned, since the first pass
     * already added its points.
     */
    private Edge findBackward(Node2 node, Edge marked) {
        if( node == marked.source() )
            return null;
        Group g = (Group)backwardMap.get(node);
        if( g == null )
            return null;
        Edge e = (Edge)g.mapping.get(marked);
        if( e == null )
            e = g.head;
        if( e != null ) {
            if( forwardMap.containsKey(e.source()) )
                return null;
        }
        return e;
    }

    /**
     * Kills any used resources, such as mapping instances. This method should be called
     * when this instance will no longer be used.
     * @param model The model to modify.
     */
    public void release(GraphModel model) {
        // The edge map was taken from the model only when records were read, so only then is it
        // returned with recycle.
        if( dataMap != null ) {
            dataMap.dispose();
            model.recycle(rewriter);
            rewriter = null;
            dataMap = null;
        }
        // applyRanges reads these maps and lists, so this has to come after it.
        forwardMap = backwardMap = null;
        upGroups = downGroups = null;
    }

    /**
     * One temp node with the original edges it stands in for, for one key in one inserted layer:
     * members holds those edges, pending the ones still waiting for a matching down group, mapping
     * each original edge's temporary edge at this node, head and tail the links from the previous
     * and to the next temp node, and prev and next the chain of groups sharing the key.
     */
    static final class Group {
        public Object key;
        public NodeList2 members = new NodeList2();
        public Set pending = new HashSet();
        public Node2 target;
        public Edge tail, head;
        public Group prev, next;
        public Map mapping = new HashMap();

        public Group(Object key) {
            this.key = key;
        }

    }
}
