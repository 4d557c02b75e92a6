package com.welneria.obf.tree;

import com.welneria.obf.graph.model.Node2;
import com.welneria.obf.graph.model.PathCursor;
import com.welneria.graph.view.EdgeCreationMode;
import com.welneria.graph.view.Figure;
import com.welneria.obf.tree.HitSearch;
import com.welneria.graph.view.Label2;

public class LinkTool extends EdgeCreationMode {

   public LinkTool() {
   }
   
   /**
    * Widens the base check: inside a pending node that is in the tree, a point counts as free
    * unless it hits that node's first label (when route hit testing is on) or lies within 10
    * pixels of the node's edge.
    */
   protected boolean isFreeSpace(Node2 n, Node2 pending, double x, double y) 
   {
      boolean rval = super.isFreeSpace(n, pending, x, y);
      if (!rval) {
         TreeAccess layout = TreeAccess.forGraph(this.getGraph());
         if (layout != null) {
            Figure nr = this.getGraph().nodeRealizerOf(pending);
            if (layout.contains(pending)) {
               // check for labels
               if (this.isRouteHitTest()) {
                  // Hit search tolerance is fixed at 5 here; the hitTolerance property is not used
                  // by it.
                  HitSearch s = this.createHitSearch(x, y);
                  for (PathCursor it = s.results(); it.hasNext(); it.next()) {
                     Label2 o = (Label2) it.current();
                     if (o.getHost() == pending) {
                        if (nr.getLabelAt(0) == o) {
                           return false;
                        }
                     }
                  }
               }
               
               // points well inside the node count as free space
               if (!(x < nr.getLeft() + 10.0) &&
                   !(x > nr.getLeft() + nr.getWidth() - 10.0) &&
                   !(y < nr.getTop() + 10.0) &&
                   !(y > nr.getTop() + nr.getHeight() - 10.0))
               {
                  rval = true;
               }
            }
         }
      }
      return rval;
   }
   
   public void setHitTolerance(int pixels) {
      this.hitTolerance = pixels;
   }
   
   public int getHitTolerance() {
      return this.hitTolerance;
   }
   
   /**
    * Indicates whether a hit on the node's first label keeps the point
    * from counting as free space.
    * @return Value of property routeHitTest.
    */
   public boolean isRouteHitTest() {
      return this.routeHitTest;
   }
   
   /**
    * Determines whether a hit on the node's first label keeps the point
    * from counting as free space.
    * @param routeHitTest New value of property routeHitTest.
    */
   public void setRouteHitTest(boolean routeHitTest) {
      this.routeHitTest = routeHitTest;
   }
   
   protected HitSearch createHitSearch(double x, double y)
   {
      return new HitSearch(this.view, x, y, false, 5) ;
   }
   
   private int hitTolerance = 10;
   private boolean routeHitTest = true;
}
