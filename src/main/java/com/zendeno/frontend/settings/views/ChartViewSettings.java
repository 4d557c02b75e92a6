/*
 * Time view settings for a chart, stored under a tag chosen by the caller, with a vertical
 * gridline choice that starts at major and minor ticks. saveTo and loadFrom nest the parent's
 * data, then the gridline key, then the subclass hooks inside that element, in the same order both
 * ways.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.TickMarks;

import org.jdom.Element;

public class ChartViewSettings extends TimeViewConfig
{
	private final static String VERTICAL_GRIDLINES_TAG = "verticalGridlines";

	private String tagName;
	private String fullName;

	private TickMarks gridlines = TickMarks.MAJOR_AND_MINOR;

	public ChartViewSettings(String tagName)
	{
		this.tagName = tagName;
		// The parent's class name is joined with the tag, so a parent name Base and the tag
		// classTracker give Base_classTracker, and charts sharing this class still get distinct
		// names.
		fullName = super.getClassName() + '_' + tagName;
	}

	@Override
	public String getClassName()
	{
		return fullName;
	}

	public TickMarks getGridlines()
	{
		return gridlines;
	}

	public void setGridlines(TickMarks gridlines)
	{
		this.gridlines = gridlines;
	}

	@Override
	public void saveTo(Element element)
	{
		Element newElement = new Element(tagName);
		super.saveTo(newElement);
		writeEnum(newElement, VERTICAL_GRIDLINES_TAG, gridlines);
		saveExtra(newElement);
		element.addContent(newElement);
	}

	@Override
	public void loadFrom(Element element)
	{
		Element child = element.getChild(tagName);
		if (child != null)
		{
			// If the child is missing, the parent data, the gridlines and the subclass keys all
			// keep their current values.
			super.loadFrom(child);

			gridlines = readEnum(child, VERTICAL_GRIDLINES_TAG, gridlines);
			loadExtra(child);
		}
	}

	protected void saveExtra(Element element)
	{
	}

	protected void loadExtra(Element element)
	{
	}
}
