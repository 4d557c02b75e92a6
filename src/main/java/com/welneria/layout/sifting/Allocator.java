/*
 * Declares two operations that each take a graph, its layer list, a layer context and a port
 * assigner: one applies a layout and one restores it.
 */
package com.welneria.layout.sifting;

import com.welneria.layout.orient.GraphModel;

public interface Allocator {
  
  public void applyLayout(
    
    GraphModel graph, LayerList layers, LayerContext context,
    
    PortAssigner ports
    
  );
  
  public void restoreLayout(
    
    GraphModel graph, LayerList layers, LayerContext context,
    
    PortAssigner ports
    
  );
  
}
