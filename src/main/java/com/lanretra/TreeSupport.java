package com.lanretra;

import java.awt.Component;
import java.awt.Container;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTableModel;

/**
 * An class that wobbles JTables.
 */
public class TreeSupport
    implements HighlightPainter {
  private JTable table;

  // 1 = width only, 2 = height, anything else = both
  private int expandMode = 3;
  /**
   * Only the width grows past the cell. The height stays at the cell height, so vertical overflow
   * comes only from the cell being scrolled partly out of view.
   */
  private boolean expandWidth = true, expandHeight = false;
  /**
   * pressedRow and pressedColumn name the cell whose popup was dismissed by a click. No popup is
   * shown there again until the pointer reaches another cell, and they are set to -1 then.
   */
  private int hoverRow, hoverColumn, pressedRow, pressedColumn;

  private HoverPopup popup;
  private Timer timer;

  private boolean enabled = true;
  private Dimension popupSize;
  private Insets overflowInsets = new Insets(0, 0, 0, 0);
  private Point lastScreenPoint;

  /** The column the rows of a tree table are sorted by; -1 keeps their order. */
  private int sortColumn = -1;
  private boolean sortAscending = true;
  /** Sibling rows are sorted from this level down; top-level rows are at level 1. */
  private int sortLevel;


  /**
   * Creates a TreeSupport object that wobbles the specified
   * table.
   */
  public TreeSupport(JTable table) {
    this.table = table;
    installListeners();
  }


  private void installListeners() {
    // Set the grid color here so that it is fairly subtle.
    // This is also needed when the L&F changes.
    table.setGridColor(UIManager.getColor("control"));

    TableRolloverHost th = new TableRolloverHost();
    popup = new TableHoverPopup(th);

    timer = new Timer(0, new TableDelayAction());
    timer.setRepeats(false);
    // Starts with no hovered cell. This runs after the popup is created, though hidePopup also
    // tolerates a null popup.
    resetHover();

    table.addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e) {
        if (!enabled)
          return;
        // Only events from the table itself clear the hover, so the next move is always treated as
        // a new cell.
        if (e.getSource() == table) {
          hoverRow = -1;
          hoverColumn = -1;
        }
      }

      public void mouseExited(MouseEvent e) {
        if (!enabled)
          return;
        timer.stop();
        if (!table.getVisibleRect().contains(e.getPoint())) {
          // Pointer is leaving table completely
          hidePopup();
          lastScreenPoint = null;
        }

      }

      public void mousePressed(MouseEvent e) {
        if (!enabled)
          return;
        // If the user clicked while the popup in showing,
        // hide it and allow click to pass through.
        if (popup.isShowing()) {
          hidePopup();
          // Remembers the clicked cell so the pointer resting there does not bring the popup
          // straight back.
          pressedRow = hoverRow;
          pressedColumn = hoverColumn;
        }
      }
    });

    table.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        // stop all activity during drag
        if (!enabled)
          return;
        hidePopup();
        timer.stop();
      }

      public void mouseMoved(MouseEvent e) {
        if (!enabled)
          return;
        // Kept in screen coordinates, converted from whichever component sent the event, so
        // updateForPoint can re-resolve the cell after the table moves.
        lastScreenPoint = new Point(e.getX(), e.getY());
        SwingUtilities.convertPointToScreen(lastScreenPoint, e.getComponent());
        updateForPoint();
      }
    });

    // If the user tries to scroll the table while the
    //  pointer is over a cell, we must re-dispatch
    //  this event to the viewport.
    table.addMouseWheelListener(new MouseWheelListener() {
      public void mouseWheelMoved(MouseWheelEvent e) {
        if (!enabled)
          return;
        Container parent = table.getParent();
        if (parent != null)
          parent.dispatchEvent(e);
      }
    });


    // make sure the popup isn't
    // still showing when we're not!
    table.addHierarchyListener(new HierarchyListener() {
      public void hierarchyChanged(HierarchyEvent e) {
        if (!enabled)
          return;
        if (((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) &&
            !table.isShowing()) {
          timer.stop();
          hidePopup();
          lastScreenPoint = null;
        }
      }
    });

    // It's possible for our table to move without the mouse
    //  moving, which means the changes in viewport and
    //  layout won't be caught.  Pick them up here.
    table.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        if (!enabled)
          return;
        updateForPoint();
      }

      public void componentMoved(ComponentEvent e) {
        if (!enabled)
          return;
        updateForPoint();
      }
    });

    // If the model or editor changes, we're going to stop
    //  our animation just for safety.
    table.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        String property = e.getPropertyName();
        // "tableCellEditor" and "model" are JTable bound property names. A new editor or model
        // drops the current hover.
        if (property.equals("tableCellEditor") || property.equals("model"))
          resetHover();
      }
    });

    // We must stop the table animation when
    //  the user begins to type to avoid occluding the
    //  editor component.
    table.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (!enabled)
          return;
        hidePopup();
        timer.stop();
      }
    });

    // Let's not kill ourselves if the L&F changes.
    UIManager.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("lookAndFeel")) {
          // Reset the Grid Color again to a LNF default
          // to ensure contrast.
          table.setGridColor(UIManager.getColor("control"));
          if (popup != null)
            popup.updateUI();
        }
      }
    });
  }


  private void updateForPoint() {
    if (lastScreenPoint == null) {
      hidePopup();
      return;
    }

    // Cloned because convertPointFromScreen changes its argument in place.
    Point p = (Point) lastScreenPoint.clone();
    SwingUtilities.convertPointFromScreen(p, table);
    int row = table.rowAtPoint(p),
        column = table.columnAtPoint(p);

    // rolled over cell may have changed,
    //   although mouse pointer hasn't moved.  If the pointer
    //   has just moved from the last cell it was pressed
    //   in, give up.

    if (hoverRow != row || hoverColumn != column) {
      hidePopup();
      hoverRow = row;
      hoverColumn = column;
      timer.stop();
      // Still in the cell where a click dismissed the popup. The pressed cell stays set until
      // another cell is reached.
      if(row==pressedRow && column==pressedColumn)
        return;
      pressedRow=-1;
      pressedColumn=-1;
      if (row != -1 && column != -1) {
        computeOverflow();
        if (isOverflowing(overflowInsets, expandMode)) {
          // One extra pixel each way offsets the one-pixel shift up and left in showPopup, so the
          // right and bottom edges stay where computeOverflow put them.
          popupSize.width++;
          popupSize.height++;
          timer.restart();
        }
      }
    }
  }


  private void resetHover() {
    hoverRow = hoverColumn = -1;
    hidePopup();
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

  private class TableDelayAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      hidePopup();
      // The timer can fire after the pointer has left every cell.
      if(hoverRow == -1  || hoverColumn == -1)
        return;
      showPopup();
    }
  }

