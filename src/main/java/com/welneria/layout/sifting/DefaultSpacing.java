/*
 * Chooses the spacing between two neighbouring nodes of a layer. measureCost maps each node's
 * cursor type byte to a kind code, picking up the node's edge and, for some types, a label start
 * or end gap; then a fixed order of rules turns the pair of kinds into a result: inset-based cases
 * for kind 4, metrics spacing for kind 5, then kind 6, equal kinds, kind 2 and mixed kinds. Four
 * settable gaps supply the defaults, and edge label minimum gaps act as lower bounds. A null on
 * either side yields 0.0; placeLayers and refineLayers do nothing.
 */
package com.welneria.layout.sifting;

import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.layout.props.LabelKeys;
import com.welneria.obf.graph.model.CostFunction;
import com.welneria.model.Edge;
import com.welneria.model.Node2;
import com.welneria.obf.graph.geom.Point2;
import java.awt.Insets;

public class DefaultSpacing implements SlackCalculator {
   /**
    * Used for equal kinds 0 and 5, for two kind 4 nodes without insets, and in some kind 5
    * pairings.
    */
   private double largeGap = 30;
   /**
    * Base for mixed kinds, for kind 5 next to kind 1, and for kind 6 next to kind 0.
    */
   private double mediumGap = 15;
   /**
    * Base for two kind 1 nodes and for kind 6 next to any non-zero kind.
    */
   private double smallGap = 10;
   /**
    * Used when both nodes are kind 3.
    */
   private double groupGap = 15;

   public void placeLayers(GraphModel g, LayerList layers,LayerContext context) {
   }
   
   public void refineLayers(GraphModel g, LayerList layers,LayerContext context) {
   }
   
