/*
 * Paints a hot spot delta cell as formatted text beside a horizontal bar that grows right for
 * positive values and left for negative values from a shared zero axis. setRange sets the share of
 * the bar width given to negatives and the text width to reserve. setValues, or the table model's
 * configureRenderer, loads the cell's delta just before getTableCellRendererComponent lays out the
 * bar. writeHtml and the export methods reuse the geometry and values of the last rendered cell,
 * so they must follow a render of that cell.
 */
package com.zendeno.frontend.hotspot;

import com.app.ui.html.HtmlRenderable;
import com.app.ui.html.HtmlWriter;
import com.ui.widgets.Renderers;
import com.zendeno.frontend.comparisons.values.DeltaFormatter;
import com.zendeno.frontend.comparisons.values.ValueDelta;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.sortedtable.ExportableRenderer;
import com.zendeno.frontend.choices.ChoiceMarker;
import com.zendeno.frontend.settings.hotspots.SortOrder;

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
import javax.swing.table.TableColumn;

/**
 * Table cell renderer that draws a bar next to a number.
 */
public class HotSpotBarRenderer extends Renderers.StyledRenderer implements HtmlRenderable, ExportableRenderer
{
	private static final int EXPORT_MAX_BAR_WIDTH = 150;
	private static final int EXPORT_BAR_HEIGHT = 16;

	/**
	 * The bar is five pixels shorter than the default row height and centred in it: with a row
	 * height of 16, the bar is 11 high and starts ceil(2.5) = 3 pixels down.
	 */
	private static final int ROW_HEIGHT = new JTable().getRowHeight();
	private static final int BAR_HEIGHT = ROW_HEIGHT - 5;
	private static final int BAR_Y_OFFSET = (int) Math.ceil(0.5f * (ROW_HEIGHT - BAR_HEIGHT));

	/**
	 * Increases paint dark red and decreases paint dark green.
	 */
	private static final Color POSITIVE_COLOR = new Color(0x80, 0x00, 0x00);
	private static final Color NEGATIVE_COLOR = new Color(0x00, 0x80, 0x00);
	
	private AbstractHotSpotTableModel model;
	private ValueFormat scale;
	private SortOrder valueMode = SortOrder.VALUES;
	private ChoiceMarker filter = null;
	private int barValue;
	private int barAreaWidth;
	private int barStartX;
	private BarIcon barIcon;
	private ValueDelta values;
	private long minValue = -1;
	private long maxValue = 1;
	private boolean rightAligned = true;
	private int textWidth = 0;
	private float negativeFraction = 0.0f;
	private int availableWidth;
	private boolean showPercent = true;
	private TableColumn column;
	private JLabel label;
	private Boolean alignOverride;

	private class BarIcon implements Icon
	{
		public int getIconWidth() {
			// The width covers the negative area, a one-pixel axis and any positive bar.
			return barAreaWidth + 1 + Math.max(0, barValue);
		}

		public int getIconHeight() {
			return ROW_HEIGHT;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2d = (Graphics2D) g;
			
			g2d.setColor(barValue >= 0 ? POSITIVE_COLOR : NEGATIVE_COLOR);
			g2d.fillRect(x + barStartX, y + BAR_Y_OFFSET, Math.abs(barValue), BAR_HEIGHT);
			
			g2d.setColor(Color.DARK_GRAY);
			g2d.drawLine(x + barAreaWidth, y, x + barAreaWidth, y + getIconHeight());
		}
	}

	public HotSpotBarRenderer(AbstractHotSpotTableModel model, ValueFormat scale) {
		super(2, false, true);
		
		this.model = model;
		this.scale = scale;
		this.barIcon = new BarIcon();
		// This separate label only measures the width of formatted text, so the renderer's own
		// text is left unchanged.
		this.label = new DefaultTableCellRenderer();

		setIconTextGap(5);
		setHorizontalTextPosition(TRAILING);
	}
	
	public void appendHeader(List<String> buffer, String columnPrefix) {
		// Each cell exports as two columns, difference then base, matching appendValue; a
		// non-empty scale name is added in parentheses.
		String scaleName = scale.toString();
		if (scaleName.length() > 0)
			scaleName = " (" + scaleName + ")";
		buffer.add(columnPrefix + " difference" + scaleName);
		buffer.add(columnPrefix + " base" + scaleName);
	}
	
	public void appendValue(List<String> buffer, Object value) {
		ValueDelta delta = (ValueDelta) value;
		buffer.add(String.valueOf(delta.getDifference()));
		buffer.add(String.valueOf(delta.getBase()));
	}

