/*
 * Base value editor panel showing a read-only text field with the current selection beside an
 * ellipsis button. Subclasses pick the value in onSelectButtonPressed and show it through
 * setDisplayText. The constructor runs createComponents, layoutComponents and attachListeners in
 * that order, so overrides must still create valueField and selectButton before the later steps
 * use them. Focus given to the panel moves to the button.
 */
package com.zendeno.frontend.ui;

import com.ui.widgets.ButtonUtils;
import com.ui.widgets.ThemedDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public abstract class AbstractSelectorPanel<E> extends JPanel implements ValueEditor<E> {
  private static final String NO_SELECTION_TEXT = "[no selection]";
  private JTextField valueField;
  private JButton selectButton;

  protected AbstractSelectorPanel() {
    createComponents();
    layoutComponents();
    attachListeners();
  }

  public void focusButton() {
    selectButton.requestFocus();
  }

  public boolean isEmpty() {
    // Empty means blank after trimming, or still showing the placeholder text.
    return valueField.getText().trim().length() == 0 || valueField.getText().equals(NO_SELECTION_TEXT);
  }

  public JComponent getComponent() {
    return this;
  }

  public String getValueText() {
    return valueField.getText();
  }

  public void clearSelection() {
    valueField.setText(NO_SELECTION_TEXT);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    valueField.setEnabled(enabled);
    selectButton.setEnabled(enabled);
  }

  protected void createComponents() {
    valueField = new JTextField(NO_SELECTION_TEXT);
    valueField.setEditable(false);
    selectButton = ButtonUtils.createEllipsisButton();
  }

  protected void layoutComponents() {
    setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    // RELATIVE places the field and button left to right in one row; the field takes all extra
    // width while the button keeps its preferred size.
    c.gridx = GridBagConstraints.RELATIVE;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(valueField, c);
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    add(selectButton, c);
  }

  protected void attachListeners() {
    selectButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSelectButtonPressed();
      }
    });
    // Forwards panel focus to the button, the panel's only focusable control besides the
    // non-editable field.
    addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        selectButton.requestFocus();
      }
    });

  }

  protected abstract void onSelectButtonPressed();

  protected void setDisplayText(String text) {
    valueField.setText(text.trim());
  }

  protected ThemedDialog getParentPanel() {
    // Returns null when the panel is not inside a ThemedDialog.
    return (ThemedDialog) SwingUtilities.getAncestorOfClass(ThemedDialog.class, this);
  }
}
