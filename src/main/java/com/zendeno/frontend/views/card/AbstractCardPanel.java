/*
 * Base Swing panel for one card of a view: it keeps the owning DockableView, styles itself from
 * two overridable flags, and refreshes the view's content whenever it becomes shown. Because
 * usesWhiteBackground and hasBevelBorder are called from this constructor, subclass overrides run
 * before the subclass's own fields are set and must not depend on them.
 */
package com.zendeno.frontend.views.card;

import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.FrontendView;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public abstract class AbstractCardPanel <F extends FrontendView> extends JPanel {
  private DockableView<F> view;

  protected AbstractCardPanel(DockableView<F> view) {
    this.view = view;
    if (usesWhiteBackground()) {
      setBackground(Color.WHITE);
    }
    if (hasBevelBorder()) {
      if (usesWhiteBackground()) {
        Color color = Color.WHITE;
        // The bevel is built from shades of white so its edge stays light against the white
        // background; otherwise the look-and-feel's default lowered bevel is used.
        Border border = BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                color.darker(), color,
                color.darker().darker(), color.darker());
        setBorder(border);
      } else {
        setBorder(BorderFactory.createLoweredBevelBorder());
      }
    }
    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentShown(ComponentEvent e) {
        // componentShown reports this panel's own visibility only, while isShowing also needs
        // every ancestor visible on screen.
        if (isShowing())
          onShown();
      }
    });
  }

  protected void onShown() {
    refresh();
  }

  //Config

  public DockableView<F> getView() {
    return view;
  }

  public void refresh() {
    view.refreshContent();
  }

  protected boolean usesWhiteBackground() {
    return true;
  }

  protected boolean hasBevelBorder() {
    return true;
  }

  //toolbar

  public JMenuItem[] getMenuItems() {
    // A null return makes CardPanelView fall back to the view's own menu items.
    return null;
  }

  public AbstractButton[] getToolbarButtons() {
    return null;
  }
}
