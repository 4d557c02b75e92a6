/*
 * Adapts a data store into a CostFunction whose wrap method hands out an Ordering view of one
 * value. The view reads the value's cost as its rank from the CostFunction side and writes a new
 * cost as an int through the DataHolder side. The one-argument constructors use the same object
 * for both sides. Every wrap call returns the same handle, so each call rebinds it and any handle
 * returned earlier then refers to the newest value.
 */
package com.welneria.layout.sifting;

import com.welneria.obf.graph.base.Adjacency;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.DataHolder;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.NodeIntMap;

/**
 * Exposes each value as an {@link Ordering} handle that reads through the
 * given provider and writes through the given acceptor.
 */
public class CostAdapter implements CostFunction {

    private CostFunction costFunction;
    private DataHolder weigher;
    private ValueHandle valueSlot = new ValueHandle();

    public CostAdapter(Adjacency provider) {
        this(provider, provider);
    }

    public CostAdapter(NodeIntMap provider) {
        this(provider, provider);
    }

    public CostAdapter(EdgeMap provider) {
        this(provider, provider);
    }

    public CostAdapter(DataHolder weigher, CostFunction costFunction) {
        this.costFunction = costFunction;
        this.weigher = weigher;
    }

    public Object wrap(Object value) {
        valueSlot.value = value;
        return valueSlot;
    }

    /**
     * The adapter's own queries are constant: no crossing is a bridge, and every weight and rank
     * is zero.
     */
    public boolean isBridge(Object crossing) {
        return false;
    }

    public double getWeight(Object crossing) {
        return 0;
    }

    public int getRank(Object crossing) {
        return 0;
    }

    final class ValueHandle implements Ordering {
        Object value;

        /**
         * Throws IllegalStateException when nothing or null was wrapped, or the read side is null;
         * hasValue tests the same condition without throwing.
         */
        public int getCost() {
            if (value == null || costFunction == null) {
                throw new IllegalStateException();
            }
            return costFunction.getRank(value);
        }

        public boolean hasValue() {
            return value != null && costFunction != null;
        }

        public void setCost(int cost) {
            if (value == null || weigher == null) {
                throw new IllegalStateException();
            }
            weigher.setInt(value, cost);
        }
    }
}
