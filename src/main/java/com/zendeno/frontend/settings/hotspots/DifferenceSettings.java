/*
 * Base for scaled views that share three difference options: a sort order, whether zero values
 * show, and whether only common entries show. saveTo builds one element named by the subclass tag
 * and writes these options. It then lets the saveExtra hook and then the ScaledConfig parent add
 * their keys, and attaches the element last. loadFrom follows the same order on the matching
 * child. Subclasses pass the tag to the constructor and supply the default scale by overriding
 * getDefaultScale.
 */
package com.zendeno.frontend.settings.hotspots;

import com.zendeno.frontend.settings.views.DifferenceConfig;
import com.zendeno.frontend.settings.views.ScaledConfig;
import com.zendeno.frontend.choices.ChoiceMarker;
import com.ui.platform.EnumOptions;

import org.jdom.Element;

/**
 * S is the scale enum, which must also be a ChoiceMarker and list its own options through
 * EnumOptions.
 */
public abstract class DifferenceSettings<S extends Enum & ChoiceMarker & EnumOptions<S>> extends ScaledConfig<S> implements DifferenceConfig
{
	private final static String SHOW_COMMON_ONLY_TAG = "showCommonOnly";

	/**
	 * Save and load use this name to find the element, so a changed tag leaves loadFrom with no
	 * child to read.
	 */
	private String tagName;
	private SortOrder differenceDisplayType = SortOrder.VALUES;
	private boolean showZeroValues = false;
	private boolean showCommonOnly = false;

	public DifferenceSettings(String tagName)
	{
		this.tagName = tagName;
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

	public boolean isShowCommonOnly()
	{
		return showCommonOnly;
	}

	public void setShowCommonOnly(boolean showCommonOnly)
	{
		this.showCommonOnly = showCommonOnly;
	}

    @Override
    public void saveTo(Element element)
    {
        Element newElement = new Element(tagName);
        writeBoolean(newElement, SHOW_COMMON_ONLY_TAG, showCommonOnly);
        writeEnum(newElement, "differenceDisplayType", differenceDisplayType);
        writeBoolean(newElement, "showZeroValues", showZeroValues);

        saveExtra(newElement);
        // The parent receives the new element rather than the outer one, so the scale is stored
        // inside this view's element.
        super.saveTo(newElement);

        element.addContent(newElement);
    }

	@Override
	public void loadFrom(Element element)
	{
		// With no matching child, nothing is read, and because super.loadFrom is skipped too, the
		// scale also keeps its current value.
		Element child = element.getChild(tagName);
		if (child != null)
		{
			differenceDisplayType = readEnum(child, "differenceDisplayType", differenceDisplayType);
			showZeroValues = readBoolean(child, "showZeroValues", showZeroValues);
			showCommonOnly = readBoolean(child, SHOW_COMMON_ONLY_TAG, showCommonOnly);

			loadExtra(child);

            super.loadFrom(child);
        }
    }

    /**
     * Empty hooks for subclasses to add keys inside the same element; AllocationCalltreeSettings
     * calls super before adding its own.
     */
    protected void saveExtra(Element element)
    {
    }

    protected void loadExtra(Element element)
    {
    }
}
