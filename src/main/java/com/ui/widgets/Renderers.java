/*
 * Table cell renderers built on a quick-search renderer. StyledRenderer applies per-cell colors
 * and font styles when the table model implements CellStyler, and it can render cells as
 * unselected or unfocused. ColoredRenderer adds a color swatch icon beside the text, and
 * IconRenderer shows the value itself as an icon with no text.
 */
package com.ui.widgets;

import com.A.A.B.quicksearch.QuickSearchTableCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

public class Renderers {
  /**
   * Implemented by a table model to style its cells. A null return from any getter means no
   * override for that cell.
   */
  public interface CellStyler {
    Color getForeground(int row, int column);
    Boolean getBold(int row, int column);
    Boolean getItalic(int row, int column);
    Color getBackground(int row, int column);
  }

  public abstract static class ColoredRenderer extends StyledRenderer {
    private ColorIcon colorIcon;

    protected abstract Color getColor(Object val);

    public ColoredRenderer() {
      // Left-aligned; selection is shown, and the cell is always passed on as unfocused.
      super(SwingConstants.LEFT, false, true);
      colorIcon = new ColorIcon(null, Color.black);
      setIconTextGap(8);
    }

    /*
     * @see
     * javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax
     * .swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean selected,
                                                   boolean hasFocus, int row,
                                                   int column) {
      super.getTableCellRendererComponent(table, value, selected, hasFocus,
                                          row, column);
      Color color;
      String txt;
      boolean striped;
      // A null value gets a white, unstriped swatch labelled Unknown, and getColor is never called
      // with null.
      if (value == null) {
        color = Color.WHITE;
        txt = "Unknown";
        striped = false;
      } else {
        color = getColor(value);
        txt = value.toString();
        striped = isEmphasized(value);
      }
      setText(txt);
      // The one ColorIcon is reset for every cell, so neither color nor striping carries over from
      // the previous cell.
      colorIcon.setColor(color);
      colorIcon.setStriped(striped);
      setIcon(colorIcon);
      return this;
    }

    protected boolean isEmphasized(Object value) {
      return false;
    }
  }

  public static class StyledRenderer extends QuickSearchTableCellRenderer {
    /**
     * noSelection passes every cell on as unselected, and keepFocus passes every cell on as
     * unfocused.
     */
    private boolean noSelection;
    private boolean keepFocus;
    private boolean styledText;

    public StyledRenderer(int horizontalAlignment,
                          boolean noSelection, boolean keepFocus) {
      this.noSelection = noSelection;
      this.keepFocus = keepFocus;
      setHorizontalAlignment(horizontalAlignment);
    }

    public void setStyledText(boolean styledText) {
      this.styledText = styledText;
    }

    @Override
    protected void customizeStyledLabel(JTable table, Object value,
                                        boolean selected, boolean focus, int row,
                                        int column) {
      // With styled text on, the value's string is read as StyledLabelBuilder markup, and null
      // becomes an empty string. Otherwise the superclass customizes the label.
      if (styledText) {
        clearStyleRanges();
        StyledLabelBuilder.setStyledText(this, value == null ? "" : value.toString());
      } else
        super.customizeStyledLabel(table, value, selected, focus, row, column);
    }

    /*
     * @see
     * javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax
     * .swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean selected,
                                                   boolean focus, int row,
                                                   int column) {

      // formatValue runs first, so subclasses change what is shown. Only this call gets the masked
      // selected and focus flags; the styling below uses the raw ones.
      Component renderer =
          super.getTableCellRendererComponent(table, formatValue(value),
                                              noSelection ? false : selected,
                                              keepFocus ? false : focus, row,
                                              column);
      TableModel model = table.getModel();
      if (model instanceof CellStyler) {
        CellStyler styler = (CellStyler) model;

        // Setup the foreground.
        Color foreground = styler.getForeground(row, column);
        // Example with no styler color: a selected cell that is unfocused, or has keepFocus set,
        // uses the selection foreground, while a focused one without keepFocus uses the table
        // foreground.
        if (foreground != null)
          setForeground(foreground);
        else if (selected && ((focus == false) || (keepFocus == true)))
          setForeground(table.getSelectionForeground());
        else
          setForeground(table.getForeground());

        // Setup the background.
        Color background = styler.getBackground(row, column);
        // A styler background applies only to unselected cells. Selected cells follow the same
        // selection rule as the foreground.
        if ((background != null) && (selected == false)) {
          setBackground(background);
        } else if (selected && ((focus == false) || (keepFocus == true))) {
          setBackground(table.getSelectionBackground());
        } else
          setBackground(table.getBackground());

        // Setup bold or plain
        Boolean bold = styler.getBold(row, column);
        // deriveFont(int) replaces the whole style, so false gives plain. A true italic below
        // likewise gives italic without bold.
        if (bold != null)
          setFont(getFont().deriveFont(
              (bold.booleanValue() ? Font.BOLD : Font.PLAIN)));

        // Setup the italics
        Boolean italic = styler.getItalic(row, column);
        if ((italic != null) && (italic == true))
          setFont(getFont().deriveFont(Font.ITALIC));
      }
      // This is the component the superclass returned, with the settings above applied to this
      // renderer.
      return renderer;
    }

    protected Object formatValue(Object value) {
      return value;
    }
  }

  public static class IconRenderer extends StyledRenderer {
    public IconRenderer() {
      super(SwingConstants.LEFT, false, true);
    }

    /*
     * @see
     * javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax
     * .swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean selected,
                                                   boolean hasFocus, int row,
                                                   int column) {
      super.getTableCellRendererComponent(table, value, selected, hasFocus,
                                          row, column);
      // Shows only the icon; a null value shows no icon.
      setText(null);
      // A non-null value must be an Icon, or the cast throws.
      if (value != null)
        setIcon((Icon) value);
      else
        setIcon(null);
      return this;
    }
  }

  private Renderers() {}
}
