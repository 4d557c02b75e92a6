/*
 * Base class for panels hosted by a TabbedPage. It keeps the owner, gives each panel a 7-pixel
 * empty border and offers empty lifecycle hooks. The typed change callbacks call markModified only
 * when old and new values differ, and markModified flags the owner for refresh.
 */
package com.ui.widgets;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import java.util.Objects;

public abstract class BasePanel extends JPanel {
  private static final Border PANEL_BORDER = new EmptyBorder(7, 7, 7, 7);
  private TabbedPage owner;

  public BasePanel(TabbedPage owner) {
    this.owner = owner;
    setBorder(PANEL_BORDER);
  }

  /**
   * Make active the panel represented by this object.
   */
  public void attach() {
    // Unlike markModified, this needs a non-null owner.
    owner.showPage(this);
  }

  public void revalidateLayout() {
    revalidate();
  }

  public void onActivate() {
  }

  public abstract boolean isDataValid();

  public void onDeactivate() {
  }

  public TabbedPage getOwner() {
    return owner;
  }

  protected ThemedDialog getDialog() {
    return owner;
  }

  protected void onCreated() {
  }

  public void onClose() {
  }

  public void onOpen() {
  }

  public void onIntChanged(int oldValue, int newValue) {
    if (oldValue != newValue) {
      markModified();
    }
  }

  public void onObjectChanged(Object oldValue, Object newValue) {
    // Either value may be null.
    if (!Objects.equals(oldValue, newValue)) {
      markModified();
    }
  }

  public void onEnumChanged(Enum oldValue, Enum newValue) {
    // Enum constants are singletons, so an identity comparison is enough.
    if (oldValue != newValue) {
      markModified();
    }
  }

  public void onBooleanChanged(boolean oldValue, boolean newValue) {
    if (oldValue != newValue) {
      markModified();
    }
  }

  public void markModified() {
    if (owner != null) {
      owner.setRefreshPending(true);
    }
  }
}
