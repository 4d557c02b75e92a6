/*
 * Holds the method graph's display settings: which time mode drives node colours, which methods
 * the colour scale is based on, signature display, an optional percentage threshold and average
 * times. saveTo writes all six as tags in one methodGraph child of the given parent. loadFrom
 * reads them back in the same order, but only when that child exists; otherwise every field keeps
 * its current value.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.MethodFilter;
import com.zendeno.frontend.choices.TimeMode;

import org.jdom.Element;

public final class MethodGraphConfig extends SettingsBase {
    private static final String METHOD_GRAPH_TAG = "methodGraph";
    private static final String COLOR_INFORMATION_TAG = "colorInformation";
    private static final String COLOR_SCALE_BASE_TAG = "colorScaleBase";
    private static final String SHOW_SIGNATURE_TAG = "showSignature";
    /**
     * This class writes the flag as usePercentageThreshold, while CallTreeConfig writes the
     * equivalent flag as isUsePercentageThreshold, so the two views' elements do not share tag
     * names for it.
     */
    private static final String USE_PERCENTAGE_THRESHOLD_TAG = "usePercentageThreshold";
    private static final String PERCENTAGE_THRESHOLD_TAG = "percentageThreshold";
    private static final String SHOW_AVERAGE_TIMES_TAG = "showAverageTimes";
    private static final float DEFAULT_PERCENTAGE_THRESHOLD = 0.01f;
    private TimeMode colorInformation = TimeMode.INHERENT;
    private MethodFilter colorScaleBase = MethodFilter.DISPLAYED;
    private boolean showSignature = false;
    /**
     * Starts at 0.01f. saveTo writes it even when usePercentageThreshold is false, so a value
     * entered earlier is kept while the threshold is disabled.
     */
    private float percentageThreshold = DEFAULT_PERCENTAGE_THRESHOLD;
    private boolean usePercentageThreshold = false;
    private boolean showAverageTimes = false;

    public TimeMode getColorInformation() {
        return this.colorInformation;
    }

    public void setColorInformation(TimeMode colorInformation) {
        this.colorInformation = colorInformation;
    }

    public MethodFilter getColorScaleBase() {
        return this.colorScaleBase;
    }

    public void setColorScaleBase(MethodFilter colorScaleBase) {
        this.colorScaleBase = colorScaleBase;
    }

    public boolean isShowSignature() {
        return this.showSignature;
    }

    public void setShowSignature(boolean showSignature) {
        this.showSignature = showSignature;
    }

    public float getPercentageThreshold() {
        return this.percentageThreshold;
    }

    public void setPercentageThreshold(float percentageThreshold) {
        this.percentageThreshold = percentageThreshold;
    }

    public boolean isUsePercentageThreshold() {
        return this.usePercentageThreshold;
    }

    public void setUsePercentageThreshold(boolean usePercentageThreshold) {
        this.usePercentageThreshold = usePercentageThreshold;
    }

    public boolean isShowAverageTimes() {
        return this.showAverageTimes;
    }

    public void setShowAverageTimes(boolean showAverageTimes) {
        this.showAverageTimes = showAverageTimes;
    }

    @Override
    public void saveTo(Element parent) {
        Element el = new Element(METHOD_GRAPH_TAG);
        writeEnum(el,COLOR_INFORMATION_TAG,this.colorInformation);
        writeEnum(el,COLOR_SCALE_BASE_TAG,this.colorScaleBase);
        writeBoolean(el,SHOW_SIGNATURE_TAG,this.showSignature);
        writeBoolean(el,USE_PERCENTAGE_THRESHOLD_TAG,this.usePercentageThreshold);
        // Saved through writeFloat, and loadFrom reads it back with readFloat, so the float type
        // is kept on both sides.
        writeFloat(el,PERCENTAGE_THRESHOLD_TAG,this.percentageThreshold);
        writeBoolean(el,SHOW_AVERAGE_TIMES_TAG,this.showAverageTimes);
        parent.addContent(el);
    }

    @Override
    public void loadFrom(Element parent) {
        Element el = parent.getChild(METHOD_GRAPH_TAG);
        // With no methodGraph child, none of the six fields is touched.
        if (el != null) {
            this.colorInformation = readEnum(el,COLOR_INFORMATION_TAG,this.colorInformation);
            this.colorScaleBase = readEnum(el,COLOR_SCALE_BASE_TAG,this.colorScaleBase);
            this.showSignature = readBoolean(el,SHOW_SIGNATURE_TAG,this.showSignature);
            this.usePercentageThreshold = readBoolean(el,USE_PERCENTAGE_THRESHOLD_TAG,this.usePercentageThreshold);
            this.percentageThreshold = readFloat(el,PERCENTAGE_THRESHOLD_TAG,this.percentageThreshold);
            this.showAverageTimes = readBoolean(el,SHOW_AVERAGE_TIMES_TAG,this.showAverageTimes);
        }
    }
}