	public void writeHtml(PrintWriter out, File imageDir) {
		String barFile = HtmlWriter.writePixelImage((barValue >= 0) ? POSITIVE_COLOR : NEGATIVE_COLOR, imageDir);
		String spacerFile = HtmlWriter.writePixelImage(Color.WHITE, imageDir);
		
		// The on-screen geometry is rescaled to a 150 pixel bar: with availableWidth 300,
		// barStartX 100 and barValue 60, the spacer is 50 pixels wide and the bar 30.
		int startX = (int) (1f * barStartX / availableWidth * EXPORT_MAX_BAR_WIDTH);
		int width = (int) (1f * Math.abs(barValue) / availableWidth * EXPORT_MAX_BAR_WIDTH);
		
		HtmlWriter.writeImgTag(out, spacerFile, startX, EXPORT_BAR_HEIGHT, true);
		HtmlWriter.writeImgTag(out, barFile, width, EXPORT_BAR_HEIGHT, true);
	}
	
	public void setValueMode(SortOrder valueMode) {
		this.valueMode = valueMode;
	}
	
	public void setFilter(ChoiceMarker filter) {
		this.filter = filter;
	}

	public void setShowPercent(boolean showPercent) {
		this.showPercent = showPercent;
	}
	
	public void setRightAligned(boolean rightAligned) {
		// True means bars are drawn and the text is left aligned; false gives right-aligned text
		// without a bar.
		this.rightAligned = rightAligned;
		setHorizontalAlignment(rightAligned ? SwingConstants.LEFT : SwingConstants.RIGHT);
	}
	
	/**
	 * Sets a column to be used for reference.
	 */
	public void setColumn(TableColumn column) {
		this.column = column;
	}

	/**
	 * Sets the range of the bar values and of the self values that are shown as text.
	 */
	public void setRange(long minValue, long maxValue, long minSelfValue, long maxSelfValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;

		// negativeFraction is the share of the range below zero: a minimum of -25 and a maximum of
		// 75 give 0.25. A range of zero width gives 0.
		long delta = -minValue + maxValue;
		if (delta == 0)
			negativeFraction = 0;
		else
			negativeFraction = -1f * minValue / delta;

		updateTextWidth(minSelfValue, maxSelfValue);
	}

	private void updateTextWidth(long minSelfValue, long maxSelfValue) {
		setIcon(null);

		// The wider of the two formatted extremes sets the text space that is reserved beside the
		// bar.
		label.setText(DeltaFormatter.formatDelta(new ValueDelta(0, maxSelfValue), valueMode, scale, filter, showPercent, true));
		textWidth = label.getPreferredSize().width;

		label.setText(DeltaFormatter.formatDelta(new ValueDelta(0, minSelfValue), valueMode, scale, filter, showPercent, true));
		textWidth = Math.max(textWidth, label.getPreferredSize().width);
	}

	public void setScale(ValueFormat scale) {
		this.scale = scale;
	}

	public void setValues(ValueDelta values) {
		this.values = values;
		// Any align override is cleared, so an override applies only when it is set after the
		// values.
		alignOverride = null;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// value is only checked for null; the text and bar come from the values field loaded
		// before this call.
		if (value != null) {
			setIcon(null);
			setText(DeltaFormatter.formatDelta(values, valueMode, scale, filter, showPercent, false));

			long longValue = DeltaFormatter.getComparableValue(values, valueMode);
			
			boolean rightAligned = alignOverride != null ? alignOverride : this.rightAligned;
			if (rightAligned) {
				// The model's self column sets the width for every bar renderer of that model; the
				// column from setColumn is used only when the model has none.
				TableColumn usedColumn = model != null && model.getSelfColumn() != null ? model.getSelfColumn() : this.column; 
				if (model != null && model.isFixedWidth()) {
					// In fixed width mode, a constant width is used so that bars get absolute sizes.
					availableWidth = 1000;
				} else {
					// The width left after the reserved text, both icon gaps and the axis pixel.
					availableWidth = usedColumn.getWidth() - textWidth - 2 * getIconTextGap() - 1;
				}
				
				// With availableWidth 200 and negativeFraction 0.25, 150 pixels go to positives
				// and 50 to negatives. A value of 30 with a maximum of 60 gives a 75 pixel bar
				// starting at 51. A value of -10 with a minimum of -25 gives -20, drawn from 30 to
				// the axis at 50.
				int positiveWidth = (int) (availableWidth * (1 - negativeFraction));
				int negativeWidth = availableWidth - positiveWidth;

				if (longValue > 0)
					barValue = (int) (1f * longValue / maxValue * positiveWidth);
				else
					barValue = (int) (-1f * longValue / minValue * negativeWidth);

				barAreaWidth = negativeWidth;
				barStartX = barValue > 0 ? barAreaWidth + 1 : barAreaWidth + barValue;
				setIcon(barIcon);
			}
		}
		
		return this;
	}

	public void setAlignOverride(Boolean alignOverride) {
		this.alignOverride = alignOverride;
	}
}
