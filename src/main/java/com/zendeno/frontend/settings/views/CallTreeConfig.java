/*
 * Stores what a call-tree view shows: time, inherent time, invocation count, average, and an
 * optional percentage threshold, plus the time-unit scale and display flags from ScaledConfig.
 * Each instance reads and writes a child element whose name the caller chooses. Its key is the
 * class name suffixed with that element name, so several call-tree views can each keep separate
 * settings. saveTo writes this class's tags and then the inherited ones into that child, and
 * loadFrom reads them back only when the child exists.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.TimeUnit;

import org.jdom.Element;

public final class CallTreeConfig extends ScaledConfig<TimeUnit> {
    private static final String SHOW_TIME_TAG = "showTime";
    private static final String SHOW_INHERENT_TIME_TAG = "showInherentTime";
    private static final String SHOW_INVOCATION_COUNT_TAG = "showInvocationCount";
    private static final String IS_USE_PERCENTAGE_THRESHOLD_TAG = "isUsePercentageThreshold";
    private static final String PERCENTAGE_THRESHOLD_TAG = "percentageThreshold";
    private static final String SHOW_AVERAGE_TAG = "showAverage";
    private static final float DEFAULT_PERCENTAGE_THRESHOLD = 0.01f;
    /**
     * Used both as the XML child name in saveTo and loadFrom and as the suffix of fullName, so it
     * must not change after construction.
     */
    private String elementName;
    private boolean showTime = true;
    private boolean showInherentTime = false;
    private boolean showInvocationCount = true;
    private boolean showAverage = false;
    private boolean usePercentageThreshold = false;
    /**
     * Saved and loaded even while usePercentageThreshold is false, so the value survives when the
     * flag is switched off and on again.
     */
    private float percentageThreshold = 0.01f;
    private String fullName;

    public CallTreeConfig(String elementName) {
        this.elementName = elementName;
        // Makes the name unique per element so several instances can coexist.
        this.fullName = super.getClassName() + "_" + elementName;
    }

    @Override
    protected TimeUnit getDefaultScale() {
        return TimeUnit.AUTOMATIC;
    }

    /**
     * getKey and getSessionKey in SettingsBase both return this value. For new
     * CallTreeConfig("callTree") it is com.zendeno.frontend.settings.views.CallTreeConfig_callTree
     * rather than the bare class name.
     */
    @Override
    public String getClassName() {
        return this.fullName;
    }

    public boolean isShowTime() {
        return this.showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public boolean isShowInherentTime() {
        return this.showInherentTime;
    }

    public void setShowInherentTime(boolean showInherentTime) {
        this.showInherentTime = showInherentTime;
    }

    public boolean isShowInvocationCount() {
        return this.showInvocationCount;
    }

    public void setShowInvocationCount(boolean showInvocationCount) {
        this.showInvocationCount = showInvocationCount;
    }

    /**
     * Returns the same value as getScale under a time-specific name; it changes only through
     * setScale or loadFrom.
     */
    public TimeUnit getTimeUnit() {
        return getScale();
    }

    public boolean isShowAverage() {
        return this.showAverage;
    }

    public void setShowAverage(boolean showAverage) {
        this.showAverage = showAverage;
    }

    public boolean isUsePercentageThreshold() {
        return this.usePercentageThreshold;
    }

    public void setUsePercentageThreshold(boolean usePercentageThreshold) {
        this.usePercentageThreshold = usePercentageThreshold;
    }

    public float getPercentageThreshold() {
        return this.percentageThreshold;
    }

    public void setPercentageThreshold(float percentageThreshold) {
        this.percentageThreshold = percentageThreshold;
    }

    @Override
    public void saveTo(Element parent) {
        Element el = new Element(this.elementName);
        writeBoolean(el,SHOW_TIME_TAG,this.showTime);
        writeBoolean(el,SHOW_INHERENT_TIME_TAG,this.showInherentTime);
        writeBoolean(el,SHOW_INVOCATION_COUNT_TAG,this.showInvocationCount);
        writeBoolean(el,SHOW_AVERAGE_TAG,this.showAverage);
        writeBoolean(el,IS_USE_PERCENTAGE_THRESHOLD_TAG,this.usePercentageThreshold);
        writeFloat(el,PERCENTAGE_THRESHOLD_TAG,this.percentageThreshold);
        // The inherited showPercentageBar, alwaysShowFQN, alwaysShowSignature, percentageBase and
        // scale tags follow the six call-tree tags inside the same child.
        super.saveTo(el);
        parent.addContent(el);
    }

    @Override
    public void loadFrom(Element parent) {
        Element el = parent.getChild(this.elementName);
        // A missing child leaves every field, inherited ones included, at its current value.
        if (el != null) {
            this.showTime = readBoolean(el,SHOW_TIME_TAG,this.showTime);
            this.showInherentTime = readBoolean(el,SHOW_INHERENT_TIME_TAG,this.showInherentTime);
            this.showInvocationCount = readBoolean(el,SHOW_INVOCATION_COUNT_TAG,this.showInvocationCount);
            this.showAverage = readBoolean(el,SHOW_AVERAGE_TAG,this.showAverage);
            this.usePercentageThreshold = readBoolean(el,IS_USE_PERCENTAGE_THRESHOLD_TAG,this.usePercentageThreshold);
            this.percentageThreshold = readFloat(el,PERCENTAGE_THRESHOLD_TAG,this.percentageThreshold);
            super.loadFrom(el);
        }
    }
}
