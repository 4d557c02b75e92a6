/*
 * Abstract, cloneable holder that tells a window whether a tree model is available and, when it is
 * not, which message, icon and toolbar action to show; copy yields a holder of the same window
 * type.
 */
package com.zendeno.frontend.ui;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendView;
import com.ui.widgets.ToolbarAction;

import javax.swing.Icon;

public abstract class TreeModelHolder<Window extends FrontendView> implements Cloneable {
  public static Icon UNAVAILABLE_ICON = FrontendApplication.loadIcon("not_available_16.png");

  public TreeModelHolder() {
  }

  public abstract boolean isAvailable(Window window);
  
  public abstract String getUnavailableMessage(Window window);
  
  public abstract Icon getUnavailableIcon(Window window);
  
  public abstract ToolbarAction getUnavailableAction(Window window);

  public abstract TreeModelHolder<Window> copy();
}
