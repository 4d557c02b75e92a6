/*
 * Shows read-only HTML in the text field font, with no background, no focus and no handling of
 * input events. updateUI rebuilds this state on each look-and-feel change: a basic editor UI, the
 * border last set through setBorder, transparency, an HTML editor kit, and style rules for the
 * body font. The minimum width is zero, and the preferred width can be capped.
 */
package com.ui.widgets;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicEditorPaneUI;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * StyledHtmlPane is a non-editable, non-focusable, transparent HTML pane that ignores input
 * events and renders its body with the text field font.
 * 
 * 
 */
public class StyledHtmlPane extends JEditorPane {

  private static final Insets NO_MARGIN = new Insets(0, 0, 0, 0);
  /**
   * Kept so that updateUI can reapply the caller's border after setting the new UI.
   */
  private Border customBorder;
  private int maxWidth;

  public StyledHtmlPane() {
    this(-1);
  }

  public StyledHtmlPane(String text) {
    this(-1);
    setText(text);
  }

  /**
   * Use this to restrict the width of the component. -1 disables restricting the width.
   */
  public StyledHtmlPane(int maxWidth) {
    this.maxWidth = maxWidth;
    setEditable(false);
    setRequestFocusEnabled(false);
    setFocusable(false);
    setMargin(NO_MARGIN);
    updateUI();
  }

  @Override
  public Dimension getMinimumSize() {
    Dimension size = super.getMinimumSize();
    size.width = 0;
    return size;
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    if (maxWidth > -1) {
      size.width = Math.min(size.width, maxWidth);
    }
    return size;
  }

  @Override
  public final void processEvent(AWTEvent e) {
  }

  @Override
  public void setBorder(Border border) {
    customBorder = border;
    super.setBorder(border);
  }

  @Override
  public void updateUI() {
    setUI(new BasicEditorPaneUI());
    invalidate();
    setBorder(customBorder);
    setOpaque(false);
    Font font = UIManager.getFont("TextField.font");
    if (!(getEditorKit() instanceof HTMLEditorKit)) {
      setEditorKit(new HTMLEditorKit());
    }
    Document doc = getDocument();
    StyleSheet sheet = ((HTMLDocument) doc).getStyleSheet();
    // Each call appends these rules to the style sheet of the current document.
    sheet.addRule("body {font-size : " + font.getSize() + "pt; }");
    sheet.addRule("body {font-family :" + font.getFontName() + "; }");
  }

}
