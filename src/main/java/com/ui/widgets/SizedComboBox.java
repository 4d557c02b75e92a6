/*
 * A combo box whose preferred height is fixed to that of a stock combo box showing either a 16x16
 * icon or a single space, chosen by the display mode. The width still comes from the normal
 * calculation.
 */
package com.ui.widgets;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * A combobox with constant dimensions based on displaying icons or text entries.
 *
 */

public class SizedComboBox extends JComboBox {

  private static final int iconHeight;
  private static final int textHeight;

  private DisplayMode displayMode;

  public enum DisplayMode {
    ICON, TEXT
  }

  static {
    // Both heights are measured once, at class load, with prototype values, so they follow the
    // look and feel of that time.
    JComboBox iconComboBox = new JComboBox();
    iconComboBox.setPrototypeDisplayValue(new EmptyIcon(16, 16));
    iconHeight = iconComboBox.getPreferredSize().height;
    JComboBox textComboBox = new JComboBox();
    textComboBox.setPrototypeDisplayValue(" ");
    textHeight = textComboBox.getPreferredSize().height;
  }

  public SizedComboBox(DisplayMode displayMode) {
    this.displayMode = displayMode;
  }

  public SizedComboBox(Object[] items, DisplayMode displayMode) {
    super(items);
    this.displayMode = displayMode;
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    size.height = (displayMode == DisplayMode.ICON) ? iconHeight : textHeight;
    return size;
  }
}
