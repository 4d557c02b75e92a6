package com.welneria.layout.sifting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import com.welneria.layout.orient.GraphModel;
import com.welneria.model.ListCell;
import com.welneria.model.Node2;
import com.welneria.obf.graph.model.NodeCursor;

/**
 * Utility class that assigns span indices to the ordered items set on nodes
 * and reorders layers whose nodes are not in span order.
 */
class SpanSorter {
    /**
     * sorted becomes true once buildSpans finds an item. spans then holds one item per distinct
     * index.
     */
    private boolean sorted = false;
    private OrderedItem[] spans = null;

    /**
     * Default constructor.
     *
     */
    public SpanSorter() { }
    
    /**
     * Sorts every layer whose nodes with a span index are out of order.
     * Nodes without a span index take the index of the preceding node.
     * This method is only effective if a prior call to {@link #buildSpans(GraphModel, LayerList, LayerContext) buildSpans()}
     * found any items.
     * @param model The model.
     * @param layers The layer list.
     * @param style The style map.
     */
    public void sortSpans(GraphModel model, LayerList layers, LayerContext style) {
        if( !sorted ) return;

        // sid is indexed by Node2.index(), which must lie below nodeCount(). Nodes without an item
        // get -1.
        final int[] sid = new int[ model.nodeCount() ];
        Comparator comparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                // The subtraction cannot overflow, because entries are -1 or span indices.
                return sid[((Node2)o1).index()] - sid[((Node2)o2).index()];
            }
        };

        ElementStyle es;
        NodeCursor cursor = model.nodeCursor();
        Node2 inn;
        OrderedItem os;

        //initial snapshot of node to span index
        while( cursor.hasNext() ) {
            inn = cursor.node();
            es = style.getNodeStyle(inn);
            os = es.getItem();
            if( os != null ) {
                sid[inn.index()] = os.getIndex();
            } else {
                sid[inn.index()] = -1;
            }
            cursor.advance();
        }

        Node2[] nodes = null;
        ListCell cell, last, unsorted;
        Layer layer;
        int idx,pos,from,to;
        for(int i=0; i<layers.size(); i++) {
            layer = layers.get(i);
            last = layer.getNodes().tail();
            unsorted = null;

            //is this layer already sorted?
            pos = -1;
            for(cell = layer.getNodes().head(); cell != null; cell = cell.next()) {
                from = ((Node2)cell.value()).index();
                if( sid[from] < 0 ) continue;

                if( pos > sid[from] ) {
                    unsorted = cell;
                    break;
                }
                pos = sid[from];
            }
            if( unsorted == null ) continue;

            pos = -1;
            //not sorted, so assign spans to nodes without one and sort
            if( nodes == null || nodes.length < layer.getNodes().size() ) {
                nodes = new Node2[layer.getNodes().size()]; 
            }

            idx = 0;
            // Leading nodes without a span get -1 and sort to the front. Later ones take the span
            // of the node before them, and Arrays.sort is stable, so they stay directly behind it.
            for(cell = layer.getNodes().head(); cell != null; cell = cell.next()) {
                from = ((Node2)cell.value()).index();
                if( sid[from] < 0 ) {
                    //use previous span if the node hasn't been assigned one
                    sid[from] = pos;
                } else {
                    pos = sid[from];
                }
                nodes[idx] = (Node2)cell.value();
                idx++;
            }
            Arrays.sort(nodes,0,idx,comparator);
            cell = layer.getNodes().head();
            idx = 0;
            // The sorted nodes are written back into the existing cells.
            while( cell != null ) {
                cell.setValue(nodes[idx]);
                cell = cell.next();
                idx++;
            }
            layer.setStyle(layer.getNodes());
        }
    }

    /**
     * Collects the ordered items set on the nodes of all layers, sorts them
     * and gives every distinct item a span index.
     * @param model The model.
     * @param layers The layer list.
     * @param style The style map.
     */
    public void buildSpans(GraphModel model, LayerList layers, LayerContext style) {
        ListCell cell;
        List list = new ArrayList();
        ElementStyle es;
        for(int i=0; i<layers.size(); i++) {
            for(cell = layers.get(i).getNodes().head(); cell != null; cell = cell.next()) {
                es = style.getNodeStyle((Node2)cell.value());
                OrderedItem os = es.getItem();
                if( os != null ) {
                    list.add(os);
                }
            }
        }
        // With no items, sorted stays false and sortSpans does nothing.
        if( list.size() <= 0 ) return;
        OrderedItem[] list2 = new OrderedItem[list.size()];
        sorted = true;
        // Equal items share an index. For example, a, a, b get 0, 0, 1 and spans becomes [a, b],
        // keeping the first item of each equal run.
        Collections.sort(list);
        int idx = 0;
        OrderedItem os, os2 = (OrderedItem)list.get(0);
        list2[idx] = os2;
        os2.setIndex(idx);
        for(int i=1; i<list.size(); i++) {
            os = (OrderedItem)list.get(i);
            if( os.compareTo(os2) > 0 ) {
                idx++;
                list2[idx] = os;
            }
            os.setIndex(idx);
            os2 = os;
        }

        spans = new OrderedItem[idx+1];
        System.arraycopy(list2,0,spans,0,spans.length);
    }

    /**
     * Returns the item for a span index, if any.
     * @param idx The span index.
     * @return The item for the index, or <code>null</code> if 
     * none exists.
     */
    OrderedItem spanAt(int idx) {
        if( spans == null || idx < 0 || idx >= spans.length )
            return null;
        return spans[idx];
    }
}
