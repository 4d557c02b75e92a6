/*
 * Stores a histogram view's primary measure and size scale in a child element named by the caller.
 * It exposes the scale through ReferenceSelection. saveTo and loadFrom handle the two base tags
 * and then call the writeExtra and readExtra hooks on the same child, so subclasses add tags
 * without building their own element.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.CountMode;
import com.zendeno.frontend.choices.SizeUnit;

import org.jdom.Element;

public class HistogramConfig extends SettingsBase implements ReferenceSelection {
    private static final String PRIMARY_MEASURE_TAG = "primaryMeasure";
    private static final String SIZE_SCALE_TAG = "sizeScale";
    /**
     * Names the child element for both saveTo and loadFrom, so saving and loading stay paired only
     * while it is unchanged.
     */
    private String elementName;
    private CountMode primaryMeasure = CountMode.COUNT;
    private SizeUnit sizeScale = SizeUnit.AUTOMATIC;

    public HistogramConfig(String elementName) {
        this.elementName = elementName;
    }

    public CountMode getPrimaryMeasure() {
        return this.primaryMeasure;
    }

    public void setPrimaryMeasure(CountMode primaryMeasure) {
        this.primaryMeasure = primaryMeasure;
    }

    @Override
    public SizeUnit getScale() {
        return this.sizeScale;
    }

    public void setSizeScale(SizeUnit sizeScale) {
        this.sizeScale = sizeScale;
    }

    @Override
    public void saveTo(Element parent) {
        Element el = new Element(this.elementName);
        writeEnum(el,PRIMARY_MEASURE_TAG,this.primaryMeasure);
        writeEnum(el,SIZE_SCALE_TAG,this.sizeScale);
        // Runs after the base tags are written but before the child is attached to parent.
        this.writeExtra(el);
        parent.addContent(el);
    }

    @Override
    public void loadFrom(Element parent) {
        Element el = parent.getChild(this.elementName);
        if (el != null) {
            this.primaryMeasure = readEnum(el,PRIMARY_MEASURE_TAG,this.primaryMeasure);
            this.sizeScale = readEnum(el,SIZE_SCALE_TAG,this.sizeScale);
            // Runs only when the child exists, so a subclass's readExtra never sees a null element
            // from this path.
            this.readExtra(el);
        }
    }

    // Hooks for subclasses to store additional settings in this view's element.
    protected void writeExtra(Element el) {
    }

    protected void readExtra(Element el) {
    }
}
