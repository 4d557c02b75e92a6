/*
 * Histogram view settings stored under classMonitorView, adding an order mode for the difference
 * column and a difference sort order. They plug into HistogramConfig through writeExtra and
 * readExtra, which call super first, so the parent's keys and these two share one element.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.OrderMode;
import com.zendeno.frontend.settings.hotspots.SortOrder;

import org.jdom.Element;

public final class ClassMonitorSettings extends HistogramConfig
{
	private static final String CLASS_MONITOR_VIEW_TAG = "classMonitorView";
	private static final String DIFF_COLUMN_ORDER_TAG = "diffColumnOrder";
	private static final String DIFFERENCE_DISPLAY_TYPE_TAG = "differenceDisplayType";

	private OrderMode diffColumnOrder = OrderMode.NORMAL;
	private SortOrder differenceDisplayType = SortOrder.VALUES;

	public ClassMonitorSettings()
	{
		super(CLASS_MONITOR_VIEW_TAG);
	}

	public OrderMode getDiffColumnOrder()
	{
		return diffColumnOrder;
	}

	public void setDiffColumnOrder(OrderMode diffColumnOrder)
	{
		this.diffColumnOrder = diffColumnOrder;
	}

	public SortOrder getDifferenceDisplayType()
	{
		return differenceDisplayType;
	}

	public void setDifferenceDisplayType(SortOrder differenceDisplayType)
	{
		this.differenceDisplayType = differenceDisplayType;
	}

	@Override
	protected void writeExtra(Element element)
	{
		super.writeExtra(element);

		// The keys come from constants shared with readExtra, so both sides use the same names.
		writeEnum(element, DIFF_COLUMN_ORDER_TAG, diffColumnOrder);
		writeEnum(element, DIFFERENCE_DISPLAY_TYPE_TAG, differenceDisplayType);
	}

	@Override
	protected void readExtra(Element element)
	{
		super.readExtra(element);

		// Missing keys keep the current values, which are NORMAL and VALUES on a new object.
		diffColumnOrder = readEnum(element, DIFF_COLUMN_ORDER_TAG, diffColumnOrder);
		differenceDisplayType = readEnum(element, DIFFERENCE_DISPLAY_TYPE_TAG, differenceDisplayType);
	}
}
