/*
 * Holds the call tracer view options: a percentage threshold, whether filtered calls are recorded,
 * a relative time mode, and whether signatures and class names are shown. saveTo writes all five
 * under one callTracer element attached to the given parent. loadFrom reads them back from that
 * child, using each field's current value as the fallback. Unlike the views built on
 * DifferenceSettings or ChartViewSettings, it has a fixed tag and no subclass hooks.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.RelativeMode;

import org.jdom.Element;

public final class CallTracerSettings extends SettingsBase
{
	private static final String CALL_TRACER_TAG = "callTracer";
	private static final String PERCENTAGE_THRESHOLD_TAG = "percentageThreshold";
	private static final String RECORD_FILTERED_TAG = "recordFiltered";
	private final static String TIME_DISPLAY_TAG = "timeDisplay";
	private static final String SHOW_SIGNATURE_TAG = "showSignature";
	private static final String SHOW_CLASS_NAMES_TAG = "showClassNamesForMethods";

	/**
	 * Public so other code can refer to the starting value; neither the setter nor loadFrom checks
	 * the range, so any int is stored and saved as given.
	 */
	public static final int DEFAULT_PERCENTAGE_THRESHOLD = 100000;

	private int percentageThreshold = DEFAULT_PERCENTAGE_THRESHOLD;
	private boolean recordFiltered = false;
	private RelativeMode timeDisplay = RelativeMode.RELATIVE_TO_FIRST_TRACE;
	private boolean showSignature = true;
	private boolean showClassNamesForMethods = false;

	public int getPercentageThreshold()
	{
		return percentageThreshold;
	}

	public void setPercentageThreshold(int percentageThreshold)
	{
		this.percentageThreshold = percentageThreshold;
	}

	public void setRecordFiltered(boolean recordFiltered)
	{
		this.recordFiltered = recordFiltered;
	}

	public boolean isShowSignature()
	{
		return showSignature;
	}

	public void setShowSignature(boolean showSignature)
	{
		this.showSignature = showSignature;
	}

	public RelativeMode getTimeDisplay()
	{
		return timeDisplay;
	}

	public void setTimeDisplay(RelativeMode timeDisplay)
	{
		this.timeDisplay = timeDisplay;
	}

	public boolean isRecordFiltered()
	{
		return recordFiltered;
	}

	public boolean isShowClassNamesForMethods()
	{
		return showClassNamesForMethods;
	}

	public void setShowClassNamesForMethods(boolean showClassNamesForMethods)
	{
		this.showClassNamesForMethods = showClassNamesForMethods;
	}

	@Override
	public void saveTo(Element element)
	{
		// The key names are fixed constants shared with loadFrom; renaming one makes previously
		// saved values fall back to current ones on load.
		Element newElement = new Element(CALL_TRACER_TAG);
		writeInt(newElement, PERCENTAGE_THRESHOLD_TAG, percentageThreshold);
		writeBoolean(newElement, RECORD_FILTERED_TAG, recordFiltered);
		writeEnum(newElement, TIME_DISPLAY_TAG, timeDisplay);
		writeBoolean(newElement, SHOW_SIGNATURE_TAG, showSignature);
		writeBoolean(newElement, SHOW_CLASS_NAMES_TAG, showClassNamesForMethods);
		element.addContent(newElement);
	}

	@Override
	public void loadFrom(Element element)
	{
		Element child = element.getChild(CALL_TRACER_TAG);
		// Without a callTracer child, every field keeps its current value, which on a new object
		// are the initial values declared above.
		if (child == null)
		{
			return;
		}

		// Each key is looked up by its own name, so the read order does not have to match the
		// write order.
		percentageThreshold = readInt(child, PERCENTAGE_THRESHOLD_TAG, percentageThreshold);
		recordFiltered = readBoolean(child, RECORD_FILTERED_TAG, recordFiltered);
		timeDisplay = readEnum(child, TIME_DISPLAY_TAG, timeDisplay);
		showSignature = readBoolean(child, SHOW_SIGNATURE_TAG, showSignature);
		showClassNamesForMethods = readBoolean(child, SHOW_CLASS_NAMES_TAG, showClassNamesForMethods);
	}
}
