/*
 * Base for views that show a scale next to a percentage bar and qualified names. It holds the bar
 * flag, the fully-qualified-name and signature flags, the percentage base and a scale whose enum
 * type each subclass picks. It writes its tags directly into the element it receives instead of
 * creating one. Each subclass must therefore create its own child element and pass that to saveTo
 * and loadFrom.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.ChoiceMarker;
import com.zendeno.frontend.choices.PathStyle;
import com.ui.platform.EnumOptions;

import org.jdom.Element;

/**
 * The bound makes S an enum that is also a ChoiceMarker, so getScale can serve ReferenceSelection,
 * and an EnumOptions over itself.
 */
public abstract class ScaledConfig<S extends Enum & ChoiceMarker & EnumOptions<S>> extends SettingsBase implements ReferenceSelection {
    private static final String SHOW_PERCENTAGE_BAR_TAG = "showPercentageBar";
    private static final String ALWAYS_SHOW_FQN_TAG = "alwaysShowFQN";
    private static final String ALWAYS_SHOW_SIGNATURE_TAG = "alwaysShowSignature";
    private static final String PERCENTAGE_BASE_TAG = "percentageBase";
    private static final String SCALE_TAG = "scale";
    private boolean showPercentageBar = true;
    private boolean alwaysShowFqn = true;
    private boolean alwaysShowSignature = false;
    private PathStyle percentageBase = PathStyle.ROOT;
    // Called during construction, before subclass fields are initialized.
    private S scale = this.getDefaultScale();

    /**
     * A subclass implementation that read its own instance fields would see null or zero here.
     * CallTreeConfig and AllocationHotspotsConfig return a constant such as AUTOMATIC.
     */
    protected abstract S getDefaultScale();

    public boolean isShowPercentageBar() {
        return this.showPercentageBar;
    }

    @Override
    public S getScale() {
        return this.scale;
    }

    public void setScale(S scale) {
        this.scale = scale;
    }

    public void setShowPercentageBar(boolean showPercentageBar) {
        this.showPercentageBar = showPercentageBar;
    }

    public PathStyle getPercentageBase() {
        return this.percentageBase;
    }

    public void setPercentageBase(PathStyle percentageBase) {
        this.percentageBase = percentageBase;
    }

    public boolean isAlwaysShowFqn() {
        return this.alwaysShowFqn;
    }

    public void setAlwaysShowFqn(boolean alwaysShowFqn) {
        this.alwaysShowFqn = alwaysShowFqn;
    }

    public boolean isAlwaysShowSignature() {
        return this.alwaysShowSignature;
    }

    public void setAlwaysShowSignature(boolean alwaysShowSignature) {
        this.alwaysShowSignature = alwaysShowSignature;
    }

    @Override
    public void saveTo(Element el) {
        writeBoolean(el,SHOW_PERCENTAGE_BAR_TAG,this.showPercentageBar);
        writeBoolean(el,ALWAYS_SHOW_FQN_TAG,this.alwaysShowFqn);
        writeBoolean(el,ALWAYS_SHOW_SIGNATURE_TAG,this.alwaysShowSignature);
        writeEnum(el,PERCENTAGE_BASE_TAG,this.percentageBase);
        writeEnum(el,SCALE_TAG,this.scale);
    }

    @Override
    public void loadFrom(Element el) {
        this.showPercentageBar = readBoolean(el,SHOW_PERCENTAGE_BAR_TAG,this.showPercentageBar);
        this.alwaysShowFqn = readBoolean(el,ALWAYS_SHOW_FQN_TAG,this.alwaysShowFqn);
        this.alwaysShowSignature = readBoolean(el,ALWAYS_SHOW_SIGNATURE_TAG,this.alwaysShowSignature);
        this.percentageBase = readEnum(el,PERCENTAGE_BASE_TAG,this.percentageBase);
        // A stored value read here replaces the default from getDefaultScale; otherwise the
        // constructor-time default remains.
        this.scale = this.readEnum(el,SCALE_TAG,this.scale);
    }
}
