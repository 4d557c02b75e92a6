package com.welneria.layout.sifting;

import java.util.Comparator;
import com.welneria.layout.orient.GraphModel;
import com.welneria.model.NodeList2;

/**
 * Sets a custom {@link java.util.Comparator Comparator} to compare nodes within
 * every layer.
 */
public class ComparatorOrdering implements LayerStep {
    private Comparator comparator;
    
    /**
     * Default constructor.
     *
     */
    public ComparatorOrdering() { this(null); }
    
    /**
     * Constructor specifying the comparator to use on nodes when sorting.
     * @param c The comparator to use when sorting nodes in a layer.
     */
    public ComparatorOrdering(Comparator c) {
        setComparator(c);
    }
    
    /**
     * Returns the comparator used when sorting nodes in a layer.
     * @return The comparator to be used when sorting nodes in a layer.
     */
    public Comparator getComparator() {
        return comparator;
    }
    
    /**
     * Sets the comparator to use when sorting nodes in a layer.
     * @param comparator The comparator to use when sorting nodes
     * in a layer.
     */
    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    /**
     * {@inheritDoc}
     */
    public void apply(GraphModel model, LayerList layers, LayerContext style, PortAssigner ports) {
        NodeList2 nodes;
        for(int i=0; i<layers.size(); i++) {
            // Each layer gets a new list built from its current nodes. A null comparator, the
            // default, is passed through unchanged.
            nodes = new NodeList2(layers.get(i).getNodes().getList());
            nodes.setComparator(comparator);
            layers.get(i).setStyle(nodes);
        }
    }
}
