/*
 * Drives interactive resizing of graph nodes through a press, drag and release sequence.
 * beginResize snapshots the bounds of every highlighted node, picks the node and handle under the
 * press, fires the pre-event and installs a cancel-key listener. dragResize then resizes each
 * selected node, either stepwise from the last pointer position (edge, constrained and scale
 * modes) or from the snapshot taken at the press (free mode). endResize snaps nodes and fires the
 * post-event; cancelResize restores the snapshot instead. Attached edge ports are scaled with
 * every size change, and the shared fields direction, startX, startY, activeNode and
 * originalBounds require beginResize to run first.
 */
package com.welneria.graph.view;

import com.welneria.obf.graph.geom.Point2;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.model.ArcList;
import com.welneria.model.CostFunction;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;
import com.welneria.model.Node2;
import com.welneria.model.NodeIterator;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

public class ResizeTool extends ViewMode {

   Graph graph;

   /**
    * Reference point for the stepwise modes. It starts as the press point, then follows the last
    * handled pointer position, and constrainPoint may replace it with a clamped value.
    */
   double startX;
   double startY;
   // handle ids: 0 NW, 1 N, 2 NE, 3 SW, 4 S, 5 SE, 6 W, 7 E, 8 no handle
   byte direction;
   double anchorX;
   double anchorY;

   boolean dragging;
   /**
    * True from a press on a handle until release or cancel; dragResize does nothing while it is
    * false.
    */
   boolean resizing;
   /**
    * The node whose handle was pressed; only its iteration advances startX and startY, and
    * constrainPoint and computeOffset read its size.
    */
   Node2 activeNode;
   /**
    * Offset of the press from the grabbed node's reference values, set once by computeOffset at
    * the press.
    */
   Point3 grabOffset;
   /**
    * Free mode is the default.
    */
   byte resizeMode = MODE_FREE;

   /**
    * Property name fired by setKeepCenterMask.
    */
   public static final String keepCenterProperty = "KeepNodeCenterLocationModifierMask";

   /**
    * Setting for {@link #setResizeMode(byte) resize mode} that resizes
    * the selected nodes by the movement of the pointer.
    */
   public static final byte MODE_EDGE = 0;

   /**
    * Setting for {@link #setResizeMode(byte) resize mode} that keeps
    * the pointer from crossing the opposite side of the grabbed node.
    */
   public static final byte MODE_CONSTRAINED = 1;

   /**
    * Setting for {@link #setResizeMode(byte) resize mode} that switches
    * to the opposite handle when the grabbed node collapses.
    */
   public static final byte MODE_SCALE = 2;

   /**
    * Setting for {@link #setResizeMode(byte) resize mode} that resizes
    * from the bounds at the time of the press, honouring minimum and
    * maximum sizes and the modifier keys.
    */
   public static final byte MODE_FREE = 3;

   /**
    * Bounds at the press, indexed by node index; slots stay null for nodes that were not
    * highlighted then.
    */
   private Rectangle2D.Double[] originalBounds;
   /**
    * Press location; free mode measures all movement from it rather than from the previous drag.
    */
   private Point3 pressPoint;
   /**
    * Modifier bits that make free-mode resizing keep the node center in place; Ctrl by default.
    */
   private int keepCenterMask = InputEvent.CTRL_MASK;
   private KeyListener keyListener;
   private int cancelKeyCode = KeyEvent.VK_ESCAPE;
   /**
    * Set when a cancel happens while the button is still down, so the following release only
    * resets state.
    */
   private boolean pendingRelease;
   
   public ResizeTool(ViewContext x) {
      super(x);
   }
   public ResizeTool() {}

   /**
    * Sets the current resize mode.
    * @see #MODE_CONSTRAINED
    * @see #MODE_EDGE
    * @see #MODE_FREE
    * @see #MODE_SCALE
    */
   public void setResizeMode(byte resizeMode) {
      // Not validated; any value other than the free, constrained and scale constants behaves like
      // MODE_EDGE in dragResize.
      this.resizeMode = resizeMode;
   }
   
   /**
    * Returns the current resize mode.
    * @return one of {@link #MODE_CONSTRAINED}, {@link #MODE_EDGE}, {@link #MODE_FREE}, {@link #MODE_SCALE}
    */
   public byte getResizeMode()  {
      return resizeMode;
   }

