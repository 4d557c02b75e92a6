/*
 * Wraps a JComboBox of the given enum constants so that it fills this component, with a typed
 * selection and with enabled state and baseline passed through to the inner combo.
 */
package com.ui.widgets;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class EnumComboBox<E extends Enum<E>> extends JComponent {
  private JComboBox combo;

  public EnumComboBox(E[] items) {
    combo = new JComboBox(items);
    // Fixing the minimum to the initial preferred size stops layouts shrinking the combo.
    combo.setMinimumSize(combo.getPreferredSize());
    setLayout(new BorderLayout());
    add(combo, BorderLayout.CENTER);
  }

  public E getSelected() {
    return (E) combo.getSelectedItem();
  }

  public void setSelected(E item) {
    combo.setSelectedItem(item);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    combo.setEnabled(enabled);
  }

  @Override
  public int getBaseline(int width, int height) {
    return LafUtils.getBaseline(combo, width, height);
  }
}