/**
 * Hides the popup if it is visible.
 */
public void hidePopup() {
    if (popup != null && popup.isShowing())
      popup.hide();
  }


  Component getRendererComponent() {
    if (hoverRow == -1 || hoverColumn == -1)
      return null;
    // No popup over the cell being edited, so the editor is not covered.
    if(table.getEditingRow()==hoverRow &&
       table.getEditingColumn()==hoverColumn)
      return null;

    Object value = table.getValueAt(hoverRow, hoverColumn);
    boolean selected = table.isCellSelected(hoverRow, hoverColumn);

    // Focus here follows the anchor indexes of the row and column selection models, not the lead.
    boolean focused =
      (table.isFocusOwner() &&
       (table.getSelectionModel().getAnchorSelectionIndex() == hoverRow &&
        table.getColumnModel().getSelectionModel().getAnchorSelectionIndex()
          == hoverColumn));


    return table.getCellRenderer(hoverRow, hoverColumn).
      getTableCellRendererComponent
      (table,
       value,
       selected,
       focused,
       hoverRow, hoverColumn);
  }



  void dispatchMouseEvent(MouseEvent e) {
    if (e.getComponent() == this.table)
      return;   // no reason to re-dispatch these
    translateToCell(e);
    if (e.getID() == MouseEvent.MOUSE_ENTERED)
      return;   // do not propogate enter events.
    if (e.getID() == MouseEvent.MOUSE_EXITED &&
	table.getVisibleRect().contains(e.getPoint()))
      return;   // do not propogate spurious exit events

    // a move outside the visible area is forwarded
    //  as an exit event.
    if (e.getID() == MouseEvent.MOUSE_MOVED &&
	!table.getVisibleRect().contains(e.getPoint()))
      e = new MouseEvent(e.getComponent(),
			 MouseEvent.MOUSE_EXITED,
			 e.getWhen(),
			 e.getModifiers(),
			 e.getX(), e.getY(),
			 e.getClickCount(),
			 false);

    if (e instanceof MouseWheelEvent) {
      table.dispatchEvent(new ForwardedWheelEvent
                         ((MouseWheelEvent)e, table));
    }
    else
      table.dispatchEvent(new ForwardedMouseEvent(e, table));
  }

  private void translateToCell(MouseEvent e) {
    if (hoverRow != -1 && hoverColumn != -1) {
      Rectangle r = table.getCellRect(hoverRow, hoverColumn, true);
      // The popup origin sits one pixel up and left of the cell (see showPopup). A cell at
      // (100,32) and a popup point (4,4) give (103,35). The event source is left unchanged here.
      e.translatePoint(r.x - 1, r.y - 1);
    }
  }

  private void showPopup() {
    if (!enabled)
      return;
    // We are potentially making the popup much larger than the
    // cell, since we're drawing it also to overflow the table
    // visible area.  To compensate for this, add to our
    // border insets, which eliminates the effect of larger
    // width/height than the original cell.
    popup.setPadding(overflowInsets.top, overflowInsets.left,
                     overflowInsets.bottom, overflowInsets.right);

    Point r = table.getCellRect(hoverRow, hoverColumn, true).getLocation();
    r.x -= 1;
    r.y -= 1;
    popup.show(r.x, r.y,
               popupSize.width, popupSize.height);
  }


  /**
   * Example: a cell at x=200, width 80, visible x 0 to 250, preferred width 120 and column margin
   * 1 give a width of 121 and right = 200+121-min(250,280) = 71. With no renderer all insets are
   * zeroed, so isOverflowing is false.
   */
  private void computeOverflow() {
    Component c = getRendererComponent();
    if (c == null) {
      overflowInsets.left = overflowInsets.right =
        overflowInsets.top = overflowInsets.bottom = 0;
      return;
    }

    c.invalidate();
    Rectangle cell = table.getCellRect(hoverRow, hoverColumn, true);
    Rectangle visRect = table.getVisibleRect();
    int wovflow, hovflow;

    Dimension pref = c.getPreferredSize();
    int vertMargin = table.getColumnModel().getColumnMargin();
    int horizMargin = table.getRowMargin();
    // allow popups larger by margin in table.
    if (expandWidth)
      wovflow = Math.max(pref.width + vertMargin, cell.width);
    else
      wovflow = cell.width;
    if (expandHeight)
      hovflow = Math.max(pref.height + horizMargin, cell.height);
    else
      hovflow = cell.height;
    popupSize = new Dimension(wovflow, hovflow);

    overflowInsets.left = Math.max(0, visRect.x - cell.x);
    // Measured against the nearer of the visible right edge and the cell's right edge, so a fully
    // visible cell overflows only when the popup is wider than the cell.
    overflowInsets.right =
      Math.max(0, cell.x + popupSize.width -
               Math.min(visRect.x + visRect.width, cell.x + cell.width));
    overflowInsets.top = Math.max(0, visRect.y - cell.y);
    overflowInsets.bottom =
      Math.max(0, cell.y + popupSize.height -
               Math.min(visRect.y + visRect.height, cell.y + cell.height));
  }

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


  // Implementation of RolloverHost for JTables.
  class TableRolloverHost implements RolloverHost {
    public Component getPopupComponent() {
      return getRendererComponent();
    }
    /**
     * Null until computeOverflow has run once.
     */
    public Dimension getPopupSize() {
      return popupSize;
    }
    public void forwardMouseEvent(MouseEvent e) {
      dispatchMouseEvent(e);
    }
    public JComponent getOwnerComponent() {
      return table;
    }
    public JComponent getAuxiliaryComponent() {
      return null;
    }
  }



  public void setSortColumn(int column) {
    sortColumn = column;
    sort();
  }

  public int getSortColumn() {
    return sortColumn;
  }

  public void setSortAscending(boolean ascending) {
    sortAscending = ascending;
    sort();
  }

  public boolean isSortAscending() {
    return sortAscending;
  }

  public void setSortLevel(int level) {
    sortLevel = level;
    sort();
  }

  public int getSortLevel() {
    return sortLevel;
  }

  /**
   * Stops sorting: the rows keep the order they have now, so row indexes match the model's order.
   */
  public void resetSort() {
    sortColumn = -1;
  }

  /**
   * Orders the sibling rows of a tree table by the sort column, keeping the selected rows selected.
   */
  private void sort() {
    if (sortColumn < 0 || !(table.getModel() instanceof TreeTableModel)) return;
    TreeTableModel<?> model = (TreeTableModel<?>) table.getModel();
    List<Row> selected = new ArrayList<Row>();
    for (int index : table.getSelectedRows()) {
      Row row = model.getRowAt(index);
      if (row != null) selected.add(row);
    }
    sortChildren(model.getRoot(), createComparator());
    model.refresh();
    for (Row row : selected) {
      int index = model.getRowIndex(row);
      if (index >= 0) table.getSelectionModel().addSelectionInterval(index, index);
    }
  }

  private Comparator<Object> createComparator() {
    final int column = sortColumn;
    Comparator<Object> comparator = new Comparator<Object>() {
      @SuppressWarnings({"unchecked", "rawtypes"})
      public int compare(Object o1, Object o2) {
        Object v1 = ((Row) o1).getValueAt(column);
        Object v2 = ((Row) o2).getValueAt(column);
        if (v1 == null || v2 == null) return v1 == v2 ? 0 : v1 == null ? -1 : 1;
        if (v1 instanceof Comparable && v1.getClass() == v2.getClass()) return ((Comparable) v1).compareTo(v2);
        return v1.toString().compareToIgnoreCase(v2.toString());
      }
    };
    return sortAscending ? comparator : Collections.reverseOrder(comparator);
  }

  @SuppressWarnings("unchecked")
  private void sortChildren(Expandable parent, Comparator<Object> comparator) {
    List<Object> children = (List<Object>) parent.getChildren();
    if (children == null) return;
    if (parent.getLevel() + 1 >= sortLevel) Collections.sort(children, comparator);
    for (Object child : children) {
      if (child instanceof Expandable) sortChildren((Expandable) child, comparator);
    }
  }
}
