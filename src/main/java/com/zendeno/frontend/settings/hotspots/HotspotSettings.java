/*
 * Base for hotspot views. It keeps whether signatures always show, the difference sort order and
 * whether zero values show, and makes subclasses report their scale. saveTo creates an element
 * named by the subclass tag, writes the three options, calls saveExtra and then attaches the
 * element to the parent. loadFrom reads the same keys from the matching child before calling
 * loadExtra. It calls no parent saveTo or loadFrom, so the subclass hooks are the only place the
 * scale is stored.
 */
package com.zendeno.frontend.settings.hotspots;

import com.zendeno.frontend.settings.views.DifferenceConfig;
import com.zendeno.frontend.settings.views.ReferenceSelection;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.choices.ChoiceMarker;

import org.jdom.Element;

public abstract class HotspotSettings extends SettingsBase implements DifferenceConfig, ReferenceSelection
{
	private static final String ALWAYS_SHOW_SIGNATURE_TAG = "alwaysShowSignature";

	/**
	 * Must be the same at save and load time, because loadFrom finds its child by this name.
	 */
	private String tagName;

	private boolean alwaysShowSignature = false;
	private SortOrder differenceDisplayType = SortOrder.VALUES;
	private boolean showZeroValues = false;

	protected HotspotSettings(String tagName)
	{
		this.tagName = tagName;
	}

	/**
	 * Typed as ChoiceMarker so callers can read the scale without knowing its enum; the two
	 * subclasses shown narrow it to SizeUnit or TimeUnit.
	 */
	public abstract ChoiceMarker getScale();

	public boolean isAlwaysShowSignature()
	{
		return alwaysShowSignature;
	}

	public void setAlwaysShowSignature(boolean alwaysShowSignature)
	{
		this.alwaysShowSignature = alwaysShowSignature;
	}

	public SortOrder getDifferenceDisplayType()
	{
		return differenceDisplayType;
	}

	public void setDifferenceDisplayType(SortOrder differenceDisplayType)
	{
		this.differenceDisplayType = differenceDisplayType;
	}

	public boolean isShowZeroValues()
	{
		return showZeroValues;
	}

	public void setShowZeroValues(boolean showZeroValues)
	{
		this.showZeroValues = showZeroValues;
	}

	@Override
	public void saveTo(Element element)
	{
		Element newElement = new Element(tagName);
		writeBoolean(newElement, ALWAYS_SHOW_SIGNATURE_TAG, alwaysShowSignature);
		writeEnum(newElement, "differenceDisplayType", differenceDisplayType);
		writeBoolean(newElement, "showZeroValues", showZeroValues);

		saveExtra(newElement);

		element.addContent(newElement);
	}

	@Override
	public void loadFrom(Element element)
	{
		// If the child is missing, every field, including the subclass scale, keeps its current
		// value, because loadExtra is also skipped.
		Element child = element.getChild(tagName);
		if (child != null)
		{
			alwaysShowSignature = readBoolean(child, ALWAYS_SHOW_SIGNATURE_TAG, alwaysShowSignature);
			differenceDisplayType = readEnum(child, "differenceDisplayType", differenceDisplayType);
			showZeroValues = readBoolean(child, "showZeroValues", showZeroValues);

			loadExtra(child);
		}
	}

	/**
	 * Empty hooks that subclasses fill to store more keys inside this view's element.
	 */
	protected void saveExtra(Element element)
	{
	}

	protected void loadExtra(Element element)
	{
	}
}
