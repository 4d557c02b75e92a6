/*
 * Declares a keyed container with forward and reverse iteration, lookup and removal by key, a
 * per-key CostFunction entry and conversion to an array.
 */
package com.welneria.model;
import com.welneria.obf.graph.base.CostFunction;

import java.util.Iterator;

public interface DataGraph {

    public Iterator iterator();
    
    public Iterator reverseIterator();
    
    public Object get(Object where);
    
    public Object remove(Object where);
    
    public CostFunction getEntry(Object where);
    
    public Object[] toArray();
}