   /**
    * The pointing device has been placed down at the given location
    * over the component to begin a resize operation.
    */
   public void beginResize(double x, double y) {
      Graph graph = getGraph();
      // Clears any release left over from an earlier cancel.
      pendingRelease = false;

      // Length equals the node count at press time, so node indices address the array directly.
      originalBounds = new Rectangle2D.Double[graph.nodeCount()];
      pressPoint = new Point3(x, y);
      NodeIterator iter = graph.nodes();
      while (iter.ok()) {
         Figure realizer = graph.nodeRealizerOf(iter.node());
         // Every highlighted node is snapshotted, whether or not the press hit one of its handles.
         if (realizer.isHighlighted()) {
            originalBounds[iter.node().index()] = realizer.getBounds();
            // getHandleAt returns 8 when the point is over no handle, so only a press on one of
            // the eight handles starts a resize; if several nodes qualify, the last one iterated
            // becomes activeNode.
            if (realizer.getHandleAt(x, y) != 8) {
               resizing = true;
               activeNode = iter.node();
               setEditing(true);
               direction = realizer.getHandleAt(x, y);
               startX = x;
               startY = y;
               applyCursor(direction);
               // Switches the view's display policy for the drag; endResize and cancelResize set
               // it back to 0.
               this.view.setDisplayPolicy(1);
               ArcList inflicted = new ArcList();
               EdgeCursor ed = graph.edges();
               while (ed.ok()) {
                  Edge e = ed.edge();
                  // Collects edges whose end at a selected node has a non-origin port offset or
                  // for which isConstrainedHandle holds, since resizing moves those ends; the else
                  // branch keeps any edge from being added twice.
                  if (graph.isSelected(e.source()) && (!graph.getSourceOffset(e).equals(Point3.ORIGIN) || isConstrainedHandle(e))) {
                     inflicted.add(e);
                  }
                  else if (graph.isSelected(e.target()) && (!graph.getTargetOffset(e).equals(Point3.ORIGIN) || isConstrainedHandle(e))) {
                     inflicted.add(e);
                  }
                  ed.next();
               }
               // Painters are disposed and the selected nodes and collected edges are announced as
               // removing before the pre-event is fired.
               graph.disposePainters();
               graph.notifyNodesRemoving(graph.selectedNodes());
               graph.notifyEdgesRemoving(inflicted.cursor());

               graph.firePreEvent();

               // Must run after activeNode and direction are set, because computeOffset reads
               // both.
               grabOffset = computeOffset(x, y);
            }
         }

         iter.next();
      }
      // At most one listener is installed at a time, and a negative cancelKeyCode installs none.
      if (keyListener == null && cancelKeyCode >= 0) {
         keyListener = new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
               // The field is read at event time, so a changed cancel key takes effect even for an
               // installed listener.
               if (isActive() && e.getKeyCode() == cancelKeyCode)
                  cancelResize();

               // Once the tool is inactive, the listener detaches itself on its next key release.
               if (!isActive()) {
                  view.removeKeyListener(this);
                  keyListener = null;
               }
            }
         };
         view.getCanvasComponent().addKeyListener(keyListener);
      }
   }

   /**
    * True only when the graph has a data provider under EditMode2.ORTHOGONAL_ROUTING_KEY and it
    * reports true for the edge; such edges get their end points recomputed whenever the node is
    * resized.
    */
   protected boolean isConstrainedHandle(Edge it) {
      CostFunction cfn = getGraph().getDataProvider(EditMode2.ORTHOGONAL_ROUTING_KEY);
      return cfn != null && cfn.getBool(it);
   }


   /**
    * The resize point has been dragged to a new location.  Does nothing
    * unless a resize operation is in progress.
    */
   public void dragResize(double x, double y) {
      // Drags that follow a press off any handle, or a cancel, are ignored.
      if (!resizing)
         return;

      // Free mode works from the press point and the snapshot; the other modes apply only the
      // movement since the previous drag call.
      if (resizeMode == MODE_FREE) {
         resizeFree(x, y);
      } else {
         // The pointer is clamped first, and constrainPoint may also move startX or startY.
         if (resizeMode == MODE_CONSTRAINED) {
            Point3 corrected = constrainPoint(x, y);
            x = corrected.x;
            y = corrected.y;
         }

         Graph graph = getGraph();
         double dx = x - startX;
         double dy = y - startY;
         // Sign of the movement on each axis, with zero counting as negative; it decides which
         // side the bounds shift towards.
         double sx = dx > 0 ? 1 : -1;
         double sy = dy > 0 ? 1 : -1;

         // Turns the raw movement into growth. Handles on the west or north side flip the sign so
         // that moving outward gives a positive delta, and edge handles zero the axis they do not
         // control; SE (5) falls to the default and uses the movement unchanged.
         switch (direction) {
            case 0:
               dx = -dx;
               dy = -dy;
               break;
            case 1:
               dx = 0;
               sx = 0;
               dy = -dy;
               break;
            case 2:
               dy = -dy;
               break;
            case 3:
               dx = -dx;
               break;
            case 4:
               dx = 0;
               sx = 0;
               break;
            case 6:
               dx = -dx;
               dy = 0;
               sy = 0;
               break;
            case 7:
               dy = 0;
               sy = 0;
               break;
            default:
               break;
         }

         // Every selected node receives the same delta in this call, not only the grabbed one.
         NodeIterator iter = graph.selectedNodes();
         while (iter.ok()) {
            Figure r = graph.nodeRealizerOf(iter.node());
            double pW = r.getWidth();
            double pH = r.getHeight();
            // Width and height never drop below 1 here, whatever the delta.
            double w = pW + dx < 1 ? 1 : pW + dx;
            double h = pH + dy < 1 ? 1 : pH + dy;
            double mX = Math.abs(w - r.getWidth());
            double mY = Math.abs(h - r.getHeight());
            // mX and mY are half the actual size change, carrying the movement's sign; together
            // with the (pW - w) / 2 term they keep the opposite side fixed. For SE with pW 100 and
            // dx 10, w is 110 and mX is 5, so left + 5 - 5 leaves left unchanged. For NW with the
            // pointer moved 10 left, dx becomes 10, sx is -1, mX is -5 and left shifts by -10.
            mX *= sx / 2;
            mY *= sy / 2;

            // setBoundsClamped may replace w and h with the node's min or max size, so the actual
            // size is read back before ports are scaled.
            setBoundsClamped(r, r.getLeft() + mX + (pW - w) / 2, r.getTop() + mY + (pH - h) / 2, w, h);

            double cW = r.getWidth();
            double cH = r.getHeight();
            scaleNode(graph, iter.node(), pW, pH, cW, cH);

            // Only the grabbed node advances the reference point, so the next call measures its
            // movement from here.
            if (iter.node() == activeNode) {
               startX = x;
               startY = y;
               if (resizeMode == MODE_SCALE) {
                  // In scale mode, when the grabbed node collapses to width 1 from above, the
                  // horizontal handle flips side (NE becomes NW, for example) so continued
                  // dragging grows it the other way; height flips north and south likewise.
                  if (pW > 1 && w <= 1) {
                     direction = mirrorDirection();
                     applyCursor(direction);
                  }
                  if (pH > 1 && h <= 1) {
                     direction = rotateDirection();
                     applyCursor(direction);
                  }
               }
            }
            iter.next();
         }
      }

      view.updateView();
   }

   /**
    * Computes each selected node's new bounds from its snapshot and the total movement since the
    * press. The handle, the constrain modifier (keep the aspect ratio) and the keep-center
    * modifier choose which adjust helpers fill changes, and the bounds are then applied once per
    * node.
    */
   private void resizeFree(double x, double y) {
      double dx = x - pressPoint.x;
      double dy = y - pressPoint.y;

      Graph graph = getGraph();
      NodeIterator iter = graph.selectedNodes();
      while (iter.ok()) {
         Figure r = graph.nodeRealizerOf(iter.node());
         double startW = r.getWidth();
         double startH = r.getHeight();

         // Default limits allow any size of at least 1 by 1; a non-null Extent from asEdge
         // replaces each limit it defines.
         Point2 minSize = new Point2(1, 1);
         Point2 maxSize = new Point2(Double.MAX_VALUE, Double.MAX_VALUE);
         Extent e = r.asEdge();
         if (e != null) {
            minSize = e.getMin() != null ? e.getMin() : minSize;
            maxSize = e.getMax() != null ? e.getMax() : maxSize;
         }
         // Holds width, height, x and y deltas relative to the snapshot; entries left at 0 keep
         // the snapshot's value.
         double[] changes = new double[]{0, 0, 0, 0};

         // Nodes added after the press have no slot, and nodes not highlighted at the press have a
         // null slot; both are left untouched.
         if (iter.node().index() < originalBounds.length) {
            Rectangle2D.Double r2d = originalBounds[iter.node().index()];
            if (r2d != null) {
               // Aspect ratio of the snapshot, so 200 by 100 gives 2. With the constrain modifier,
               // the min and max sizes are reshaped to this ratio so that clamping one axis cannot
               // break it.
               double ar = r2d.getWidth() / r2d.getHeight();

               if (isConstrainEvent(lastEvent)) {
                  minSize = fitMinSize(ar, minSize);
                  maxSize = fitMaxSize(ar, maxSize);
               }
               switch (direction) {
                  case 0:
                     if (isConstrainEvent(lastEvent)) {
                        // One axis drives both. With ar 2, dx 10 and dy 2, ar * dy is 4, which is
                        // below 10, so width shrinks by 4 and height by 2; otherwise dx drives and
                        // height follows as dx / ar.
                        if (ar * dy < dx) {
                           if (isKeepCenterEvent(lastEvent)) {
                              adjustWidth(ar * dy, changes, minSize, maxSize, r2d, true);
                              adjustHeight(dy, changes, minSize, maxSize, r2d, true);
                           } else {
                              adjustWidth(ar * dy, changes, minSize, maxSize, r2d, false);
                              adjustHeight(dy, changes, minSize, maxSize, r2d, false);
                           }
                        } else {
                           if (isKeepCenterEvent(lastEvent)) {
                              adjustWidth(dx, changes, minSize, maxSize, r2d, true);
                              adjustHeight(dx / ar, changes, minSize, maxSize, r2d, true);
                           } else {
                              adjustWidth(dx, changes, minSize, maxSize, r2d, false);
                              adjustHeight(dx / ar, changes, minSize, maxSize, r2d, false);
                           }
                        }
                     } else {
                        if (isKeepCenterEvent(lastEvent)) {
                           adjustWidth(dx, changes, minSize, maxSize, r2d, true);
                           adjustHeight(dy, changes, minSize, maxSize, r2d, true);
                        } else {
                           adjustWidth(dx, changes, minSize, maxSize, r2d, false);
                           adjustHeight(dy, changes, minSize, maxSize, r2d, false);
                        }
                     }
                     break;
                  case 1:
                     if (isConstrainEvent(lastEvent)) {
                        if (isKeepCenterEvent(lastEvent)) {
                           adjustWidth(ar * dy, changes, minSize, maxSize, r2d, true);
                           adjustHeight(dy, changes, minSize, maxSize, r2d, true);
                        } else {
                           // Width changes by ar * dy in total, split evenly about the center
                           // (half the amount, doubled by keepCenter), while only the top moves
                           // with dy. With ar 2 and dy 10, width drops by 20, x moves 10 right and
                           // y moves 10 down.
                           adjustWidth(ar * dy * 0.5, changes, minSize, maxSize, r2d, true);
                           adjustHeight(dy, changes, minSize, maxSize, r2d, false);
                        }
                     } else {
                        if (isKeepCenterEvent(lastEvent)) {
                           adjustHeight(dy, changes, minSize, maxSize, r2d, true);
                        } else {
                           adjustHeight(dy, changes, minSize, maxSize, r2d, false);
                        }
                     }
                     break;
                  case 2:
                     if (isConstrainEvent(lastEvent)) {
                        // East-side handles grow with positive dx and north-side handles with
                        // negative dy, hence the sign flips here; adjustHorizontal changes only
                        // the width and leaves x alone.
                        if (-ar * dy > dx) {
                           if (isKeepCenterEvent(lastEvent)) {
                              adjustWidth(ar * dy, changes, minSize, maxSize, r2d, true);
                              adjustHeight(dy, changes, minSize, maxSize, r2d, true);
                           } else {
                              adjustHorizontal(-ar * dy, changes, minSize, maxSize, r2d);
                              adjustHeight(dy, changes, minSize, maxSize, r2d, false);
                           }
                        } else {
                           if (isKeepCenterEvent(lastEvent)) {
                              adjustWidth(-dx, changes, minSize, maxSize, r2d, true);
                              adjustHeight(-dx / ar, changes, minSize, maxSize, r2d, true);
                           } else {
                              adjustHorizontal(dx, changes, minSize, maxSize, r2d);
                              adjustHeight(-dx / ar, changes, minSize, maxSize, r2d, false);
                           }
                        }
                     } else {
                        if (isKeepCenterEvent(lastEvent)) {
                           adjustWidth(-dx, changes, minSize, maxSize, r2d, true);
                           adjustHeight(dy, changes, minSize, maxSize, r2d, true);
                        } else {
                           adjustHorizontal(dx, changes, minSize, maxSize, r2d);
                           adjustHeight(dy, changes, minSize, maxSize, r2d, false);
                        }
                     }
                     break;
                  case 3:
                     if (isConstrainEvent(lastEvent)) {
                        if (-ar * dy < dx) {
                           if (isKeepCenterEvent(lastEvent)) {
                              adjustWidth(-ar * dy, changes, minSize, maxSize, r2d, true);
                              adjustHeight(-dy, changes, minSize, maxSize, r2d, true);
                           } else {
                              adjustWidth(-ar * dy, changes, minSize, maxSize, r2d, false);
                              adjustVertical(dy, changes, minSize, maxSize, r2d);
                           }
                        } else {
                           if (isKeepCenterEvent(lastEvent)) {
                              adjustWidth(dx, changes, minSize, maxSize, r2d, true);
                              adjustHeight(dx / ar, changes, minSize, maxSize, r2d, true);
                           } else {
                              adjustWidth(dx, changes, minSize, maxSize, r2d, false);
                              adjustVertical(-dx / ar, changes, minSize, maxSize, r2d);
                           }
                        }
                     } else {
                        if (isKeepCenterEvent(lastEvent)) {
                           adjustWidth(dx, changes, minSize, maxSize, r2d, true);
                           adjustHeight(-dy, changes, minSize, maxSize, r2d, true);
                        } else {
                           adjustWidth(dx, changes, minSize, maxSize, r2d, false);
                           adjustVertical(dy, changes, minSize, maxSize, r2d);
                        }
                     }
                     break;
                  case 4:
                     if (isConstrainEvent(lastEvent)) {
                        if (isKeepCenterEvent(lastEvent)) {
                           adjustWidth(-ar * dy, changes, minSize, maxSize, r2d, true);
                           adjustHeight(-dy, changes, minSize, maxSize, r2d, true);
                        } else {
                           adjustWidth(-ar * dy * 0.5, changes, minSize, maxSize, r2d, true);
                           adjustVertical(dy, changes, minSize, maxSize, r2d);
                        }
                     } else {
                        if (isKeepCenterEvent(lastEvent)) {
                           adjustHeight(-dy, changes, minSize, maxSize, r2d, true);
                        } else {
                           adjustVertical(dy, changes, minSize, maxSize, r2d);
                        }
                     }
                     break;
                  // For SE both axes grow with positive deltas, so adjustHorizontal and
                  // adjustVertical take them without sign changes.
                  case 5:
                     if (isConstrainEvent(lastEvent)) {
                        if (ar * dy > dx) {
                           if (isKeepCenterEvent(lastEvent)) {
                              adjustWidth(-ar * dy, changes, minSize, maxSize, r2d, true);
                              adjustHeight(-dy, changes, minSize, maxSize, r2d, true);
                           } else {
                              adjustHorizontal(ar * dy, changes, minSize, maxSize, r2d);
                              adjustVertical(dy, changes, minSize, maxSize, r2d);
                           }
                        } else {
                           if (isKeepCenterEvent(lastEvent)) {
                              adjustWidth(-dx, changes, minSize, maxSize, r2d, true);
                              adjustHeight(-dx / ar, changes, minSize, maxSize, r2d, true);
                           } else {
                              adjustHorizontal(dx, changes, minSize, maxSize, r2d);
                              adjustVertical(dx / ar, changes, minSize, maxSize, r2d);
                           }
                        }
                     } else {
                        if (isKeepCenterEvent(lastEvent)) {
                           adjustWidth(-dx, changes, minSize, maxSize, r2d, true);
                           adjustHeight(-dy, changes, minSize, maxSize, r2d, true);
                        } else {
                           adjustHorizontal(dx, changes, minSize, maxSize, r2d);
                           adjustVertical(dy, changes, minSize, maxSize, r2d);
                        }
                     }
                     break;
                  case 6:
                     if (isConstrainEvent(lastEvent)) {
                        if (isKeepCenterEvent(lastEvent)) {
                           adjustWidth(dx, changes, minSize, maxSize, r2d, true);
                           adjustHeight(dx / ar, changes, minSize, maxSize, r2d, true);
                        } else {
                           adjustWidth(dx, changes, minSize, maxSize, r2d, false);
                           adjustHeight(dx / ar * .5, changes, minSize, maxSize, r2d, true);
                        }
                     } else {
                        if (isKeepCenterEvent(lastEvent)) {
                           adjustWidth(dx, changes, minSize, maxSize, r2d, true);
                        } else {
                           adjustWidth(dx, changes, minSize, maxSize, r2d, false);
                        }
                     }
                     break;
                  case 7:
                     if (isConstrainEvent(lastEvent)) {
                        if (isKeepCenterEvent(lastEvent)) {
                           adjustWidth(-dx, changes, minSize, maxSize, r2d, true);
                           adjustHeight(-dx / ar, changes, minSize, maxSize, r2d, true);
                        } else {
                           adjustHorizontal(dx, changes, minSize, maxSize, r2d);
                           adjustHeight(-dx / ar * 0.5, changes, minSize, maxSize, r2d, true);
                        }
                     } else {
                        if (isKeepCenterEvent(lastEvent)) {
                           adjustWidth(-dx, changes, minSize, maxSize, r2d, true);
                        } else {
                           adjustHorizontal(dx, changes, minSize, maxSize, r2d);
                        }
                     }
                     break;
                  default:
                     break;
               }

               double dW = changes[0];
               double dH = changes[1];
               double dX = changes[2];
               double dY = changes[3];

               // Nodes whose deltas are all zero keep their current bounds.
               if (dW != 0 || dH != 0 || dX != 0 || dY != 0) {
                  // Bounds are rebuilt from the snapshot, not from the current bounds.
                  setBoundsClamped(r, r2d.getX() + dX, r2d.getY() + dY, r2d.getWidth() + dW, r2d.getHeight() + dH);
                  double ew = r.getWidth();
                  double eh = r.getHeight();
                  // startW and startH are the sizes before this call, so ports are scaled only by
                  // this step, which keeps their offsets proportional.
                  scaleNode(graph, iter.node(), startW, startH, ew, eh);
               }
            }
         }
         iter.next();
      }
   }

   /**
    * Shrinks the max box to the ratio ar so it fits inside the given one. With ar 2 and a max of
    * 100 by 100, 2 exceeds 1, so height becomes 50 and width stays 100.
    */
   private Point2 fitMaxSize(double ar, Point2 maxSize) {
      double w = maxSize.getWidth();
      double h = maxSize.getHeight();
      // ar = w / h
      // w  = ar * h;
      // h = w / ar
      if (ar > maxSize.getWidth() / maxSize.getHeight())
         h = maxSize.getWidth() / ar;
      else
         w = maxSize.getHeight() * ar;

      return new Point2(w, h);
   }

   /**
    * Grows the min box to the ratio ar so it encloses the given one. With ar 2 and a min of 10 by
    * 10, width becomes 20 and height stays 10; with ar 0.5, height becomes 20 instead.
    */
   private Point2 fitMinSize(double ar, Point2 minSize) {
      double w = minSize.getWidth();
      double h = minSize.getHeight();
      // ar = w / h
      // w  = ar * h;
      // h = w / ar
      if (ar < minSize.getWidth() / minSize.getHeight())
         h = minSize.getWidth() / ar;
      else
         w = minSize.getHeight() * ar;

      return new Point2(w, h);
   }

   /**
    * getConstrainModifierMask is inherited; free mode tests it against lastEvent to decide whether
    * the snapshot's aspect ratio is kept.
    */
   protected boolean isConstrainEvent(MouseEvent e) {
      return (e.getModifiers() & getConstrainModifierMask()) != 0;
   }

   /**
    * Free mode tests this against lastEvent; a set bit makes the size change symmetrically about
    * the center.
    */
   protected boolean isKeepCenterEvent(MouseEvent e) {
      return (e.getModifiers() & getKeepCenterMask()) != 0;
   }

   /**
    * Fires a property change under keepCenterProperty only when the mask actually changes.
    */
   public void setKeepCenterMask(int keepCenterMask) {
      int old = this.keepCenterMask;
      if (old != keepCenterMask) {
         this.keepCenterMask = keepCenterMask;
         firePropertyChange(ResizeTool.keepCenterProperty, old, keepCenterMask);
      }
   }

   public int getKeepCenterMask() {
      return keepCenterMask;
   }

   /**
    * Stores a plain height delta in changes[1] and leaves y alone, for south-side handles where a
    * positive dH grows the node. Shrinking is capped by the min height, and growth by the max
    * height unless that is Double.MAX_VALUE. With height 100, min 90 and dH -20, changes[1]
    * becomes -10; a dH of 0 writes nothing.
    */
   private void adjustVertical(double dH, double[] changes, Point2 minSize, Point2 maxSize, Rectangle2D.Double r2d) {
      if (dH < 0) {
         double minH = minSize.getHeight();
         if (minH >= 0 && r2d.getHeight() + dH < minH) {
            changes[1] = minH - r2d.getHeight();
         } else
            changes[1] = dH;
      } else if (dH > 0) {
         double maxH = maxSize.getHeight();
         if (maxH < Double.MAX_VALUE && r2d.getHeight() + dH > maxH) {
            changes[1] = maxH - r2d.getHeight();
         } else {
            changes[1] = dH;
         }
      }
   }

   /**
    * Width counterpart of adjustVertical for east-side handles, writing changes[0] and leaving x
    * alone.
    */
   private void adjustHorizontal(double dW, double[] changes, Point2 minSize, Point2 maxSize, Rectangle2D.Double r2d) {
      if (dW < 0) {
         double minW = minSize.getWidth();
         if (minW >= 0 && r2d.getWidth() + dW < minW) {
            changes[0] = minW - r2d.getWidth();
         } else
            changes[0] = dW;
      } else if (dW > 0) {
         double maxW = maxSize.getWidth();
         if (maxW < Double.MAX_VALUE && r2d.getWidth() + dW > maxW) {
            changes[0] = maxW - r2d.getWidth();
         } else {
            changes[0] = dW;
         }
      }
   }

   /**
    * Handles a moving west side, where a positive dW shrinks the node. Width changes by -dW times
    * scale and x by dW, so with keepCenter (scale 2) both sides move and the center stays. With
    * width 100, dW 10 and keepCenter, width changes by -20 and x by +10; with a min of 90, the
    * width delta is capped at -10 and x moves 5. A negative dW grows the node, capped by the max
    * width.
    */
   private void adjustWidth(double dW, double[] changes, Point2 minSize, Point2 maxSize, Rectangle2D.Double r2d, boolean keepCenter) {
      double scale = keepCenter ? 2 : 1;

      if (dW > 0) {
         double minW = minSize.getWidth();
         if (minW >= 0 && r2d.getWidth() - dW * scale < minW) {
            changes[0] = minW - r2d.getWidth();
            changes[2] = -changes[0] / scale;
         } else {
            changes[0] = -dW * scale;
            changes[2] = dW;
         }
      } else if (dW < 0) {
         double maxW = maxSize.getWidth();
         if (maxW < Double.MAX_VALUE && r2d.getWidth() - dW * scale > maxW) {
            changes[0] = maxW - r2d.getWidth();
            changes[2] = -changes[0] / scale;
         } else {
            changes[2] = dW;
            changes[0] = -dW * scale;
         }
      }
   }

   /**
    * Height counterpart of adjustWidth, writing changes[1] and changes[3]; a positive dH shrinks
    * the node from the top.
    */
   private void adjustHeight(double dH, double[] changes, Point2 minSize, Point2 maxSize, Rectangle2D.Double r2d, boolean keepCenter) {
      double scale = keepCenter ? 2 : 1;

      if (dH > 0) {
         double minH = minSize.getHeight();
         if (minH >= 0 && r2d.getHeight() - dH * scale < minH) {
            changes[1] = minH - r2d.getHeight();
            changes[3] = -changes[1] / scale;
         } else {
            changes[1] = -dH * scale;
            changes[3] = dH;
         }
      } else if (dH < 0) {
         double maxH = maxSize.getHeight();
         if (maxH < Double.MAX_VALUE && r2d.getHeight() - dH * scale > maxH) {
            changes[1] = maxH - r2d.getHeight();
            changes[3] = -changes[1] / scale;
         } else {
            changes[3] = dH;
            changes[1] = -dH * scale;
         }
      }
   }

   /**
    * Converts the old and new sizes into factors, so 100 to 150 wide gives 1.5; a non-positive old
    * size yields a factor of 1.
    */
   protected void scaleNode(Graph graph, Node2 node, double lW, double lH, double rW, double rH) {
      scaleChildren(graph, node, lW > 0 ? rW / lW : 1, lH > 0 ? rH / lH : 1, false);
   }

   /**
    * Multiplies the source port offset of each outgoing edge and the target port offset of each
    * incoming edge by the factors, so ports stay at the same relative spot. Edges for which
    * isConstrainedHandle holds also get their end point moved to the port's new absolute position;
    * with constraintOnly, used after snapping, their path is normalized as well.
    */
   private void scaleChildren(Graph graph, Node2 node, double sx, double sy, boolean constraintOnly) {
      Figure realizer = graph.nodeRealizerOf(node);
      for (Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
         EdgeModel editor = graph.edgeRealizerOf(edge);
         Port source = editor.getSourcePort();
         source.setOffset(source.getOffsetX() * sx, source.getOffsetY() * sy);
         if (isConstrainedHandle(edge)) {
            LayoutUtil.updateEndPoint(view, editor, source.getAbsoluteX(realizer), source.getAbsoluteY(realizer), true);
            if (constraintOnly)
               CurveEditTool.normalizePath(editor);
         }
      }
      for (Edge edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
         EdgeModel editor = graph.edgeRealizerOf(edge);
         Port target = editor.getTargetPort();
         target.setOffset(target.getOffsetX() * sx, target.getOffsetY() * sy);
         if (isConstrainedHandle(edge)) {
            LayoutUtil.updateEndPoint(view, editor, target.getAbsoluteX(realizer), target.getAbsoluteY(realizer), false);
            if (constraintOnly)
               CurveEditTool.normalizePath(editor);
         }
      }
   }

   // swaps the left and right handles
   byte mirrorDirection() {
      switch (direction) {
         case 0:
            return 2;
         case 2:
            return 0;
         case 3:
            return 5;
         case 5:
            return 3;
         case 6:
            return 7;
         case 7:
            return 6;
         default:
            return direction;
      }
   }

   // swaps the top and bottom handles
   byte rotateDirection() {
      switch (direction) {
         case 0:
            return 3;
         case 1:
            return 4;
         case 2:
            return 5;
         case 3:
            return 0;
         case 4:
            return 1;
         case 5:
            return 2;
         default:
            return direction;
      }
   }


   /**
    * Applies the Extent's min and max sizes when the figure has one. When a size is clamped and
    * the requested x or y differs from the current one, the position is recomputed from the
    * current left plus width (or top plus height), keeping that side in place. With left 0, width
    * 100 and a request of x 50, width 50 and min 80, the result is width 80 at x 20.
    */
   protected void setBoundsClamped(Figure realizer, double x, double y, double w, double h) {
      if (realizer.asEdge() != null) {
         Extent minOrMax = realizer.asEdge();
         Point2 min = minOrMax.getMin();
         if (min != null && w < min.getWidth()) {
            w = min.getWidth();
            if (x != realizer.getLeft())
               x = realizer.getLeft() + realizer.getWidth() - w;
         }
         if (min != null && h < min.getHeight()) {
            h = min.getHeight();
            if (y != realizer.getTop()) {
               y = realizer.getTop() + realizer.getHeight() - h;
            }
         }
         Point2 max = minOrMax.getMax();
         if (max != null && w > max.getWidth()) {
            w = max.getWidth();
            if (x != realizer.getLeft()) {
               x = realizer.getLeft() + realizer.getWidth() - w;
            }
         }

         if (max != null && h > max.getHeight()) {
            h = max.getHeight();
            if (y != realizer.getTop()) {
               y = realizer.getTop() + realizer.getHeight() - h;
            }
         }
      }

      realizer.setBounds(x, y, w, h);
   }

   /**
    * Completes the resize operation by returning to the waiting state.
    */
   public void endResize(double x, double y) {
      // Only a resize that started on a handle snaps nodes and fires the post-event matching the
      // pre-event from beginResize.
      if (resizing) {
         resizing = false;
         snapToGrid();
         this.view.setDisplayPolicy(0);
         getGraph().firePostEvent();
         setEditing(false);

         resetState();
      } else if (pendingRelease) {
         pendingRelease = false;
         resetState();
      }
   }

   public void setActive(boolean value) {
      // Reactivation drops any release still pending from a cancel.
      if (value)
         pendingRelease = false;
      super.setActive(value);
   }

   /**
    * Detaches the cancel-key listener and drops the snapshot so a later drag cannot use stale
    * bounds.
    */
   public void resetState() {
      if (keyListener != null) {
         view.getCanvasComponent().removeKeyListener(keyListener);
         keyListener = null;
      }
      resizing = false;
      originalBounds = null;
      pressPoint = null;
      setEditing(false);
      super.resetState();
   }

   protected void cancelResize() {
      Graph graph = this.view.getGraph();
      // Restores each selected node that has a snapshot, going through setBoundsClamped.
      if (originalBounds != null) {
         NodeIterator iter = graph.selectedNodes();
         while (iter.ok()) {
            Node2 node = iter.node();
            Rectangle2D.Double r2d = node.index() < originalBounds.length ? originalBounds[node.index()] : null;
            Figure realizer = graph.nodeRealizerOf(node);
            if (r2d != null)
               setBoundsClamped(realizer, r2d.getX(), r2d.getY(), r2d.getWidth(), r2d.getHeight());
            iter.next();
         }
      }
      this.view.setDisplayPolicy(0);
      this.view.updateView();
      // While the button is still held, clearing resizing makes further drags do nothing, and
      // pendingRelease lets the coming release reset state; otherwise state resets at once.
      if (resizing) {
         resizing = false;
         pendingRelease = true;
      } else {
         setEditing(false);
         resetState();
      }
   }

   /**
    * Passes each highlighted node's snapped center coordinates to setLocation, then refreshes edge
    * ends with factors of 1. That leaves port offsets unchanged but updates and normalizes edges
    * for which isConstrainedHandle holds.
    */
   void snapToGrid() {
      Graph graph = getGraph();
      NodeIterator iter = graph.nodes();
      while (iter.ok()) {
         Figure r = graph.nodeRealizerOf(iter.node());
         if (r.isHighlighted()) {
            double cx = r.getCenterX();
            double cy = r.getCenterY();
            r.setLocation(snapX(cx), snapY(cy));
            scaleChildren(graph, iter.node(), 1, 1, true);
         }
         iter.next();
      }
   }


   /**
    * Maps a handle id to the matching AWT resize cursor; 8 or any other value gives the default
    * cursor.
    */
   public static Cursor cursorFor(byte direction) {
      switch (direction) {
         case 0:
            return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
         case 1:
            return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
         case 2:
            return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
         case 3:
            return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
         case 4:
            return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
         case 5:
            return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
         case 6:
            return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
         case 7:
            return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
         default:
            return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
      }
   }

   private void applyCursor(byte direction) {
      this.view.setViewCursor(cursorFor(direction));
   }

   /**
    * Clamps the pointer in constrained mode using the active node's current size and the grab
    * offset from the press. For east handles (2, 5, 7), cx may not fall below startWidth + hx; for
    * west handles (0, 3, 6), it may not exceed startRight - hx; north and south handles bound cy
    * the same way using startHeight, startBottom and hy. Inside the band, when the pointer moves
    * outward or holds, startX or startY takes the clamped value; a clamp breaks out of its switch
    * before that update.
    */
   Point3 constrainPoint(double x, double y) {
      Graph graph = this.view.getGraph();

      double startWidth = graph.getNodeWidth(activeNode);
      double startHeight = graph.getNodeHeight(activeNode);
      double startRight = startWidth + graph.getNodeCenterX(activeNode);
      double startBottom = startHeight + graph.getNodeCenterY(activeNode);

      double hx = grabOffset.x;
      double hy = grabOffset.y;

      double cx = x;
      double cy = y;

      switch (direction) {
         case 2:
         case 5:
         case 7:
            if (cx < startWidth + hx) {
               cx = startWidth + hx;
               break;
            }
            if (cx < startRight + hx && startX <= x)
               startX = cx;
            break;
         default:
            break;
      }
      switch (direction) {
         case 0:
         case 3:
         case 6:
            if (cx > startRight - hx) {
               cx = startRight - hx;
               break;
            }
            if (cx > startWidth - hx && startX >= x)
               startX = cx;
            break;
         default:
            break;
      }
      switch (direction) {
         case 0:
         case 1:
         case 2:
            if (cy > startBottom - hy) {
               cy = startBottom - hy;
               break;
            }
            if (cy > startHeight - hy && startY >= y)
               startY = cy;
            break;
         default:
            break;
      }
      switch (direction) {
         case 3:
         case 4:
         case 5:
            if (cy < startHeight + hy) {
               cy = startHeight + hy;
               break;
            }
            if (cy < startBottom + hy && startY <= y) {
               startY = cy;
            }
            break;
         default:
            break;
      }

      return new Point3(cx, cy);
   }

   /**
    * Records how far the press lies from the active node's reference values: x - startRight for
    * east handles, startWidth - x for west, startHeight - y for north and y - startBottom for
    * south. An axis the handle does not control keeps 0, so N (1) gives hx 0.
    */
   Point3 computeOffset(double x, double y) {
      Graph graph = this.view.getGraph();

      double startWidth = graph.getNodeWidth(activeNode);
      double startHeight = graph.getNodeHeight(activeNode);
      double startRight = startWidth + graph.getNodeCenterX(activeNode);
      double startBottom = startHeight + graph.getNodeCenterY(activeNode);

      double hx = 0;
      double hy = 0;

      switch (direction) {
         case 2:
         case 5:
         case 7:
            hx = x - startRight;
            break;
         default:
            break;
      }
      switch (direction) {
         case 0:
         case 3:
         case 6:
            hx = startWidth - x;
            break;
         default:
            break;
      }
      switch (direction) {
         case 0:
         case 1:
         case 2:
            hy = startHeight - y;
            break;
         default:
            break;
      }
      switch (direction) {
         case 3:
         case 4:
         case 5:
            hy = y - startBottom;
            break;
         default:
            break;
      }

      return new Point3(hx, hy);
   }

   /**
    * Returns the {@link java.awt.event.KeyEvent KeyEvent} code that will cancel a resize
    * operation.  The default is {@link java.awt.event.KeyEvent#VK_ESCAPE escape}.
    * @see #setCancelKeyCode(int)
    */
   public int getCancelKeyCode() {
      return cancelKeyCode;
   }

   /**
    * Sets the {@link java.awt.event.KeyEvent KeyEvent} code that will cancel a resize
    * operation.  The default is {@link java.awt.event.KeyEvent#VK_ESCAPE escape}. A negative
    * number prevents installing the key listener.
    * @see #getCancelKeyCode
    */
   public void setCancelKeyCode(int cancelKeyCode) {
      // A negative code stops installation at the next beginResize; a listener already installed
      // stays until it detaches itself.
      this.cancelKeyCode = cancelKeyCode;
   }

   /**
    * Cancels a resize operation that is still being edited.
    */
   public void commit() throws UnsupportedOperationException {
      // Rolls the edit back through cancelResize rather than keeping it; nothing happens when no
      // edit is in progress.
      if (isEditing())
         cancelResize();
   }

}
