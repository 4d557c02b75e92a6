/*
 * Turns a list of comparison rows into a three-column Swing table of name, self delta and total
 * delta, and draws the self cells as signed bars. filterRows drops rows that the window filter
 * rejects, and zero-difference rows when those are hidden. In the same pass it collects the bar
 * range and the summed summaries and pushes them into the renderers. getValueAt then loads each
 * cell's ValueDelta, scale and alignment into the shared renderer just before it paints, so
 * renderer state reflects the last value fetched. Subclasses supply the row names, deltas, titles
 * and scales. loadSettings copies the display mode, zero-row flag and scale filter from the view's
 * current settings.
 */
package com.zendeno.frontend.hotspot;

import com.ui.widgets.Renderers;
import com.A.A.B.quicksearch.TextMatcher;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.comparisons.values.ValueDelta;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.settings.views.DifferenceConfig;
import com.zendeno.frontend.settings.views.ReferenceSelection;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.choices.ChoiceMarker;
import com.zendeno.frontend.settings.hotspots.SortOrder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table model for hot spot comparisons with a name, a self and a total column.
 */
public abstract class AbstractHotSpotTableModel extends SortableTableModel
{
	protected static final int SUMMARY_ROW_INDEX = 3;
	
	private static final int ROW_HEIGHT = 50;

	protected static final int NAME_COLUMN = 0;
	protected static final int SELF_COLUMN = 1;
	protected static final int TOTAL_COLUMN = 2;

	private static final int NAME_COLUMN_WIDTH = 300;
	private static final int SELF_COLUMN_WIDTH = 400;
	private static final int TOTAL_COLUMN_WIDTH = 100;

	private Renderers.StyledRenderer nameRenderer;
	private HotSpotBarRenderer selfRenderer;
	private HotSpotBarRenderer totalRenderer;

	private TableColumn selfColumn;
	private AbstractHotSpotView view;


	private SortOrder valueMode;

	private boolean showZeroRows;

	private ValueDelta selfSummary;
	
	private ValueDelta totalSummary;

	/**
	 * The renderers are created before loadSettings runs, because it writes the value mode and
	 * filter into them. The total renderer is set to not right aligned, which in
	 * HotSpotBarRenderer means text only with no bar, and it shows no percentage.
	 */
	public AbstractHotSpotTableModel(AbstractHotSpotView view) {
		super(view);
		this.view = view;

		this.nameRenderer = new Renderers.StyledRenderer(2, false, true);
		this.selfRenderer = new HotSpotBarRenderer(this, null);
		this.totalRenderer = new HotSpotBarRenderer(this, null);
		totalRenderer.setRightAligned(false);
		totalRenderer.setShowPercent(false);

		loadSettings();
	}
	
	/**
	 * Quick search matches on the same row name that the name column shows.
	 */
	@Override
	protected boolean matches(Object object, String text) {
		return TextMatcher.matches(getRowName(object), text, false);
	}
	
	/**
	 * @return the self column
	 */
	public TableColumn getSelfColumn() {
		return selfColumn;
	}
	
	/**
	 * @return the aggregated data for the visible rows
	 */
	public ValueDelta getSelfSummary() {
		return selfSummary;
	}

	public ValueDelta getTotalSummary() {
		return totalSummary;
	}
	
	public HotSpotBarRenderer getSelfRenderer() {
		return selfRenderer;
	}

	public void setSelfRenderer(HotSpotBarRenderer selfRenderer) {
		this.selfRenderer = selfRenderer;
	}
	
	public HotSpotBarRenderer getTotalRenderer() {
		return totalRenderer;
	}

	public void setTotalRenderer(HotSpotBarRenderer totalRenderer) {
		this.totalRenderer = totalRenderer;
	}

	public Object getValueAt(int row, int column) {
		// Rows past the end give null, which the bar renderer treats as a cell with no text update
		// and no bar.
		if (row >= getRowCount())
			return null;

		// One name renderer serves all rows, so the search text set here holds only until the next
		// cell value is fetched; only the selected row gets the action name as search text.
		if (row == selectedRow) {
			nameRenderer.setSearchText(getActionName());
		} else {
			nameRenderer.setSearchText(null);
		}

		Object object = getRow(row);
		switch (column) {
		case NAME_COLUMN:
			return getRowName(object);
			
		case SELF_COLUMN:
			// The bar cells return the ValueDelta but also load it into the renderer, whose
			// painting reads its stored values rather than the passed cell value.
			return configureRenderer(getSelfData(object), selfRenderer, getSelfScale(), null);
			
		case TOTAL_COLUMN:
			return configureRenderer(getTotalData(object), totalRenderer, getTotalScale(), null);
			
		default:
			throw new IllegalArgumentException("column " + column);
		}
	}
	
