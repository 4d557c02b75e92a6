/*
 * Draws a table cell as a horizontal bar followed by formatted value text, and also writes that
 * bar as HTML image tags or plain strings for export. Before each cell is drawn, a model fills
 * this renderer's single BarData through getStats. renderCell then reads those numbers, sizes the
 * bar against the scale and the column width, and stores width, level and colors in fields. The
 * inner BarIcon and writeHtml read those fields afterwards. The scale and percent base come from
 * the model's row filtering. In tree tables a row can be handed to the renderer of its own nested
 * model and indented by its depth.
 */
package com.zendeno.frontend.table;

import com.jidesoft.grid.Row;
import com.zendeno.frontend.choices.ChoiceMarker;
import com.zendeno.frontend.ui.ValueFormatter;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.sortedtable.ExportableRenderer;
import com.zendeno.frontend.sortedtable.SelectableTreeTable;
import com.zendeno.frontend.sortedtable.ValueRow;
import com.app.ui.html.HtmlRenderable;
import com.app.ui.html.HtmlWriter;
import com.ui.widgets.Renderers;
import com.A.A.B.tree2.TableSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Renderer for bar columns.
 */
public class BarCellRenderer extends Renderers.StyledRenderer implements HtmlRenderable,
        ExportableRenderer {

    /**
     * Width in pixels of a full-scale bar in HTML output, where no column width is available.
     */
    private static final int BAR_LENGTH = 150;
    private static final int BAR_HEIGHT = 16;

    private static final Color DARK_RED = new Color(128, 0, 0);
    private static final Color BRIGHT_RED = new Color(255, 51, 0);
    private static final Color DARK_GREEN = new Color(0, 128, 0);
    private static final Color BRIGHT_GREEN = new Color(51, 255, 0);

    /**
     * Pixels of indent per tree level. It is added to the icon width in renderCell and to the
     * start position in BarIcon.
     */
    private static final int LEVEL_INDENT = 5;

    private BarColumnTableModel table;
    private int height;
    private ValueFormat display;

    /**
     * Per-cell drawing state written by renderCell and read later by BarIcon and writeHtml, so a
     * cell must be rendered before it is painted or exported. backgroundColor stays null until the
     * first visible left-aligned bar is rendered, and until then writeHtml writes nothing.
     */
    private int level;
    private int width;
    private Color backgroundColor;
    private Color barColor;
    private BarIcon barIcon;
    /**
     * The one BarData this renderer owns. Models overwrite it for every cell, so its numbers
     * describe only the most recently configured cell.
     */
    private BarData stats;
    /**
     * Value that maps to a full bar, normally the largest row value. The default of 1 keeps the
     * divisions in renderCell and writeHtml defined before setValues is called.
     */
    private long scale = 1;
    private long secondaryValue;
    private boolean leftAligned = true;

    /**
     * Preferred width of the text measured by updateLabel. renderCell subtracts it from the column
     * width so the bar and the text fit side by side; it is 0 until measured.
     */
    private int textWidth = 0;
    /**
     * Total the percentages are taken against. Zero means not yet set: updateLabel then does
     * nothing and no percent is appended.
     */
    private long percentBase = 0;
    private boolean showPercent = true;
    private boolean showSecondary = false;

    private TableColumn column;
    private JLabel label;
    private ChoiceMarker choiceMarker;

    /**
     * The icon-text gap of 5 is counted twice in the bar width computed by renderCell. The
     * separate label only measures text, so this renderer's own text is left unchanged.
     */
    public BarCellRenderer(BarColumnTableModel table, int height, ValueFormat display) {
        super(SwingConstants.LEFT, false, true);
        this.table = table;
        this.height = height;
        this.display = display;
        barIcon = new BarIcon();
        stats = new BarData();
        label = new DefaultTableCellRenderer();
        setIconTextGap(5);
        setHorizontalTextPosition(SwingConstants.TRAILING);
    }

    /**
     * Adds the header with the current format's unit in parentheses, for example "Size" with unit
     * "KB" becomes "Size (KB)". The format must already be set, because its unit is read without a
     * null check.
     */
    public void appendHeader(List<String> outputRow, String header) {
        String unitString = display.getUnit();
        if (unitString.length() > 0) {
            header += " (" + unitString + ")";
        }
        outputRow.add(header);
    }

    /**
     * Exports a bar cell as the plain number stored in its BarData; any other value is exported
     * through toString.
     */
    public void appendValue(List<String> outputRow, Object value) {
        String string;
        if (value instanceof BarData) {
            string = String.valueOf(((BarData) value).getValue());
        } else if (value instanceof Integer) {
            string = value.toString();
        } else {
            string = value.toString();
        }
        outputRow.add(string);
    }

    /**
     * Writes the bar as two stretched single-pixel images: the bar color for the total part and
     * the background color for the rest of the value. With scale 200, value 100 and total 40, the
     * total part is round(150*40/200) = 30 pixels and the rest is round(150*100/200) - 30 = 45
     * pixels.
     */
    public void writeHtml(PrintWriter out, File tempDir) {
        if (backgroundColor == null || !stats.isVisible()) {
            return;
        }
        String bgImageFileName = HtmlWriter.writePixelImage(backgroundColor, tempDir);
        long statsValue = stats.getValue();
        int totalValueWidth = Math.round(1.0f * BAR_LENGTH * stats.getTotal() / scale);
        int occurrencesValueWidth = Math.round(1.0f * BAR_LENGTH * statsValue / scale) - totalValueWidth;
        // The total image is skipped when the total rounds to zero width, as it does for secondary
        // bars configured with a total of 0.
        if (totalValueWidth > 0) {
            String totalImageName = HtmlWriter.writePixelImage(getBarColor(), tempDir);
            HtmlWriter.writeImgTag(out, totalImageName, totalValueWidth, BAR_HEIGHT, false);
        }
        HtmlWriter.writeImgTag(out, bgImageFileName, occurrencesValueWidth, BAR_HEIGHT, true);
    }

    public void setDisplay(ChoiceMarker choiceMarker) {
        this.choiceMarker = choiceMarker;
    }

    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
    }

    /**
     * Only left-aligned renderers draw a bar; a right-aligned one shows its text alone.
     */
    public void setLeftAligned(boolean leftAligned) {
        this.leftAligned = leftAligned;
        setHorizontalAlignment(leftAligned ? SwingConstants.LEFT : SwingConstants.RIGHT);
    }

    public boolean isShowSecondary() {
        return showSecondary;
    }

    public void setShowSecondary(boolean showSecondary) {
        this.showSecondary = showSecondary;
        updateLabel();
    }

    public void setColumn(TableColumn column) {
        this.column = column;
    }

    /**
     * Sets the full-bar scale and the secondary number used for the measured text, then
     * remeasures. setPercentBase must be called first, or the measurement is skipped.
     */
    public void setValues(long scale, long secondaryValue) {
        this.scale = scale;
        this.secondaryValue = secondaryValue;
        updateLabel();
    }

    /**
     * Measures the text of the scale value, normally the largest value, so the bar leaves room for
     * the widest text in the column. The measurement uses the side label.
     */
    public void updateLabel() {
        if (percentBase == 0) {
            return;
        }
        setIcon(null);
        label.setText(formatText(scale, secondaryValue));
        textWidth = label.getPreferredSize().width;
    }

    public void setPercentBase(long percentBase) {
        this.percentBase = percentBase;
    }

    public ValueFormat getFormat() {
        return display;
    }

    public void setFormat(ValueFormat format) {
        this.display = format;
    }

    public long getScale() {
        return scale;
    }

    public long getPercentBase() {
        return percentBase;
    }

    public BarData getStats() {
        return stats;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getBarColor() {
        return barColor;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // rows of nested models are drawn by their own bar renderer, indented by tree depth
        if (table instanceof SelectableTreeTable) {
            SelectableTreeTable ttable = (SelectableTreeTable) table;
            Row item = ttable.getRowAt(row);
            if (item instanceof ValueRow) {
                ValueRow valueRow = (ValueRow) item;
                // The nested row's model creates its own renderer for this column. The cell is
                // delegated only when that renderer is another BarCellRenderer, at a level of the
                // row path length minus one.
                TableCellRenderer actualRenderer = ((BarColumnTableModel) valueRow.getModel()).createRenderer(column);
                if (actualRenderer != this) {
                    if (actualRenderer instanceof BarCellRenderer) {
                        BarCellRenderer actualBarRenderer = (BarCellRenderer) actualRenderer;
                        // The delegate measures against its own model's value column when that
                        // exists, so this column is only the fallback it uses otherwise.
                        actualBarRenderer.setColumn(this.column != null ? this.column : this.table.getValueColumn());
                        return actualBarRenderer.renderCell(table, value, isSelected, hasFocus, row, column,
                                TableSupport.getRowPath(valueRow).getLength() - 1);
                    }
                }
            }
        }
        // Plain tables, rows that are not value rows, and rows whose renderer is this one are all
        // drawn at level 0.
        return renderCell(table, value, isSelected, hasFocus, row, column, 0);
    }

    /**
     * The numbers drawn come from stats, which the model filled while producing value; value
     * itself only decides whether anything is drawn. The text shows stats.max as its secondary
     * number.
     */
    private Component renderCell(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column, int level) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value != null) {
            setIcon(null);
            long statsValue = stats.getValue();
            setText(formatText(statsValue, stats.max));
            if (leftAligned && stats.isVisible()) {
                this.level = level;
                TableColumn barColumn = this.table != null && this.table.getValueColumn() != null
                        ? this.table.getValueColumn()
                        : this.column;
                int indent = level * LEVEL_INDENT;
                // For example, a 400-pixel column with 90 pixels of text, the gap of 5 and level 1
                // gives 400 - 90 - 10 - 5 = 295 pixels of bar room, and never less than 10.
                int barWidth = Math.max(10, barColumn.getWidth() - textWidth - 2 * getIconTextGap() - indent);
                // Continuing the example, a value of 50 against scale 100 gives 147 pixels, plus
                // the 5-pixel indent for an icon width of 152.
                width = (int) (1.0f * statsValue / scale * barWidth) + indent;
                // Colors alternate by tree level so nested rows stand out: odd levels use the
                // bright pair and even levels the dark pair.
                if (level % 2 == 1) {
                    backgroundColor = BRIGHT_RED;
                    barColor = BRIGHT_GREEN;
                } else {
                    backgroundColor = DARK_RED;
                    barColor = DARK_GREEN;
                }
                setIcon(barIcon);
            } else {
                setIcon(null);
            }
        }
        return this;
    }

    /**
     * Builds the primary value in the display format, then the secondary value in brackets when
     * enabled, then a percent unless the format is COUNT. With no format set the text is empty.
     */
    private String formatText(long primaryValue, long secondaryValue) {
        if (display == null) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        ValueFormatter.format(buffer, primaryValue, display, choiceMarker);

        if (showSecondary) {
            buffer.append(" [");
            ValueFormatter.format(buffer, secondaryValue, display, choiceMarker);
            buffer.append("]");
        }
        if (display != ValueFormat.COUNT) {
            appendPercent(buffer, primaryValue);
        }
        return buffer.toString();
    }


    /**
     * Uses integer division, so a value of 37 against a base of 200 shows as 18 %.
     */
    private void appendPercent(StringBuffer buffer, long value) {
        if (showPercent && percentBase > 0) {
            buffer.append(" (");
            buffer.append(100 * value / percentBase);
            buffer.append(" %)");
        }
    }


    /**
     * Draws from the renderer's shared fields, so its size and colors follow the last renderCell
     * call.
     */
    private class BarIcon implements Icon {

        public int getIconWidth() {
            return width;
        }

        public int getIconHeight() {
            return height;
        }

        public void paintIcon(Component component, Graphics graphics, int i, int j) {
            int widthIndent = BarCellRenderer.this.level * LEVEL_INDENT;
            i += widthIndent;
            Graphics2D g2d = (Graphics2D) graphics;
            g2d.setColor(backgroundColor);
            g2d.fillRect(i, j, getIconWidth() - widthIndent, getIconHeight());
            long totalValueWidth = stats.getTotal();
            long occurrencesValueWidth = stats.getValue();
            if (totalValueWidth > 0) {
                // The bar-color section is the total's share of the value times the full width,
                // capped at width; total 30 and value 60 with width 200 give 100 pixels. A value
                // of 0 makes the float ratio infinite, which the int cast turns into the largest
                // int, so the cap fills the whole width.
                final int sectionLength = Math.min(width, (int) (1.0f * totalValueWidth / occurrencesValueWidth * width));
                if (sectionLength > 0) {
                    g2d.setColor(barColor);
                    g2d.fillRect(i, j, sectionLength, getIconHeight());
                }
            }
        }

    }

    /**
     * Numbers for one cell: value is sized against the scale, total is drawn as the colored
     * section, max is shown as the secondary text, and visible decides whether a bar is drawn. The
     * private constructor leaves creation to the renderer.
     */
    public class BarData {

        private long value = 0;
        private long total = 0;
        private long max = 0;
        private boolean visible = true;

        private BarData() {
        }

        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }

        public long getTotal() {
            return total;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        public long getMax() {
            return max;
        }

        public void setMax(long max) {
            this.max = max;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

    }

}
