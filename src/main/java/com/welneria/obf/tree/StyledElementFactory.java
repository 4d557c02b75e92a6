/*
 * Graph factory that builds tree nodes from one of two template figures. createGraph copies the
 * source graph's nodes, and for a view graph also its data and node listeners and default
 * realizers. createElement wraps copies of both templates in a DelegatingPanel and shows the
 * second template for graph elements and the first for all others. The shared-style flag decides
 * whether the delegating figure itself or its asFigure view is used.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.model.Node;
import com.welneria.obf.graph.model.Node2;
import com.welneria.graph.view.DataListener;
import com.welneria.obf.graph.view.DelegatingFigure;
import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.view.Graph;
import com.welneria.obf.graph.view.GraphFactory;
import com.welneria.graph.view.NodeEventListener;

import java.awt.Color;

public class StyledElementFactory 
extends GraphFactory
{
   
   public StyledElementFactory() {
      this.initStyles();
   }
   
   public com.welneria.obf.graph.model.Graph createGraph(Object arg)
   {
      Graph rval = (Graph) super.createGraph(arg);
      // Copies happen after the base factory has built the graph, so the new graph starts with the
      // source's nodes and listeners.
      this.copyContents(rval, arg);
      return rval;
   }
   
   protected void copyContents(Graph n, Object arg)
   {
      // Any model graph contributes its nodes; only a view graph also contributes its listeners
      // and default realizers.
      if (arg instanceof com.welneria.obf.graph.model.Graph) {
         for (java.util.Iterator it = ((com.welneria.obf.graph.model.Graph) arg).getNodes();
              it.hasNext(); ) 
         {
            n.addNode((Node) it.next());
         }
      }
      if (arg instanceof Graph) {
         Graph g2 = (Graph) arg;
         for (java.util.Iterator it = g2.getDataListeners();
              it.hasNext(); ) 
         {
            n.addDataListener((DataListener) it.next());
         }
         for (java.util.Iterator it = g2.getNodeListeners();
              it.hasNext(); ) 
         {
            n.addNodeListener((NodeEventListener) it.next());
         }
         n.setDefaultNodeRealizer(g2.getDefaultNodeRealizer());
         n.setDefaultEdgeRealizer(g2.getDefaultEdgeRealizer());
      }
   }
   
   /**
    * Creates the node for the given element in the graph, using the
    * figure built by {@link #createStyleFor(Object)}.
    */
   public Node2 createElement(com.welneria.obf.graph.model.Graph model, Object element)
   {
      Figure n = this.createStyleFor(element);
         
      return ((Graph) model).createNodeFromRealizer(n);
   }
   
   public Figure createStyleFor(Object element) {
      Object oldNode = null;
      
      // Each element gets its own copies of both templates, so later changes to the templates do
      // not reach existing nodes.
      DelegatingFigure style = new DelegatingPanel();
      Figure n1 = this.getNormalStyle().copy();
      style.addFigure(n1);
      
      Figure n2 = this.getSelectedStyle().copy();
      style.addFigure(n2);
      
      // Graph elements start with the second template and all other elements with the first.
      style.setActiveFigure((element instanceof com.welneria.obf.graph.model.Graph) ? n2 : n1);
      
      // With sharing off, the figure returned by asFigure is used instead of the delegating
      // figure.
      Figure rval = this.isSharedStyle() ? style : style.asFigure();
      return rval;
      
   }
   
   void initStyles()
   {
      // Both templates share size, colour and shape type and differ only in the show-icon flag,
      // off for the normal style and on for the selected one.
      GroupNode n = new GroupNode();
      n.setSize(100, 60);
      n.setBackgroundColor(new Color(248, 236, 201));
      n.setShapeType((byte) 6);
      n.setShowIcon(false);
      this.normalStyle = n;
      
      n = new GroupNode();
      n.setSize(100, 60);
      n.setBackgroundColor(new Color(248, 236, 201));
      n.setShapeType((byte) 6);
      n.setShowIcon(true);
      this.selectedStyle = n;
      
   }
   
   public void setNormalStyle(Figure n)
   {
      this.normalStyle = n;
   }
   
   public void setSelectedStyle(Figure n)
   {
      this.selectedStyle = n;
   }
   
   public Figure getNormalStyle()
   {
      return this.normalStyle;
   }
   public Figure getSelectedStyle()
   {
      return this.selectedStyle;
   }
   public void setSharedStyle(boolean shared)
   {
      this.sharedStyle = shared;
   }
   public boolean isSharedStyle()
   {
      return this.sharedStyle;
   }
   
   private Figure normalStyle, selectedStyle;
   private boolean sharedStyle;
}