	/**
	 * setValues clears the align override, so the override must be set after it, as here; a null
	 * override falls back to the renderer's own alignment.
	 */
	protected Object configureRenderer(ValueDelta values, HotSpotBarRenderer renderer, ValueFormat valueFormat, Boolean alignOverride) {
		renderer.setScale(valueFormat);
		renderer.setValues(values);
		renderer.setAlignOverride(alignOverride);
		return values;
	}
	
	protected abstract ValueDelta getSelfData(Object row);
	
	protected abstract ValueDelta getTotalData(Object row);
	
	protected abstract String getRowName(Object row);

	protected abstract String getNameColumnTitle();

	protected abstract String getSelfColumnTitle();

	protected abstract String getTotalColumnTitle();
	
	public int getColumnCount() {
		return 3;
	}

	public String getColumnName(int column) {
		switch (column) {
		case NAME_COLUMN:
			return getNameColumnTitle();

		case SELF_COLUMN:
			return getSelfColumnTitle();
			
		case TOTAL_COLUMN:
			return getTotalColumnTitle();

		default:
			throw new IllegalArgumentException("column " + column);
		}
	}

	public TableCellRenderer createRenderer(int column) {
		switch (column) {
		case NAME_COLUMN:
			return nameRenderer;

		case SELF_COLUMN:
			return selfRenderer;

		case TOTAL_COLUMN:
			return totalRenderer;

		default:
			throw new IllegalArgumentException("column " + column);
		}
	}

	protected abstract ValueFormat getSelfScale();
	
	protected abstract ValueFormat getTotalScale();
	
	/**
	 * Keeps the self column so the bar renderers can size their bars from its current width.
	 */
	protected TableColumn createColumn(int column) {
		TableColumn tableColumn = super.createColumn(column);
		if (column == SELF_COLUMN)
			selfColumn = tableColumn;
		return tableColumn;
	}

	protected Comparator<Object> createComparator() {
		return new HotSpotComparator();
	}

	protected ArrayList<?> filterRows(ArrayList<?> combinedList) {
		ArrayList<Object> newRows = new ArrayList<Object>();
		ComparisonFrontend frontend = view.getModel();
		
		// The ranges start at zero, so the bar range always spans zero: differences of 5 and 20
		// give a minimum of 0 and a maximum of 20, which puts the axis at the left edge.
		long minSelfBarValue = 0;
		long maxSelfBarValue = 0;
		long minSelfValue = 0;
		long maxSelfValue = 0;
		
		long selfBase = 0;
		long selfDiff = 0;
		long totalBase = 0;
		long totalDiff = 0;
		
		for (Iterator<?> it = combinedList.iterator(); it.hasNext();) {
			Object data = it.next();
			// Rows that the comparison window's filter rejects by name are dropped and add nothing
			// to the ranges or summaries.
			if (!frontend.accepts(getRowName(data)))
				continue;
			
			ValueDelta selfData = getSelfData(data);
			long selfValue = selfData.getDifference();
			// Zero self differences are dropped unless the settings show zero values; total values
			// are not checked here.
			if (selfValue == 0 && !showZeroRows)
				continue;
			
			newRows.add(data);

			long selfBarValue;
			switch (valueMode) {
			case VALUES:
				selfBarValue = selfValue;
				break;
			case PERCENTAGES:
				// In percentage mode the bar uses the percentage times 100, truncated, so 0.125
				// gives 12. An infinite percentage gives a zero bar.
				float percentage = selfData.getPercentage();
				if (Float.isInfinite(percentage))
					selfBarValue = 0;
				else
					selfBarValue = (long) (100 * percentage);
				break;
			default:
				throw new AssertionError(valueMode);
			}

			maxSelfBarValue = Math.max(maxSelfBarValue, selfBarValue);
			minSelfBarValue = Math.min(minSelfBarValue, selfBarValue);

			// Raw differences are tracked apart from bar values because the renderer measures the
			// text width from them.
			maxSelfValue = Math.max(maxSelfValue, selfValue);
			minSelfValue = Math.min(minSelfValue, selfValue);
			
			selfBase += selfData.getBase();
			selfDiff += selfData.getDifference();
			
			ValueDelta totalData = getTotalData(data);
			totalBase += totalData.getBase();
			totalDiff += totalData.getDifference();
		}

		// The scales are set before setRange because it formats the extreme values with the self
		// renderer's scale to measure their width.
		selfRenderer.setScale(getSelfScale());
		totalRenderer.setScale(getTotalScale());

		selfRenderer.setRange(minSelfBarValue, maxSelfBarValue, minSelfValue, maxSelfValue);
		
		// Summaries cover only the kept rows: rows with base 10 and difference 5 and base 20 and
		// difference -2 give ValueDelta(30, 33).
		selfSummary = new ValueDelta(selfBase, selfBase + selfDiff);
		totalSummary = new ValueDelta(totalBase, totalBase + totalDiff);

		return newRows;
	}