   public double measureCost(GraphModel g, Layer layer,LayerContext context, Node2 n1, Node2 n2) {
      if(n1 == null || n2 == null) {
         return 0.0;
      }

      NodeCursor cc1 = context.getCursor(n1);
      NodeCursor cc2 = context.getCursor(n2);

      byte t1 = cc1.getType();
      byte t2 = cc2.getType();

      // Kind 0 remains for any type byte not listed below.
      int kind1 = 0;
     
      double edgeGap = 0.0;
      Edge edge1 = null;
      Edge edge2 = null; 
      switch(t1) {
         case 1:
         case 8:
         case 9:
         case 10:
            edge1 = cc1.getEdge();
            kind1 = 1;
            break;
            
         case 15:
            kind1 = 6;
            break;
            
         case 2: {
            Edge ec = cc1.getEdge();
            edge1 = ec;
            if(cc1.getOtherNode() == n2) {
               LabelMetrics lm = context.getEdgeFlags(ec).getLabelMetrics();
               if(lm != null) {
                  // The XOR flips the choice on reversed edges: direction 0 on a non-reversed
                  // edge, or a non-zero direction on a reversed one, takes the start gap. This
                  // only happens when the cursor's other node is n2.
                  if(n1.getDirection() == 0 ^ context.getEdgeFlags(ec).isReversed()){ 
                     edgeGap = lm.getStartGap();    
                  } else {
                     edgeGap = lm.getEndGap();    
                  }
               }
            }
            kind1 = 1;
            break;
         }

         case 3: {
            
            Edge ec = cc1.getEdge();
            LabelMetrics lm = context.getEdgeFlags(ec).getLabelMetrics();
            if(lm != null) {
               if(cc1.getOtherNode() == n2) {
                  // The early break leaves the same kind and edge as the code after the if, so it
                  // only skips reading the end gap.
                  if(ec.getSource() == n2 ^ context.getEdgeFlags(ec).isReversed()){ 
                     edgeGap = lm.getStartGap();    
                     kind1 = 1;
                     edge1 = cc1.getEdge();
                     break;
                  } else {
                     edgeGap = lm.getEndGap();    
                  }
               }
            }
            kind1 = 1;
            edge1 = cc1.getEdge();
            break;
         }
         
         case 4:
            kind1 = 2;
            break;

         case 6:
         case 7:
            kind1 = 1;
            break;
            
         case 12:
            kind1 = 4;
            break;
            
         case 13:
            kind1 = 5;
            break;
         
         case 11:
            kind1 = 3;
            break;
      }
      
      // edgeGap is shared by both switches, so a label gap found here for n2 replaces one found
      // for n1.
      int kind2 = 0;
      
      switch(t2) {
         case 2:
            
            edge2 = cc2.getEdge();
            if(cc2.getOtherNode() == n1) {
               LabelMetrics lm = context.getEdgeFlags(edge2).getLabelMetrics();
               if(lm != null) {
                  if(n2.getDirection() == 0 ^ context.getEdgeFlags(edge2).isReversed()){
                     edgeGap = lm.getStartGap();
                  } else {
                     edgeGap = lm.getEndGap();
                  }
               }
            }
            kind2 = 1;
            break;

         case 3:  {
            
           
            Edge ec = cc2.getEdge();
            LabelMetrics lm = context.getEdgeFlags(ec).getLabelMetrics();
            if(lm != null) {
               if(cc2.getOtherNode() == n1) {
                  if(ec.getSource() == n1 ^ context.getEdgeFlags(ec).isReversed()){ 
                     edgeGap = lm.getStartGap();    
                     kind2 = 1;
                     edge2 = cc2.getEdge();
                     break;
                  } else {
                     edgeGap = lm.getEndGap();    
                  }
               }
            }
            kind2 = 1;
            edge2 = cc2.getEdge();
            break;
         }

         case 4:
            kind2 = 2;
            break;
            
         case 11:
            kind2 = 3;
            break;

         case 12:
            kind2 = 5;
            break;
            
         case 13:
            kind2 = 4;
            break;
            
         case 15:
            kind2 = 6;
            break;

         case 6:
         case 7:
            kind2 = 1;
            break;

         case 10:
         case 9:
         case 8:
         case 1: 
            edge2 = cc2.getEdge();
            kind2 = 1;
            break;
            
      }
      
      // Both lookups use cc1's owner. Example: a minimum width of 50 with insets 5 and 5 returns
      // 50; with neither provider the result is largeGap, 30 by default.
      if(kind1 == 4 && kind2 == 4) {
         //SPECIAL CASE!
         CostFunction d = g.getDataProvider(LabelKeys.MIN_SIZE);
         CostFunction insetsF = g.getDataProvider(LabelKeys.INSETS);
         Point2 p1 = d == null ? null : (Point2)d.get(cc1.getOwner());
         Insets insets = insetsF == null ? null : (Insets)insetsF.get(cc1.getOwner());
         
         return Math.max(p1 == null ? 0 : p1.width, insets == null ? largeGap : insets.left + insets.right );
      }
      // A single kind 4 side returns the left inset of n1's owner or the right inset of n2's
      // owner; a missing provider or missing insets falls through to the rules below.
      if(kind1 == 4 || kind2 == 4) {
         //SPECIAL CASE!
         CostFunction insetsF = g.getDataProvider(LabelKeys.INSETS);
         if(insetsF != null) {
            if(kind1 == 4) {
               Insets insets = (Insets)insetsF.get(cc1.getOwner());
               if(insets != null) {
                  return  insets.left;
               }
            } 
            if(kind2 == 4) {
               Insets insets = (Insets)insetsF.get(cc2.getOwner());
               if(insets != null) {
                  return insets.right;
               }
            }
         }
      }
      
      // The metrics come from the cursor of the kind 5 node's owner, checking n1 first. E.g.
      // spacing 20 next to kind 1 gives max(15, 20) = 20. Pairs matching neither branch fall
      // through, so two kind 5 nodes end at largeGap.
      if(kind1 == 5 || kind2 == 5) {
         ElementMetrics em = null;
         if(kind1 == 5) {
            em = context.getCursor(cc1.getOwner()).getMetrics();
         } else {
            em = context.getCursor(cc2.getOwner()).getMetrics();
         }
         
         double gap = em == null ? 0 : em.getSpacing();
      
         
         if(kind2 == 1 || kind1 == 1) {
            return Math.max(mediumGap,gap);
         } else if(kind2 == 2 || kind2 == 1 || kind2 == 0 || kind1 == 0) {
            return Math.max(largeGap, gap);
         }
      }
      
      
     
      
      // Kind 6 replaces any label gap picked up by the switches.
      if(kind1 == 6 || kind2 == 6) { 
         if(kind1 == 0|| kind2 == 0) {
            edgeGap = mediumGap; 
         } else {
            edgeGap = smallGap;
         }
         
      } else if(kind1 == kind2) {
         // Case 1 takes the largest of smallGap, both edges' label minimum gaps and the label gap
         // from the switches.
         switch(kind1) {
            case 1:{
               double gap = smallGap;
               if(edge1 != null) {
                  EdgeFlags ef = context.getEdgeFlags(edge1);
                  if(ef != null) {
                     LabelMetrics lm = ef.getLabelMetrics();
                     if(lm != null) {
                        gap = Math.max(gap, lm.getMinGap());
                     }
                  }
               }
               if(edge2 != null) {
                  EdgeFlags ef = context.getEdgeFlags(edge2);
                  if(ef != null) {
                     LabelMetrics lm = ef.getLabelMetrics();
                     if(lm != null) {
                        gap = Math.max(gap, lm.getMinGap());
                     }
                  }
               }
               // Example: smallGap 10, a label minimum gap of 12 and a start gap of 18 give 18.
               edgeGap = Math.max(edgeGap, gap);
               break;
            }
            case 2:
               return 0.0;
            case 3:
               edgeGap = groupGap;
               break;

            // Reached for equal kinds 0 and 5.
            default:
               edgeGap = largeGap;
         }
      } else if(kind1 == 3 && kind2 == 3) {
         edgeGap = groupGap;
      } else if(kind1 == 2 || kind2 == 2) {
          return 0.0;
      } else {
         // Mixed kinds start from mediumGap and are raised by each edge's label minimum gap and
         // the switch label gap, e.g. 15 against a minimum gap of 22 gives 22.
         double gap = mediumGap;
       
         if(edge1 != null) {
            EdgeFlags ef = context.getEdgeFlags(edge1);
            if(ef != null) {
               LabelMetrics lm = ef.getLabelMetrics();
               if(lm != null) {
                  gap = Math.max(gap, lm.getMinGap());
               }
            }
         }
         if(edge2 != null) {
            EdgeFlags ef = context.getEdgeFlags(edge2);
            if(ef != null) {
               LabelMetrics lm = ef.getLabelMetrics();
               if(lm != null) {
                  gap = Math.max(gap, lm.getMinGap());
               }
            }
         }
         edgeGap = Math.max(edgeGap, gap);
      }
     
      return edgeGap;
   }

   public double getGroupGap() {
      return groupGap;
   }

   /**
    * Each measureCost call reads the gap fields directly, so a new value applies from the next
    * call.
    */
   public void setGroupGap(double groupGap) {
      this.groupGap = groupGap;
   }

   public double getLargeGap() {
      return largeGap;
   }

   public void setLargeGap(double largeGap) {
      this.largeGap = largeGap;
   }

   public double getMediumGap() {
      return mediumGap;
   }

   public void setMediumGap(double mediumGap) {
      this.mediumGap = mediumGap;
   }

   public double getSmallGap() {
      return smallGap;
   }

   public void setSmallGap(double smallGap) {
      this.smallGap = smallGap;
   }
   
}
