package com.lanretra;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * An class that wobbles JLists.
 */
public class ListRollover
    implements HighlightPainter {
  /**
   * The list whose cells are watched; every listener below is installed on it.
   */
  private JList list;

  // 1 = width only, 2 = height, anything else = both
  private int expandMode = 3;
  /**
   * Kept in screen coordinates so the hover can be re-resolved after the list moves or resizes
   * under a still pointer. Null means the pointer has left, and the component listener then does
   * nothing.
   */
  private Point lastScreenPoint;

  private HoverPopup popup;
  private Timer timer;

  private boolean enabled = true;
  private Dimension popupSize;
  /**
   * -1 means no cell is hovered, and getRendererComponent then returns null.
   */
  private int hoverIndex = -1;
  /**
   * Reused and overwritten by computeOverflow. Each side holds how many pixels the popup reaches
   * past the visible rectangle on that side.
   */
  private Insets overflowInsets = new Insets(0, 0, 0, 0);


  /**
   * Creates a ListRollover object that wobbles the specified list.
   */
  public ListRollover(JList list) {
    this.list = list;
    installListeners();
  }


  private void installListeners() {
    ListRolloverHost lh = new ListRolloverHost();
    popup = new HoverPopup(lh);

    // Non-repeating, so each restart gives at most one showing of the popup.
    timer = new Timer(0, new ListDelayAction());
    timer.setRepeats(false);

    // using a custom mouse listener rather that
    //  a mouse motion listener allows us to
    //  detect when the mouse leaves the window.
    list.addMouseListener(new MouseAdapter() {
      public void mouseExited(MouseEvent e) {
        timer.stop();
        // An exit whose point is still inside the visible area keeps the hover state. Only a real
        // exit clears it.
        if (!list.getVisibleRect().contains(e.getPoint())) {
          hidePopup();
          hoverIndex = -1;
          lastScreenPoint = null;
        }
      }
      public void mousePressed(MouseEvent e) {
        // If the user clicked while the popup in showing,
        //  refresh it now and allow click to pass through.
        if (popup != null && popup.isShowing())
          popup.refresh();
      }
    });

    list.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        if (!enabled)
          return;
        Point p = new Point(e.getPoint());
        SwingUtilities.convertPointToScreen(p, list);
        lastScreenPoint = p;
        int index = list.locationToIndex(e.getPoint());
        // Any change of cell, or no cell at all, drops the popup and any pending showing before
        // the new cell is looked at.
        if (hoverIndex != index || index == -1) {
          hidePopup();
          timer.stop();
        }

        // Appending empty space below the last item
        //  causes locationToIndex() to return the last
        //  element.  Work around this.
        ListModel model = list.getModel();
        if (index != -1 && model != null &&
            index == model.getSize() - 1 &&
            !list.getCellBounds(index, index).contains(e.getX(), e.getY()))
          index = -1;

        // Moving within the same cell falls through both branches, so the pending timer is not
        // restarted on every pixel.
        if (index == -1) {
          hoverIndex = index;
        } else if (index != hoverIndex) {
          hoverIndex = index;
          computeOverflow();
          // The delay starts only when the cell's content does not fit the visible area in the
          // directions chosen by expandMode.
          if (isOverflowing(overflowInsets, expandMode))
            timer.restart();
        }
      }

      public void mouseDragged(MouseEvent e) {
        // stop all activity during drag.
        if (!enabled)
          return;
        hidePopup();
        timer.stop();
      }
    });

    // If the user tries to scroll the list while the
    //  pointer is over a cell, we must re-dispatch
    //  this event to the viewport.
    list.addMouseWheelListener(new MouseWheelListener() {
      public void mouseWheelMoved(MouseWheelEvent e) {
        list.getParent().dispatchEvent(e);
      }
    });

    list.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // stop all activity during keyboard use.
        if (!enabled)
          return;
        hidePopup();
        timer.stop();
      }
    });

    // make sure the popup isn't
    // still showing when we're not!
    list.addHierarchyListener(new HierarchyListener() {
      public void hierarchyChanged(HierarchyEvent e) {
        if (!enabled)
          return;
        if (((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) &&
            !list.isShowing()) {
          timer.stop();
          hidePopup();
          lastScreenPoint = null;
        }
      }
    });

    list.addComponentListener(new ComponentAdapter() {
      // It's possible for our list to move without the mouse
      //  moving, which means the changes in viewport and
      //  layout won't be caught.  Pick them up here.
      public void componentResized(ComponentEvent e) {
        if (!enabled || lastScreenPoint == null)
          return;
        // Copied because convertPointFromScreen changes its argument in place, and lastScreenPoint
        // must stay in screen coordinates.
        Point p = new Point(lastScreenPoint);
        SwingUtilities.convertPointFromScreen(p, list);
        updateForPoint(p.x, p.y);
      }

      // It's possible for our list to move without the mouse
      //  moving, which means the changes in viewport and
      //  layout won't be caught.  Pick them up here.
      public void componentMoved(ComponentEvent e) {
        if (!enabled || lastScreenPoint == null)
          return;
        Point p = new Point(lastScreenPoint);
        SwingUtilities.convertPointFromScreen(p, list);
        updateForPoint(p.x, p.y);
      }
    });
  }
  /**
   * Enables or disables hover.
   */
  public void setHoverEnabled(boolean b) {
    this.enabled = b;
    if (!this.enabled)
      popup.hide();
  }

  /**
   * Returns true if hover is enabled.
   */
  public boolean isHoverEnabled() {
    return this.enabled;
  }

  /**
   * Returns the truncation mode.
   */
  public int getMode() {
    return expandMode;
  }

  /**
   * Sets the truncation mode; 1 for width only,
   * 2 for height, any other value for both.
   */
  public void setMode(int m) {
    expandMode = m;
  }

  /**
   * Sets the appearance delay in milliseconds.
   */
  public void setPopupDelay(int d) {
    timer.setDelay(d);
    timer.setInitialDelay(d);
  }

  private class ListDelayAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Hiding first makes the popup always rebuilt from the current renderer and overflow.
      hidePopup();
      showPopup();
    }
  }

  /**
   * Hides the popup if it is visible.
   */
  public void hidePopup() {
    if (popup != null && popup.isShowing()) {
      popup.hide();
      // The whole list is marked dirty so the area the popup covered is repainted.
      RepaintManager.currentManager(list).markCompletelyDirty(list);
    }
  }


  public Component getRendererComponent() {
    if (hoverIndex == -1)
      return null;
    // The hovered index can pass the model size when items are removed while the pointer rests on
    // a cell.
    if (hoverIndex >= list.getModel().getSize()) {
      hidePopup();     // must have been removed somehow.
      return null;
    }

    Object value = list.getModel().getElementAt(hoverIndex);
    boolean selected =
      list.getSelectionModel().isSelectedIndex(hoverIndex);
    // The focus cue is drawn only when the list owns focus and the hovered cell is the lead, as
    // the list itself would draw it.
    boolean focused =
      (list.isFocusOwner() &&
       (hoverIndex == list.getLeadSelectionIndex()));

    return list.getCellRenderer().getListCellRendererComponent
      (list,
       value,
       hoverIndex,
       selected,
       focused);
  }



  /**
   * Takes an event from the popup, moves it into list coordinates and re-dispatches it to the
   * list. Events already from the list are dropped so they are not dispatched twice.
   */
  void dispatchMouseEvent(MouseEvent e) {
    if (e.getComponent() == this.list)
      return;   // no reason to re-dispatch these
    translateToCell(e);
    if (e.getID() == MouseEvent.MOUSE_ENTERED)
      return;   // do not propogate enter events.
    if (e.getID() == MouseEvent.MOUSE_EXITED &&
	list.getVisibleRect().contains(e.getPoint()))
      return;   // do not propogate spurious exit events

    // a move outside the visible area is forwarded
    //  as an exit event.
    if (e.getID() == MouseEvent.MOUSE_MOVED &&
	!list.getVisibleRect().contains(e.getPoint()))
      e = new MouseEvent(e.getComponent(),
			 MouseEvent.MOUSE_EXITED,
			 e.getWhen(),
			 e.getModifiers(),
			 e.getX(), e.getY(),
			 e.getClickCount(),
			 false);

    if (e instanceof MouseWheelEvent) {
      list.dispatchEvent(new ForwardedWheelEvent
                         ((MouseWheelEvent)e, list));
    }
    else
      list.dispatchEvent(new ForwardedMouseEvent(e, list));
  }

  private void translateToCell(MouseEvent e) {
    if (hoverIndex != -1) {
      Rectangle r = list.getCellBounds(hoverIndex, hoverIndex);
      Point p = r.getLocation();
      // Adds the cell origin. For example, a cell at y=40 and a popup point (5,3) give (5,43) in
      // the list.
      e.translatePoint(p.x, p.y);
    }
    // From here getComponent() returns the list, so the MOUSE_EXITED built below is sourced from
    // the list too.
    e.setSource(list);
  }

  /**
   * Re-checks the hover for a point in list coordinates. While the popup is showing and still
   * overflowing, it is replaced at once instead of waiting for the delay.
   */
  private void updateForPoint(int x, int y) {
    int index = list.locationToIndex(new Point(x, y));
    if (index == -1) {
      hidePopup();
      timer.stop();
    } else {      // in case of empty space
      ListModel model = list.getModel();
      if (model != null && index == model.getSize() - 1 &&
          !list.getCellBounds(index, index).contains(x, y))
        index = -1;
    }
    hoverIndex = index;
    if (index != -1) {
      computeOverflow();
      if (isOverflowing(overflowInsets, expandMode)) {
        if (popup.isShowing()) {
          hidePopup();
          showPopup();
        } else if (!timer.isRunning())
          timer.restart();
      } else if (popup.isShowing())
        hidePopup();
    }
  }

  private void showPopup() {
    if (!enabled)
      return;
    // We are potentially making the popup much larger than the
    // cell, since we're drawing it also to overflow the list
    // visible area.  To compensate for this, add to our
    // border insets, which eliminates the effect of larger
    // width/height than the original cell.
    popup.setPadding(overflowInsets.top, overflowInsets.left,
                     overflowInsets.bottom, overflowInsets.right);

    Insets p = new Insets(0, 0, 0, 0);
    Rectangle cellBounds = list.getCellBounds(hoverIndex, hoverIndex);
    if (cellBounds == null)
      return;
    Point r = cellBounds.getLocation();
    r.x -= p.left;
    r.y -= p.top;

    // popupSize comes from computeOverflow, which must have run for this hoverIndex first.
    popup.show(r.x, r.y, popupSize.width, popupSize.height);
  }


  /**
   * Example: with the visible x at 20 and width 100, and the cell at x=0 with a preferred width of
   * 150, the width stays 150, left is 20 and right is 0-20+150-100 = 30.
   */
  private void computeOverflow() {
    Rectangle visibleRect = list.getVisibleRect();
    // Needs a valid hoverIndex, since getCellBounds is used before the renderer is checked.
    Point location = list.getCellBounds(hoverIndex, hoverIndex).getLocation();
    Component c = getRendererComponent();
    if (c == null)
      return;
    c.invalidate();
    popupSize = c.getPreferredSize();

    // A cell starting at or left of the visible edge is widened to reach at least the visible
    // right edge.
    if(location.x <= visibleRect.x){
      popupSize.width =
          Math.max(popupSize.width, visibleRect.x - location.x + visibleRect.width);
    }

    overflowInsets.left = Math.max(0, visibleRect.x - location.x);
    overflowInsets.right =
      Math.max(0, location.x - visibleRect.x +
               popupSize.width - visibleRect.width);
    overflowInsets.top = Math.max(0, visibleRect.y - location.y);
    overflowInsets.bottom =
      Math.max(0, location.y - visibleRect.y +
               popupSize.height - visibleRect.height);
  }

  /**
   * Mode 1 is true only for sideways overflow with no vertical overflow. Mode 2 counts vertical
   * overflow alone. Any other mode counts any side.
   */
  private static boolean isOverflowing(Insets o, int overflowType) {
    if (overflowType == 1)
      return ((o.left > 0 || o.right > 0) &&
              o.top == 0 && o.bottom == 0);
    else if (overflowType == 2)
      return (o.top > 0 || o.bottom > 0);
    else
      return (o.left > 0 || o.right > 0 ||
              o.top > 0 || o.bottom > 0);
  }

//Implementation of RolloverHost for ListModels.
  class ListRolloverHost implements RolloverHost {
    public Component getPopupComponent() {
      return getRendererComponent();
    }
    public void forwardMouseEvent(MouseEvent e) {
      dispatchMouseEvent(e);
    }
    public JComponent getOwnerComponent() {
      return list;
    }
    public JComponent getAuxiliaryComponent() {
      return null;
    }
  }
}
