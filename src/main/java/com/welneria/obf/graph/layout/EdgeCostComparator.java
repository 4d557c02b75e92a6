/*
 * Orders edges by their targets' cost in the first edge's graph model, highest first; cost gaps
 * under 0.01 compare equal after scaling by 100.
 */
package com.welneria.obf.graph.layout;

import com.welneria.obf.graph.base.Edge;
import com.welneria.layout.orient.GraphModel;

import java.util.Comparator;

class EdgeCostComparator implements Comparator
{
    public int compare(Object o1, Object o2)
    {
        GraphModel model = (GraphModel) ((Edge) o1).target().getGraph();
        return (int) (100 * (model.getCost(((Edge) o2).target()) - model.getCost(((Edge) o1).target())));
    }
}
