/*
 * Scaled size settings with a cumulate flag, stored under a tag chosen by the caller. saveTo
 * writes the flag and then lets BaseScaledConfig add its data inside the same element, and
 * loadFrom reads them back in that order. The default scale is SizeUnit.AUTOMATIC.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.SizeUnit;

import org.jdom.Element;

public final class CumulativeSettings extends BaseScaledConfig
{
    private final static String CUMULATE_TAG = "cumulate";

    private String tagName;
    private String fullName;

    private boolean cumulate = true;

    public CumulativeSettings(String tagName)
    {
        this.tagName = tagName;
        // Appending the tag gives each instance its own class name; for example, the tag heap
        // yields the parent's name followed by _heap.
        this.fullName = super.getClassName() + '_' + tagName;
    }

    @Override
    protected SizeUnit getDefaultScale()
    {
        return SizeUnit.AUTOMATIC;
    }

    public boolean isCumulate()
    {
        return cumulate;
    }

    public void setCumulate(boolean cumulate)
    {
        this.cumulate = cumulate;
    }

    @Override
    public String getClassName()
    {
        return fullName;
    }

    @Override
    public void saveTo(Element element)
    {
        Element newElement = new Element(tagName);
        writeBoolean(newElement, CUMULATE_TAG, cumulate);
        super.saveTo(newElement);
        element.addContent(newElement);
    }

    @Override
    public void loadFrom(Element element)
    {
        Element child = element.getChild(tagName);
        // A missing child leaves both the flag and the parent's scale unchanged.
        if (child != null)
        {
            cumulate = readBoolean(child, CUMULATE_TAG, cumulate);
            super.loadFrom(child);
        }
    }
}
