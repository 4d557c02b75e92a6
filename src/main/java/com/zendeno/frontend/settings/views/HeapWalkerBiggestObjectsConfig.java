/*
 * Keeps the biggest-objects view's size scale, object-id flag, retained-size-bar flag and
 * percentage base, and persists all four as tags inside one heapWalkerBiggestObjectsView child. It
 * does not extend ScaledConfig: it meets ReferenceSelection with its own sizeScale field, so none
 * of ScaledConfig's percentage-bar or name-display tags are written for it.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.ObjectRootMode;
import com.zendeno.frontend.choices.SizeUnit;

import org.jdom.Element;

public class HeapWalkerBiggestObjectsConfig extends SettingsBase implements ReferenceSelection {
    private static final String HEAP_WALKER_BIGGEST_OBJECTS_VIEW_TAG = "heapWalkerBiggestObjectsView";
    private static final String SIZE_SCALE_TAG = "sizeScale";
    private static final String SHOW_OBJECT_IDS_TAG = "showObjectIds";
    private static final String SHOW_RETAINED_SIZE_BAR_TAG = "showRetainedSizeBar";
    private static final String PERCENTAGE_BASE_TAG = "percentageBase";
    private boolean showObjectIds = false;
    private boolean showRetainedSizeBar = true;
    /**
     * Uses ObjectRootMode, not the PathStyle that ScaledConfig stores under the same
     * percentageBase tag name; the two live in different elements, so they do not collide.
     */
    private ObjectRootMode percentageBase = ObjectRootMode.TOP_LEVEL_OBJECT;
    private SizeUnit sizeScale = SizeUnit.AUTOMATIC;

    /**
     * Satisfies ReferenceSelection with a SizeUnit return type. The matching setter is
     * setSizeScale, since this class has no setScale.
     */
    @Override
    public SizeUnit getScale() {
        return this.sizeScale;
    }

    public void setSizeScale(SizeUnit sizeScale) {
        this.sizeScale = sizeScale;
    }

    public boolean isShowObjectIds() {
        return this.showObjectIds;
    }

    public void setShowObjectIds(boolean showObjectIds) {
        this.showObjectIds = showObjectIds;
    }

    public boolean isShowRetainedSizeBar() {
        return this.showRetainedSizeBar;
    }

    public void setShowRetainedSizeBar(boolean showRetainedSizeBar) {
        this.showRetainedSizeBar = showRetainedSizeBar;
    }

    public ObjectRootMode getPercentageBase() {
        return this.percentageBase;
    }

    public void setPercentageBase(ObjectRootMode percentageBase) {
        this.percentageBase = percentageBase;
    }

    @Override
    public void saveTo(Element parent) {
        Element el = new Element(HEAP_WALKER_BIGGEST_OBJECTS_VIEW_TAG);
        writeEnum(el,SIZE_SCALE_TAG,this.sizeScale);
        writeBoolean(el,SHOW_OBJECT_IDS_TAG,this.showObjectIds);
        writeBoolean(el,SHOW_RETAINED_SIZE_BAR_TAG,this.showRetainedSizeBar);
        writeEnum(el,PERCENTAGE_BASE_TAG,this.percentageBase);
        // The child is attached only after all four tags are written into it.
        parent.addContent(el);
    }

    @Override
    public void loadFrom(Element parent) {
        Element el = parent.getChild(HEAP_WALKER_BIGGEST_OBJECTS_VIEW_TAG);
        // When the parent lacks this child, loadFrom returns with all four fields unchanged.
        if (el != null) {
            this.sizeScale = readEnum(el,SIZE_SCALE_TAG,this.sizeScale);
            this.showObjectIds = readBoolean(el,SHOW_OBJECT_IDS_TAG,this.showObjectIds);
            this.showRetainedSizeBar = readBoolean(el,SHOW_RETAINED_SIZE_BAR_TAG,this.showRetainedSizeBar);
            this.percentageBase = readEnum(el,PERCENTAGE_BASE_TAG,this.percentageBase);
        }
    }
}
