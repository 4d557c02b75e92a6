/*
 * Node realizer that keeps its size in step with its tree content through the bounds provider in
 * its configuration. Layout-enabled, show-icon and dirty flags decide when sizing runs: setters
 * mark the node dirty, getBounds resizes lazily when dirty, and expandBounds forces a resize under
 * a re-entry guard. Padding and margin fields feed the provider's insets and fit bounds, and are
 * written and read in a fixed order after a version byte. A cached ResizeHandle exposes the node's
 * outer bounds and insets as a connector and lets selection switch layout on while keeping the
 * current gap to the content.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.io.ConfigurationException;
import com.welneria.obf.graph.model.Node2;
import com.welneria.graph.view.Extent;
import com.welneria.graph.view.Figure;
import com.welneria.graph.view.GenericNodeRealizer;
import com.welneria.graph.view.NodeShape;

import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class ResizableNode 
extends GenericNodeRealizer implements Padding
{

   /**
    * Layout is already on by field default; set again here.
    */
   public ResizableNode() {
      this.setLayoutEnabled(true);
   }
   
   /**
    * Only a ResizableNode owner has its sizing fields copied.
    */
   public ResizableNode(Figure owner) {
      super(owner);
      if (owner instanceof ResizableNode) {
         this.copyFrom((ResizableNode) owner);
      }
   }
   
   /**
    * Layout is switched off first so that setPaddingInsets and setMargin, which call resize, leave
    * the node unsized while fields are copied; the source's flag is restored at the end. A source
    * that is not a ResizableNode leaves layout off.
    */
   protected void copyFrom(GenericNodeRealizer owner)
   {
      this.setLayoutEnabled(false);
      super.copyFrom(owner);
      if (owner instanceof ResizableNode) {
         ResizableNode rn = (ResizableNode) owner;
         this.setPaddingInsets(rn.getPaddingInsets());
         this.setMargin(rn.getMargin());
         this.setMinWidth(rn.getMinWidth());
         this.setMinHeight(rn.getMinHeight());
         this.setShowIcon(rn.isShowIcon());
         
         this.setLayoutEnabled(rn.isLayoutEnabled());
      }
   }
   
   /**
    * One NodeSizer instance serves as bounds provider, corner provider and change listener, and
    * one NodePainter as paint layer, contains handler, port finder and configuration listener, so
    * both share state across their roles.
    */
   public static Map createServiceRegistry()
   {
      Map rval = getRegistry().getServiceMap();

      NodeShape shape = new NodeShape();
      NodePainter painter = new NodePainter(shape);

      NodeSizer sizer = new NodeSizer();
      rval.put(BoundsProvider.class, sizer);
      rval.put(GenericNodeRealizer.CornerProvider.class, sizer);
      rval.put(GenericNodeRealizer.ChangeListener2.class, sizer);
      rval.put(GenericNodeRealizer.PaintLayer.class, painter);
      rval.put(GenericNodeRealizer.ContainsHandler.class, painter);
      rval.put(GenericNodeRealizer.PortFinder.class, painter);
      rval.put(GenericNodeRealizer.ConfigurationListener.class, painter);
      
      return rval;
   }
   
   /**
    * The notifying flag stops a resize that reaches expandBounds again from recursing. The node is
    * marked dirty first; NodeSizer clears the flag once it sizes a layout-enabled node.
    */
   public void expandBounds(Rectangle2D box)
   {
      if (this.notifying) {
         return;
      }
      
      if (this.config.boundsProvider != null) {
         this.setDirty(true);
         try {
            this.notifying = true;
            this.config.boundsProvider.resize(this);
         } finally {
            this.notifying = false;
         }
      }
      super.expandBounds(box);
   }
   
   public boolean isLayoutEnabled() {
      return this.layoutEnabled;
   }
   
   public void setLayoutEnabled(boolean value) {
      this.layoutEnabled = value;
   }
   
   public boolean isShowIcon() {
      return this.sizeToContent;
   }
   
   /**
    * Indicates whether the node needs to resize itself in response
    * to a layout change.
    */
   public boolean isDirty() {
      return this.dirty;
   }
   
   /**
    * Indicates whether the node needs to resize itself in response
    * to a layout change.
    */
   public void setDirty(boolean dirty) {
      this.dirty = dirty;
   }
   
   /**
    * Width the node takes while it shows its icon.
    */
   public double getMinWidth() {
      return this.minWidth;
   }
   
   /**
    * Width the node takes while it shows its icon.
    */
   public void setMinWidth(double width) {
      this.minWidth = width;
   }
   
   /**
    * Height the node takes while it shows its icon.
    */
   public double getMinHeight() {
      return this.minHeight;
   }
   
   /**
    * Height the node takes while it shows its icon.
    */
   public void setMinHeight(double height) {
      this.minHeight = height;
   }

   public Figure duplicate(Figure owner) {
      return new ResizableNode(owner);
   }
   
   /**
    * Setting the current value returns at once, with no resize and no link update.
    */
   public void setShowIcon(boolean showIcon) {
      if (this.sizeToContent == showIcon) {
         return;
      }
      this.sizeToContent = showIcon;
      
      // update size when transitioning to icon
      if (showIcon) {
         // grow the stored size to at least the extent's minimum
         Extent extent = this.getExtent();
         if (extent != null) {
            double minW = extent.getMin().getX();
            double minH = extent.getMin().getY();
            if (this.minWidth < minW) {
               this.minWidth = minW;
            }
            if (this.minHeight < minH) {
               this.minHeight = minH;
            }
         }
         super.setBounds(this.left, this.top, this.minWidth, this.minHeight);
      } else {
         // Leaving icon mode saves the current size as the icon size for the next switch back; the
         // content size is applied on the next resize.
         this.minWidth = this.width;
         this.minHeight = this.height;
      }
      this.setDirty(true);
      this.updateLinks();
   }
   
   /**
    * Sizing is lazy: a dirty node with a provider is resized and its links updated before the
    * bounds are returned.
    */
   public Rectangle2D.Double getBounds()
   {
      if (this.isDirty() && this.config.boundsProvider != null) {
         this.config.boundsProvider.resize(this);
         this.updateLinks();
      }
      return super.getBounds();
   }

   /**
    * Indicates the extra space kept around the outer bounds of the content.
    */
   public Insets getPaddingInsets() 
   {
      // Built from the margin fields that setPaddingInsets writes; NodeSizer adds these outside
      // the content's outer bounds.
      return new Insets((int) Math.rint(this.marginTop),
            (int) Math.rint(this.marginLeft),
            (int) Math.rint(this.marginBottom),
            (int) Math.rint(this.marginRight));
   }

   /**
    * Indicates the padding of the shape that is not included by the label.
    */
   public Insets getMargin() 
   {
      // Built from the padding fields that setMargin writes; NodeSizer adds the label size to
      // these to form its insets.
      return new Insets((int) Math.rint(this.paddingTop),
         (int) Math.rint(this.paddingLeft),
         (int) Math.rint(this.paddingBottom),
         (int) Math.rint(this.paddingRight));
   }
   
   public static ViewListener createDefaultDelegate()
   {
      return new GroupNode.ToggleListener();
   }

   /**
    * The handle is created once per node while a provider exists and dropped otherwise, so a
    * provider set later gets a new handle.
    */
   public Connector2 asConnector()
   {
      if (this.config.boundsProvider != null) {
         if (this.cachedHandle == null) {
            this.cachedHandle = new ResizeHandle(this);
         }
         return this.cachedHandle;
      } else {
         this.cachedHandle = null;
         return super.asConnector();
      }
   }
   
   static final class ResizeHandle
   implements Connector2
   {
      final ResizableNode node;
      
      public ResizeHandle(ResizableNode node)
      {
         this.node = node;
      }
      
      /**
       * When layout is off and selection turns on for an expanded node with children, the gap
       * between each node edge and the content's outer box is kept as margin, clamped at zero.
       * Example: node left 0 and width 200 with content x 20 and width 150 gives marginLeft 20 and
       * marginRight 30, so the following resize keeps the node at 0 and 200. Every other case only
       * sets the flag.
       */
      public void setSelectable(boolean selectable)
      {
         if (!this.node.layoutEnabled && selectable) {
            if (this.node.isShowIcon() || this.hasNoChildren()) {
               this.node.layoutEnabled = selectable;
            } else {
               // keep the current distance between the node and its
               // content as margin before enabling
               BoundsProvider sizer = this.node.config.boundsProvider;
               
            Rectangle2D content = sizer.getOuterBounds(this.node);
            double right = content.getX() + content.getWidth();
            double bottom = content.getY() + content.getHeight();
            this.node.marginRight =  (this.node.left+this.node.width) > right ? (this.node.left + this.node.width) - right : 0;
            this.node.marginTop = this.node.top < content.getY() ? content.getY() - this.node.top : 0;
            this.node.marginBottom = (this.node.top+this.node.height) > bottom ? (this.node.top + this.node.height) - bottom : 0;
            this.node.marginLeft = this.node.left < content.getX() ? content.getX() - this.node.left : 0;
               
               this.node.layoutEnabled = selectable;
               sizer.resize(this.node);
            }
         } else {
            this.node.layoutEnabled = selectable;
         }
      }
      
      /**
       * Selectable only while layout is on, the icon is hidden and the node has children in the
       * tree.
       */
      public boolean isSelectable()
      {
         return this.node.isLayoutEnabled() && !this.node.isShowIcon() && !hasNoChildren();
      }
      
      public Rectangle2D getBounds()
      {
         BoundsProvider p = this.node.config.boundsProvider;
         if (p != null) {
            return p.getOuterBounds(this.node);
         } else {
            // Without a provider the box starts with negative size and the node's expandBounds
            // grows it.
            Rectangle2D.Double box = new Rectangle2D.Double(0.0, 0.0, -1.0, -1.0);
            this.node.expandBounds(box);
            return box;
         }
      }
      
      public void setPadding(java.awt.Insets padding)
      {
         this.node.setPaddingInsets(padding);
      }
      
      /**
       * Reports the provider's label-plus-padding insets, or zero without a provider.
       */
      public java.awt.Insets getPadding()
      {
         BoundsProvider p = this.node.config.boundsProvider;
         if (p != null) {
            return p.getInsets(this.node);
         } else {
            return new Insets(0, 0, 0, 0);
         }
      }
      
      private boolean hasNoChildren()
      {
         TreeAccess layout = this.findTree();
         return (layout == null) || !layout.childrenOf(this.node.getDiagram()).hasNext();
      }
      
      private TreeAccess findTree()
      {
         Node2 p = this.node.getDiagram();
         if (p == null) {
            return null;
         } else {
            return TreeAccess.forGraph(p.getGraph());
         }
      }
   }
   
   /**
    * Sets the padding of the shape that is not included by the label;
    * the label's size is added to it.
    */
   public void setMargin(java.awt.Insets pad) 
   {
      this.paddingBottom = pad.bottom;
      this.paddingTop = pad.top;
      this.paddingLeft = pad.left;
      this.paddingRight = pad.right;
      if (this.config.boundsProvider != null) {
         this.config.boundsProvider.resize(this);
      }
   }

   /**
    * Sets the extra space kept around the outer bounds of the content.
    */
   public void setPaddingInsets(java.awt.Insets pad) 
   {
      this.marginTop = pad.top;
      this.marginBottom = pad.bottom;
      this.marginRight = pad.right;
      this.marginLeft = pad.left;
      if (this.config.boundsProvider != null) {
         this.config.boundsProvider.resize(this);
      }
   }

   // Persistence
   public void readState(ObjectInputStream in)
      throws IOException, ClassNotFoundException
   {
      // Fields are read in exactly the order writeState writes them; any leading byte other than
      // VERSION_1 raises a ConfigurationException.
      switch (in.readByte()) {
         case VERSION_1:
            super.readState(in);
            
            this.layoutEnabled = in.readBoolean();
            this.minHeight = in.readDouble();
            this.minWidth = in.readDouble();
            this.marginBottom = in.readDouble();
            this.marginLeft = in.readDouble();
            this.marginTop = in.readDouble();
            this.marginRight = in.readDouble();
            this.paddingBottom = in.readDouble();
            this.paddingLeft = in.readDouble();
            this.paddingTop = in.readDouble();
            this.paddingRight = in.readDouble();
            this.sizeToContent = in.readBoolean();
            
            break;
         default:
            throw new ConfigurationException();
      }
   }
   
   public void writeState(ObjectOutputStream out)
      throws IOException
   {
      // Adding a field means writing it here and reading it at the same point in readState,
      // ideally under a new version byte.
      out.writeByte(VERSION_1);
      super.writeState(out);
      
      out.writeBoolean(this.layoutEnabled);
      out.writeDouble(this.minHeight);
      out.writeDouble(this.minWidth);
      out.writeDouble(this.marginBottom);
      out.writeDouble(this.marginLeft);
      out.writeDouble(this.marginTop);
      out.writeDouble(this.marginRight);
      out.writeDouble(this.paddingBottom);
      out.writeDouble(this.paddingLeft);
      out.writeDouble(this.paddingTop);
      out.writeDouble(this.paddingRight);
      out.writeBoolean(this.sizeToContent);
   }
   
   public interface BoundsProvider 
   {
      public Rectangle2D getOuterBounds(Figure n);

      public Insets getInsets(Figure n);

      public void resize(Figure n);
   }
   
   static final byte VERSION_1 = 0x00;
   
   /**
    * Defaults: 15 padding on each side, no margin and a 100x80 icon size.
    */
   private double 
         paddingTop = 15, paddingBottom = 15, paddingLeft = 15, paddingRight = 15,
         marginTop = 0, marginBottom = 0, marginLeft = 0, marginRight = 0,
         minWidth = 100, minHeight = 80;
   private boolean sizeToContent;
   private boolean layoutEnabled = true;
   private boolean dirty;
   
   // don't need to persist
   private boolean notifying;
   private ResizeHandle cachedHandle;
}
