/*
 * Factory methods that build Comparator objects ordering items by a cost taken from a
 * CostFunction. Int variants compare intCost, double variants compare doubleCost, and the
 * comparable variant compares comparableCost results. The source and target variants expect Edge
 * objects and apply the cost to the edge's source or target node. Each factory returns a new
 * instance that keeps the given CostFunction.
 */
package com.welneria.obf.graph.util;

import com.welneria.obf.graph.core.CostFunction;
import com.welneria.obf.graph.core.Edge;
import com.welneria.obf.graph.core.Node2;

import java.util.Comparator;

public class Comparators {
    public static Comparator byTargetInt(CostFunction key)
    {
        return new TargetIntComparator(key);
    }

    public static Comparator bySourceInt(CostFunction key)
    {
        return new SourceIntComparator(key);
    }

    public static Comparator byTargetDouble(CostFunction key)
    {
        return new TargetDoubleComparator(key);
    }

    public static Comparator bySourceDouble(CostFunction key)
    {
        return new SourceDoubleComparator(key);
    }

    public static Comparator byIntKey(CostFunction key)
    {
        return new IntKeyComparator(key);
    }

    public static Comparator byDoubleKey(CostFunction key)
    {
        return new DoubleKeyComparator(key);
    }

    /**
     * Casts the first object to Comparable, so items that are not Comparable throw
     * ClassCastException.
     */
    public static Comparator naturalOrder()
    {
        return new Comparator() {
            public int compare(Object obj1, Object obj2) {
                return ((Comparable) obj1).compareTo(obj2);
            }
        };
    }

    public static Comparator byComparableKey(CostFunction key)
    {
        return new ComparableKeyComparator(key);
    }

    private static class ComparableKeyComparator implements Comparator {
        CostFunction key;
        public ComparableKeyComparator(CostFunction key) {
            this.key = key;
        }

        public int compare(Object obj1, Object obj2) {
            // Both cost results are cast to Comparable, and their compareTo decides the order.
            return ((Comparable) key.comparableCost(obj1)).compareTo(
                    (Comparable) key.comparableCost(obj2));
        }
    }

    private static class IntKeyComparator implements Comparator {
        CostFunction key;
        public IntKeyComparator(CostFunction key) {
            this.key = key;
        }

        public int compare(Object obj1, Object obj2) {
            // Returns the raw difference of the int costs; costs 3 and 7 give -4, so only the sign
            // carries meaning.
            return key.intCost(obj1) - key.intCost(obj2);
        }
    }

    private static class DoubleKeyComparator implements Comparator {
        CostFunction key;
        public DoubleKeyComparator(CostFunction key) {
            this.key = key;
        }

        public int compare(Object obj1, Object obj2) {
            double diff = key.doubleCost(obj1) - key.doubleCost(obj2);
            // Reduces the difference to -1, 0 or 1; costs 2.5 and 2.0 give 1. A NaN difference
            // fails both tests and yields 0.
            return  diff > 0 ? 1 : diff < 0 ? -1 : 0;
        }
    }

    private static class SourceDoubleComparator implements Comparator {
        CostFunction key;
        public SourceDoubleComparator(CostFunction key) {
            this.key = key;
        }

        public int compare(Object obj1, Object obj2) {
            // Both arguments must be Edge objects; the cost is taken from each edge's source node,
            // so edges with the same source compare equal.
            Node2 src1 = ((Edge) obj1).source();
            Node2 src2 = ((Edge) obj2).source();
            double diff = key.doubleCost(src1) - key.doubleCost(src2);
            return  diff > 0 ? 1 : diff < 0 ? -1 : 0;
        }
    }

    private static class TargetDoubleComparator implements Comparator {
        CostFunction key;
        public TargetDoubleComparator(CostFunction key) {
            this.key = key;
        }

        public int compare(Object obj1, Object obj2) {
            // Same as the source variant but keyed on each edge's target node.
            Node2 tar1 = ((Edge) obj1).target();
            Node2 tar2 = ((Edge) obj2).target();
            double diff = key.doubleCost(tar1) - key.doubleCost(tar2);
            return  diff > 0 ? 1 : diff < 0 ? -1 : 0;
        }
    }

    private static class SourceIntComparator implements Comparator {
        CostFunction key;
        public SourceIntComparator(CostFunction key) {
            this.key = key;
        }

        public int compare(Object obj1, Object obj2) {
            // Int difference of the source nodes' costs; edges from nodes costing 5 and 2 give 3.
            Node2 src1 = ((Edge) obj1).source();
            Node2 src2 = ((Edge) obj2).source();
            return key.intCost(src1) - key.intCost(src2);
        }
    }

    private static class TargetIntComparator implements Comparator {
        CostFunction key;
        public TargetIntComparator(CostFunction key) {
            this.key = key;
        }

        public int compare(Object obj1, Object obj2) {
            Node2 tar1 = ((Edge) obj1).target();
            Node2 tar2 = ((Edge) obj2).target();
            return key.intCost(tar1) - key.intCost(tar2);
        }
    }
}
