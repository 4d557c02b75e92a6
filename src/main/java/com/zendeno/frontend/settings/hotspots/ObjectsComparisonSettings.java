/*
 * Adds two difference options, a sort order and whether zero values show, to the histogram view
 * settings stored under objectsComparisonView. HistogramConfig owns the element. This class only
 * extends the writeExtra and readExtra hooks, calling super first so the histogram keys are
 * handled before these two.
 */
package com.zendeno.frontend.settings.hotspots;

import com.zendeno.frontend.settings.views.DifferenceConfig;
import com.zendeno.frontend.settings.views.HistogramConfig;

import org.jdom.Element;

public final class ObjectsComparisonSettings extends HistogramConfig implements DifferenceConfig
{
	private static final String OBJECTS_COMPARISON_VIEW_TAG = "objectsComparisonView";

	private SortOrder differenceDisplayType = SortOrder.VALUES;
	private boolean showZeroValues = false;

	public ObjectsComparisonSettings()
	{
		super(OBJECTS_COMPARISON_VIEW_TAG);
	}

	public SortOrder getDifferenceDisplayType()
	{
		return differenceDisplayType;
	}

	public boolean isShowZeroValues()
	{
		return showZeroValues;
	}

	public void setShowZeroValues(boolean showZeroValues)
	{
		this.showZeroValues = showZeroValues;
	}

	public void setDifferenceDisplayType(SortOrder differenceDisplayType)
	{
		this.differenceDisplayType = differenceDisplayType;
	}

	@Override
	protected void writeExtra(Element element)
	{
		super.writeExtra(element);

		writeEnum(element, "differenceDisplayType", differenceDisplayType);
		writeBoolean(element, "showZeroValues", showZeroValues);
	}

	@Override
	protected void readExtra(Element element)
	{
		super.readExtra(element);

		// Each read falls back to the current value, so a file saved without these keys keeps
		// VALUES and false on a new object.
		differenceDisplayType = readEnum(element, "differenceDisplayType", differenceDisplayType);
		showZeroValues = readBoolean(element, "showZeroValues", showZeroValues);
	}
}
