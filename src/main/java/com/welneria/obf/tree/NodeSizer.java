/*
 * Sizes ResizableNode figures from their tree content and their first label. When a node shows its
 * icon or has no children in the graph's tree, resize only grows it up to its preferred label
 * size, and only in fit-to-content mode. Otherwise it wraps the union of its children's bounds,
 * grown by the label-plus-margin insets from getInsets and then by the node's padding insets. The
 * same instance answers three roles: bounds provider for resizing, corner provider for the
 * smallest and largest allowed size, and label change listener, where it re-runs sizing by calling
 * expandBounds on the figure.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.geom.Point2;
import com.welneria.obf.graph.model.Node2;
import com.welneria.obf.graph.model.NodeIterator;
import com.welneria.graph.view.Figure;
import com.welneria.graph.view.GenericNodeRealizer;
import com.welneria.obf.graph.view.Graph;
import com.welneria.graph.view.Label2;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Handles sizing the contained tree
 */
public class NodeSizer 
implements ResizableNode.BoundsProvider, GenericNodeRealizer.ChangeListener2, GenericNodeRealizer.CornerProvider
{

   /**
    * Defaults to fit-to-content off.
    */
   public NodeSizer() {
      this(false);
   }
   
   public NodeSizer(boolean fitToContent) {
      this.fitToContent = fitToContent;
   }
   
   /**
    * Determines whether the node is displayed just fitting its contents
    * (<code>false</code>) or if the node will be sized to at least
    * fit the absolute minimum size based on model labels (<code>true</code>).
    */
   public boolean isFitToContent() {
      return this.fitToContent;
   }
   
   /**
    * Sets whether the node is displayed just fitting its contents
    * (<code>false</code>) or if the node will be sized to at least
    * fit the absolute minimum size based on model labels (<code>true</code>).
    */
   public void setFitToContent(boolean value) {
      this.fitToContent = value;
   }
   
   /**
    * True when the graph has no tree, or the tree lists no children for the figure's diagram node;
    * a missing tree counts the same as a leaf.
    */
   private boolean hasNoChildren(Figure n)
   {
      TreeAccess layout = this.getLayoutInfo(n);
      return (layout == null) || !layout.childrenOf(n.getDiagram()).hasNext();
   }
   
   public void resize(Figure n) {
      if (!(n instanceof ResizableNode)) {
         return;
      }
      ResizableNode node = (ResizableNode) n;
      if (!node.isLayoutEnabled()) {
         // layout disabled, don't resize it
         return;
      }
      
      // Cleared before any sizing so that ResizableNode.getBounds does not resize again; a node
      // with layout disabled returns above and keeps its dirty flag.
      node.setDirty(false);
      // Icon and leaf nodes only ever grow here: a 80x40 node with a preferred size of 120x30
      // becomes 120x40, and with fit-to-content off its size is left alone.
      if (node.isShowIcon() || this.hasNoChildren(node)) {
         if (this.isFitToContent()) {
            // handle fitToContent
            Dimension2D size = this.computePreferredSize(node);
            double width = node.getWidth();
            double height = node.getHeight();
            boolean modified = false;
            if (width < size.getWidth()) {
               width = size.getWidth();
               modified = true;
            }
            if (height < size.getHeight()) {
               height = size.getHeight();
               modified = true;
            }
            if (modified) {
               node.setBounds(node.getLeft(), node.getTop(), width, height);
            }
         }
      } else {
         // Size is set before the move, so the final left and top come from the fit bounds rather
         // than from the old position.
         Rectangle2D bounds = this.computeFitBounds(n);
         n.setSize(bounds.getWidth(), bounds.getHeight());
         n.moveTo(bounds.getX(), bounds.getY());
      }
   }
   
   /**
    * Returns the figure's own bounds unchanged unless it is a ResizableNode.
    */
   protected Rectangle2D computeFitBounds(Figure node)
   {
      double left = node.getLeft();
      double top = node.getTop();
      double width = node.getWidth();
      double height = node.getHeight();
      Rectangle2D.Double bounds = new Rectangle2D.Double(left, top, width, height);
      
      if (node instanceof ResizableNode) {
         ResizableNode n = (ResizableNode) node;
         
         Insets insets = n.getPaddingInsets();
         // Outer bounds are the content box grown by getInsets; the padding insets below are added
         // outside of that. Example: content outer box x 20, width 150, padding left 20 and right
         // 30 gives x 0 and width 200.
         Rectangle2D nodeBounds = this.getOuterBounds(node);
         double x = nodeBounds.getX() - insets.left;
         double y = nodeBounds.getY() - insets.top;
         double w, h;
         // With fit-to-content on, the result never falls below the preferred label size on either
         // axis.
         if (this.fitToContent) {
            Dimension2D size = this.computePreferredSize(n);
            w = Math.max(nodeBounds.getWidth() + insets.left + insets.right, size.getWidth());
            h = Math.max(nodeBounds.getHeight() + insets.top + insets.bottom, size.getHeight());
         } else {
            w = nodeBounds.getWidth() + insets.left + insets.right;
            h = nodeBounds.getHeight() + insets.top + insets.bottom;
         }
         
         nodeBounds.setFrame(x, y, w, h);
         return nodeBounds;
      }
      return bounds;
   }
   
   /**
    * Computes the preferred size of the node from its first label and,
    * for resizable nodes, the icon label supplied by the node's painter.
    *
    * @param node the node for which to compute the preferred size
    */
   protected Dimension2D computePreferredSize(Figure node)
   {
      // Stays 0x0 when the node has no labels. java.awt.Dimension stores ints and its double
      // setSize rounds up, so a 76.2 width becomes 77.
      Dimension size = new Dimension();
      if (node.getLabelCount() > 0) {
         Label2 label = node.getLabel();
         byte oldOrientation = label.getModelType();
         
         double w, h;
         // Model types 4 and 0 are measured as they are; any other type is measured after a
         // temporary switch to type 0.
         if (oldOrientation == 4) {
            w = label.getNaturalWidth();
            h = label.getNaturalHeight();
         } else if (oldOrientation == 0) {
            w = label.getNaturalWidth();
            h = label.getNaturalHeight();
         } else {
            // measure the label in model type 0, then restore it
            double oldW = label.getNaturalWidth();
            double oldH = label.getNaturalHeight();
            
            // Measuring changes the label, so the old orientation and natural size are put back
            // afterwards; skipping the restore would leave the label drawn in the measuring
            // layout.
            label.setOrientation((byte) 0);
            label.layout();
            
            w = label.getNaturalWidth();
            h = label.getNaturalHeight();
            label.setOrientation(oldOrientation);
            label.restoreSize(oldW, oldH);
         }
         
         double iconWidth = 0;
         double iconHeight = 0;
         
         if (node instanceof ResizableNode) {
            ResizableNode rn = (ResizableNode) node;
            
            // The icon label comes from the painter registered for the node's configuration name;
            // without a NodePainter there the icon adds nothing.
            String configName = rn.getConfigurationName();
            GenericNodeRealizer.PaintLayer o = (GenericNodeRealizer.PaintLayer) GenericNodeRealizer.getRegistry().getService(configName, 
                  GenericNodeRealizer.PaintLayer.class);
            if (o instanceof NodePainter) {
               NodePainter np = (NodePainter) o;
               Label2 icon = np.getStyle(node);
               if (icon != null) {
                  iconWidth = icon.getWidth();
                  iconHeight = icon.getHeight();
               }
            }
         }
         
         // Icon sits beside the text: widths add and the height is the larger one, so a 60x14
         // label with a 16x16 icon gives 76x16.
         size.setSize(w + iconWidth, Math.max(h, iconHeight));
      }
      return size;
   }
   
   /**
    * Grows the content box by getInsets on each side; with zero insets the content box comes back
    * as is.
    */
   public Rectangle2D getOuterBounds(Figure node)
   {
      Rectangle2D rval = this.getContentBounds(node);
      Insets insets = this.getInsets(node);
      if (rval != null) {
         rval.setFrame(rval.getX() - insets.left, 
            rval.getY() - insets.top, 
            rval.getWidth() + insets.left + insets.right, 
            rval.getHeight() + insets.top + insets.bottom);
      }
      return rval;
   }
   
   public Rectangle2D getContentBounds(Figure node)
   {
      if (node instanceof ResizableNode) {
         ResizableNode rn = (ResizableNode) node;
         
         Insets insets = this.getInsets(rn);
         // Expanded nodes with children wrap their children; icon and leaf nodes use the branch
         // below.
         if (!rn.isShowIcon() && !this.hasNoChildren(rn)) {
            // Starts from a box with negative size and lets each child realizer's expandBounds
            // grow it, so the result is the union of the child bounds.
            Rectangle2D.Double bounds = new Rectangle2D.Double(-1, -1, -1, -1);
            TreeAccess layout = this.getLayoutInfo(node);
            if (layout != null) {
               Node2 diagram = rn.getDiagram();
               Graph graph = (Graph) diagram.getGraph();
               boolean expanded = false;
               // If the tree does not contain the diagram or it has no children, the code falls
               // through to the node's own bounds shrunk by the insets.
               if (layout.contains(diagram) && layout.childrenOf(diagram).size() > 0) {
                  expanded = true;
                  for (NodeIterator it = layout.childrenOf(diagram); it.hasNext(); it.next()) {
                     graph.nodeRealizerOf(it.current()).expandBounds(bounds);
                  }
               }
               if (expanded) {
                  return bounds;
               }
            }
            insets = this.getInsets(rn);
            return new Rectangle2D.Double(node.getLeft() + insets.left, 
                  node.getTop() + insets.top,
                  node.getWidth() - insets.left - insets.right, 
                  node.getHeight() - insets.top - insets.bottom);
            
         } else {
            // For icon and leaf nodes the content is a box at the node's top-left whose size is
            // only the insets' sums.
            return new Rectangle2D.Double(node.getLeft(), node.getTop(), 
               insets.left + insets.right, 
               insets.top + insets.bottom);
         }
      } else {
         return new Rectangle2D.Double(node.getLeft(), node.getTop(), 
            node.getWidth(), node.getHeight());
      }
   }
   
   /**
    * Each side is the node's margin plus the first label's size on the side its position code
    * selects, but only while the label is shown. Example: margin top 15 and a label of height 18.6
    * on the top side give rint(33.6) = 34. Figures other than ResizableNode get zero insets.
    */
   public Insets getInsets(Figure node)
   {
      if (node instanceof ResizableNode) {
         ResizableNode rn = (ResizableNode) node;
         double top = 0, left = 0, bottom = 0, right = 0;
      
         if (rn.getLabelCount() > 0) {
            Label2 label = rn.getLabel();
            if (label.isShown()) {
               // add the label's size on the side where it is placed
               switch (label.getPosition()) {
                  // Positions 101, 119 and 120 add the label height at the bottom, positions 102,
                  // 117 and 118 at the top, 115 adds its width on the left and 116 on the right;
                  // listed model types skip the addition. Any other position adds nothing.
                  case 101:
                  case 119:
                  case 120:
                     if (label.getModelType() != 2 &&
                         label.getModelType() != 3) 
                     {
                        bottom = label.getHeight();
                     }
                     break;
                  case 102:
                  case 117:
                  case 118:
                     if (label.getModelType() != 2 &&
                         label.getModelType() != 3)
                     {
                        top = label.getHeight();
                     }
                     break;
                  case 115:
                     if (label.getModelType() != 1 &&
                         label.getModelType() != 3)
                     {
                        left = label.getWidth();
                     }
                     break;
                  case 116:
                     if (label.getModelType() != 1 &&
                         label.getModelType() != 3)
                     {
                        right = label.getWidth();
                     }
                     break;
               }
            }
         }

         // The label-free part of each inset comes from the node's padding fields, read through
         // getMargin.
         Insets padding = rn.getMargin();
         
         return new Insets((int) Math.rint(padding.top + top),
               (int) Math.rint(padding.left + left),
               (int) Math.rint(padding.bottom + bottom),
               (int) Math.rint(padding.right + right));
      } else {
         return new Insets(0, 0, 0, 0);
      }
   }
   
   /**
    * Returns the tree structure of the graph that contains the node,
    * or <code>null</code> if the node is not in a graph.
    */
   protected TreeAccess getLayoutInfo(Figure node)
   {
      Node2 diagram = node.getDiagram();
      if (diagram == null) {
         return null;
      } else {
         return TreeAccess.forGraph(diagram.getGraph());
      }
   }
   
   /**
    * Does nothing while fit-to-content is off.
    */
   public void onChange(Figure figure, Label2 label) 
   {
      if (!this.isFitToContent()) {
         return;
      }
      
      boolean trigger = false;
      if (figure instanceof ResizableNode) {
         // check for auto label
         ResizableNode rn = (ResizableNode) figure;
         String configName = rn.getConfigurationName();
         GenericNodeRealizer.PaintLayer o = (GenericNodeRealizer.PaintLayer) GenericNodeRealizer.getRegistry().getService(configName, 
               GenericNodeRealizer.PaintLayer.class);
         Label2 autoLabel = null;
         if (o instanceof NodePainter) {
            NodePainter np = (NodePainter) o;
            autoLabel = np.getStyle(figure);
         }
         // On a ResizableNode only a change to the first label or to the painter's icon label
         // starts resizing; edits to other labels are ignored.
         trigger = (label == figure.getLabel() || 
            (autoLabel != null && label == autoLabel));
      } else {
         // label change on other figure types always trigger
         trigger = true;
      }
      if (trigger) {
         // On a ResizableNode, expandBounds runs this sizer's resize, so the empty rectangle only
         // serves to start that.
         figure.expandBounds(new Rectangle2D.Double());
      }
   }
   
   /**
    * Smallest size as a point of width and height. Fit-to-content takes the larger of the inset
    * sums and the preferred size per axis; otherwise an icon node may shrink to 1x1 and any other
    * node to the inset sums.
    */
   public Point2 getMinCorner(Figure node)
   {
      Insets insets = this.getInsets(node);
      double width = insets.left + insets.right;
      double height = insets.top + insets.bottom;
      if (this.isFitToContent()) {
         Dimension2D preferred = this.computePreferredSize(node);
         return new Point2(Math.max(width, preferred.getWidth()), 
            Math.max(height, preferred.getHeight()));
      } else {
         if (node instanceof ResizableNode && ((ResizableNode) node).isShowIcon()) {
            return new Point2(1, 1);
         } else {
            return new Point2(width, height);
         }
      }
   }
   
   /**
    * Leaves the size without a practical upper limit on either axis.
    */
   public Point2 getMaxCorner(Figure n)
   {
      return new Point2(Integer.MAX_VALUE, Integer.MAX_VALUE);
   }

   private boolean fitToContent;
}
