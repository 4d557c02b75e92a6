/*
 * Makes every child of this layered pane cover the whole pane instead of arranging the children.
 */
package com.ui.widgets;

import java.awt.Component;

import javax.swing.JLayeredPane;

public class FillLayeredPane extends JLayeredPane {
  @Override
  public void doLayout() {
    Component[] components = getComponents();
    for (int i = 0, count = getComponentCount(); i < count; i++) {
      components[i].setBounds(0, 0, getWidth(), getHeight());
    }
  }
}
