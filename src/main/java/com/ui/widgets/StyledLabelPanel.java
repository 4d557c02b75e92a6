/*
 * Shows JIDE styled-markup text on one line framed with the text field border, so it sits among
 * text fields; overflowing text scrolls sideways in a borderless scroll pane.
 */
package com.ui.widgets;

import com.jidesoft.swing.SimpleScrollPane;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class StyledLabelPanel extends JPanel {

  private static final Border PADDING_BORDER = BorderFactory.createEmptyBorder(2, 2, 2, 2);

  private static final Rectangle ORIGIN_RECT = new Rectangle(0, 0, 0, 0);

  private SimpleScrollPane scrollPane;
  private StyledLabel label;

  public StyledLabelPanel() {
    label = new StyledLabel();
    label.setBorder(PADDING_BORDER);
    scrollPane = new SimpleScrollPane(label);
    scrollPane.setHorizontalScrollBarPolicy(SimpleScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setVerticalScrollBarPolicy(SimpleScrollPane.VERTICAL_SCROLLBAR_NEVER);
    scrollPane.setBorder(null);

    setLayout(new BorderLayout());
    add(scrollPane, "Center");
    setBorder(UIManager.getBorder("TextField.border"));
  }

  public void setStyledText(String styledText) {
    // Old ranges and text are cleared and the view scrolled to the origin first, so new text
    // starts at the left without leftover styling.
    label.clearStyleRanges();
    label.setText("");
    label.scrollRectToVisible(ORIGIN_RECT);
    StyledLabelBuilder.setStyledText(label, styledText);
  }

  /**
   * Delegates to the label so baseline-aligned layouts line this panel up with its neighbours.
   */
  public int getBaseline(int width, int height) {
    return LafUtils.getBaseline(label, width, height);
  }

}
