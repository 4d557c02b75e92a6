/*
 * A searchable list that opens a popup menu on the platform's popup trigger and reports left
 * double-clicks. Press, release and click all go through handleMouse, since the popup trigger can
 * arrive on any of them. The row under the pointer is selected first, and the menu appears only
 * when the pointer lies inside that row's cell. The menu is built from configurePopup on first use
 * and then reused.
 */
package com.ui.widgets;

import com.app.ui.menu.MenuBuilder;
import com.A.A.B.quicksearch.SearchableList;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.ListModel;

/**
 * A SearchableList that shows a popup menu.
 * 
 */
public abstract class PopupList extends SearchableList {

  private JPopupMenu popupMenu;

  /**
   * Creates an empty list.
   */
  public PopupList() {
    installMouseListener();
  }

  protected PopupList(Vector<?> listData) {
    super(listData);
    installMouseListener();
  }

  protected PopupList(ListModel dataModel) {
    super(dataModel);
    installMouseListener();
  }

  protected PopupList(Object[] listData) {
    super(listData);
    installMouseListener();
  }

  private void installMouseListener() {
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        handleMouse(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        handleMouse(e);
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        handleMouse(e);
        // Fires only on a left-button double click; handleMouse has already run, so a popup
        // trigger on the same event still shows the menu.
        if (((e.getButton() == MouseEvent.BUTTON1)) && (e.getClickCount() == 2)) {
          onDoubleClick();
        }
      }
    });
  }

  protected void onDoubleClick() {
  }

  protected abstract void configurePopup(MenuBuilder menuBuilder);

  private void handleMouse(MouseEvent e) {
    if (!e.isPopupTrigger()) {
      return;
    }
    if (!selectIndexAt(e.getPoint())) {
      return;
    }
    ensurePopup();
    Component source = (Component) e.getSource();
    popupMenu.show(source, e.getX(), e.getY());
  }

  private boolean selectIndexAt(Point location) {
    // locationToIndex returns the nearest row even for points below the last one, so the cell
    // bounds check rejects clicks in empty space.
    int index = locationToIndex(location);

    if (index == -1) {
      return false;
    }

    Rectangle cellBounds = getCellBounds(index, index);
    if (cellBounds.contains(location)) {
      setSelectedIndex(index);
      return true;
    } else {
      return false;
    }
  }

  private void ensurePopup() {
    // configurePopup runs once; the menu is not rebuilt after that.
    if (popupMenu == null) {
      popupMenu = new NoTooltipPopupMenu();
      MenuBuilder mb = new MenuBuilder();
      configurePopup(mb);
      mb.populatePopup(popupMenu);
    }
  }
}
