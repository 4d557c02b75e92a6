package com.zendeno.frontend.graph.layout.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;

import java.awt.event.ActionEvent;

/**
 * Chooses one of the graph layouts (hierarchic, circular, orthogonal or radial) for a view; the
 * view is told through its listener interface.
 */
public class LayoutTypeAction extends ToolbarAction {
  /**
   * Told when the user chooses a layout.
   */
  public interface LayoutChosenListener {
    void onLayoutChosen(LayoutTypeAction action);
  }

  public interface LayoutChoiceListener extends LayoutChosenListener {
  }

  /**
   * Both arrays are indexed by the layout numbers 1 to 4. Type 0 fails on the null name, and
   * numbers outside 0 to 4 are out of bounds.
   */
  private static final String[] NAMES = {null, "Hierarchic", "Circular", "Orthogonal", "Radial"};
  private static final String[] ICONS = {null, "layout_hierarchic_16.png", "layout_circular_16.png", "layout_orthogonal_16.png", "layout_radial_16.png"};

  private LayoutChosenListener listener;
  private int layoutType;

  public LayoutTypeAction(LayoutChosenListener listener, int layoutType) {
    this.listener = listener;
    this.layoutType = layoutType;
    // Type 3, for example, is named "Orthogonal Layout".
    putValue(NAME, NAMES[layoutType] + " Layout");
    putValue(SHORT_DESCRIPTION, "Lay out the graph with the " + NAMES[layoutType].toLowerCase() + " layout");
    putValue(SMALL_ICON, FrontendApplication.loadIcon(ICONS[layoutType]));
  }

  public int getLayoutType() {
    return layoutType;
  }

  public void actionPerformed(ActionEvent e) {
    // The listener is not checked for null.
    listener.onLayoutChosen(this);
  }
}
