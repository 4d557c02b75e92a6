/*
 * Orders edges by the value that the provider registered under NODE_ORDER_DPKEY holds for each
 * edge's target node. Without a provider, or when neither value is Comparable, the result is 0, a
 * tie.
 */
package com.welneria.obf.graph.layout;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;

import java.util.Comparator;

/**
 * <p>
 * A comparator for comparing child nodes.
 * </p>
 * 
 */
public class NodeOrderComparator implements Comparator {

    public static final Object NODE_ORDER_DPKEY = "y.layout.tree.TreeLayouter" + ".NODE_ORDER_DPKEY";

    public int compare(Object a, Object b) {
        Node2 n1 = ((Edge) a).target();
        Node2 n2 = ((Edge) b).target();
        // The provider is taken from the first target's graph, so both edges are expected to lie
        // in one graph.
        CostFunction pid = n1.graph().getDataProvider(NODE_ORDER_DPKEY);

        if (pid == null) {
            return 0;
        }

        Object id1 = pid.get(n1);
        Object id2 = pid.get(n2);

        if (id1 instanceof Comparable) {
            Comparable i1 = ((Comparable) id1);

            if (id2 instanceof Comparable) {
                // A Comparable value sorts after a value that is not Comparable. For two
                // Comparable values compareTo decides, and it may throw ClassCastException when
                // their types differ.
                return i1.compareTo(id2);
            } else {
                return 1;
            }
        } else {
            if (id2 instanceof Comparable) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
