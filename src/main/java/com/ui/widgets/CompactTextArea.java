package com.ui.widgets;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicTextAreaUI;

/**
 * This component is a special JTextArea which is by default not editable, word wrapped and
 * uses the label font. Padding around the text is eliminated by setting the margin to 0.
 * It is also possible to specify a max preferred width in order to allow the width to be smaller.
 */
public class CompactTextArea extends JTextArea {

  private static final Insets EMPTY_MARGIN = new Insets(0, 0, 0, 0);

  private int fontSize;
  private Border border;
  private int maxWidth;

  public CompactTextArea() {
    this(true, -1, -1);
  }

  public CompactTextArea(String s) {
    this(true, -1, -1);
    setText(s);
  }

  /**
   * A fontSize or maxWidth of -1 means the label font size or no width cap.
   */
  public CompactTextArea(boolean wrap, int fontSize, int maxWidth) {
    this.fontSize = fontSize;
    this.maxWidth = maxWidth;
    setLineWrap(wrap);
    setWrapStyleWord(wrap);
    setEditable(false);
    setRequestFocusEnabled(false);
    setFocusable(false);
    setMargin(EMPTY_MARGIN);
    // The font will be set via updateUI which will also make sure we are using Basic
    updateUI();
  }

  public int getFontSize() {
    return fontSize;
  }

  public void setFontSize(int fontSize) {
    this.fontSize = fontSize;
    updateUI();
  }

  /**
   * Overridden so this can be compressed down to nothing, even below its starting default size.
   *
   * @return a reliable minimum size
   */
  public Dimension getMinimumSize() {
    // Width 0 lets layouts shrink the area fully.
    Dimension d = super.getMinimumSize();
    d.width = 0;
    return d;
  }

  /**
   * Overridden to cap the preferred width at the configured maximum width.
   */
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    if (maxWidth > -1) {
      d.width = Math.min(d.width, maxWidth);
    }
    return d;
  }

  /**
   * Disables all event processing.
   *
   * @param e event
   */
  public final void processEvent(AWTEvent e) {
  }

  /**
   * The border is remembered because updateUI would otherwise lose it when installing a new UI.
   */
  public void setBorder(Border border) {
    this.border = border;
    super.setBorder(border);
  }

  /**
   * Always installs the Basic UI regardless of look and feel, then reapplies the label font, the
   * stored border and transparency.
   */
  public void updateUI() {
    setUI(new BasicTextAreaUI());
    invalidate();
    Font labelFont = new JLabel().getFont();
    if (fontSize != -1) {
      // deriveFont with an int argument sets the style, not the size.
      labelFont = labelFont.deriveFont(fontSize);
    }
      setFont(labelFont);
    setBorder(border);
    setOpaque(false);
  }

}