	protected int getColumnWidth(int column) {
		switch (column) {
		case NAME_COLUMN:
			return NAME_COLUMN_WIDTH;

		case SELF_COLUMN:
			return SELF_COLUMN_WIDTH;

		case TOTAL_COLUMN:
			return TOTAL_COLUMN_WIDTH;

		default:
			throw new IllegalArgumentException("column " + column);
		}
	}

	protected int getMinWidth(int column) {
		switch (column) {
		default:
			return 50;
		}
	}

	protected int getMaxWidth(int column) {
		switch (column) {
		case TOTAL_COLUMN:
			return 1000;
		default:
			return -1;
		}
	}

	/**
	 * @return Column to be selected by default.
	 */
	protected int getDefaultSortColumn() {
		return SELF_COLUMN;
	}

	/**
	 * The current settings item is cast to both DifferenceConfig and ReferenceSelection, so it
	 * must implement both. Only the self renderer gets the value mode; the total renderer keeps
	 * its default. Changes show at the next filterRows and render.
	 */
	public void loadSettings() {
		SettingsBase item = view.getCurrentItem();
		DifferenceConfig diffSettings = (DifferenceConfig) item;
		this.valueMode = diffSettings.getDifferenceDisplayType();
		this.showZeroRows = diffSettings.isShowZeroValues();
		selfRenderer.setValueMode(valueMode);
		
		ReferenceSelection scaleSettings = (ReferenceSelection) item;
		ChoiceMarker scale = scaleSettings.getScale();
		selfRenderer.setFilter(scale);
		totalRenderer.setFilter(scale);
	}

	public boolean isFixedWidth() {
		return view.isFixedWidthMode();
	}

	/**
	 * Orders rows by the current sort column; ties in the self and total columns fall back to the
	 * name.
	 */
	public class HotSpotComparator implements Comparator<Object>
	{
		public int compare(Object object1, Object object2) {
			return compareByColumn(object1, object2, getSortColumn());
		}

		private int compareByColumn(Object object1, Object object2, int column) {
			int result = 0;

			switch (column) {
			case NAME_COLUMN:
				String sayableJvmName1 = getRowName(object1);
				String sayableJvmName2 = getRowName(object2);
				// A null name on either side makes the two rows equal.
				if (sayableJvmName1 == null || sayableJvmName2 == null) {
					result = 0;
					break;
				}

				result = sayableJvmName1.compareTo(sayableJvmName2);
				break;

			case SELF_COLUMN:
				// The self column sorts in the same value mode as the bars, by differences or by
				// percentages.
				switch (valueMode) {
				case VALUES:
					result = compareLong(getSelfData(object1).getDifference(), getSelfData(object2).getDifference());
					break;
				case PERCENTAGES:
					result = compareFloat(getSelfData(object1).getPercentage(), getSelfData(object2).getPercentage());
					break;
				default:
					throw new AssertionError(valueMode);
				}
				// The name result here has already been signed by the inner call and is signed
				// again below, so tied rows stay in alphabetical order in both sort directions.
				if (result == 0)
					result = compareByColumn(object1, object2, NAME_COLUMN);

				break;

			case TOTAL_COLUMN:
				result = compareLong(getTotalData(object1).getDifference(), getTotalData(object2).getDifference());
				if (result == 0)
					result = compareByColumn(object1, object2, NAME_COLUMN);

				break;
			}

			// Flips the sign for descending order. compareLong and compareFloat return the
			// opposite sign for zeros in descending mode, so after this flip zero values end up
			// last in both directions.
			return result * (isSortDescending() ? -1 : 1);
		}

		public boolean equals(Object object) {
			return object == this;
		}

		/**
		 * Larger values come first before the direction sign is applied, and zeros come last. For
		 * v1 = 0 and v2 = 7, ascending returns 1 and descending returns -1, which the caller's
		 * flip turns back into 1.
		 */
		protected int compareLong(long v1, long v2) {
			if (v1 == 0 && v2 == 0)
				return 0;

			if (v1 == 0)
				return isSortDescending() ? -1 : 1;

			if (v2 == 0)
				return isSortDescending() ? 1 : -1;

			if (v1 > v2)
				return -1;

			if (v1 < v2)
				return 1;

			return 0;
		}

		/**
		 * Uses the same ordering as compareLong, applied to float percentages.
		 */
		private int compareFloat(float v1, float v2) {
			if (v1 == 0.0f && v2 == 0.0f)
				return 0;

			if (v1 == 0.0f)
				return isSortDescending() ? -1 : 1;

			if (v2 == 0.0f)
				return isSortDescending() ? 1 : -1;

			if (v1 > v2)
				return -1;

			if (v1 < v2)
				return 1;

			return 0;
		}
	}
}
