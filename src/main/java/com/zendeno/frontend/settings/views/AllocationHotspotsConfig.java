/*
 * Holds the allocation hotspots view's column order and difference display type on top of the
 * size-scaled settings inherited through BaseScaledConfig. saveTo writes both enums and then the
 * inherited tags into one allocationHotspots child of the given parent. loadFrom reads them back
 * from that child.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.OrderMode;
import com.zendeno.frontend.choices.SizeUnit;
import com.zendeno.frontend.settings.hotspots.SortOrder;

import org.jdom.Element;

public final class AllocationHotspotsConfig extends BaseScaledConfig {
    private static final String ALLOCATION_HOTSPOTS_TAG = "allocationHotspots";
    private static final String DIFF_COLUMN_ORDER_TAG = "diffColumnOrder";
    private static final String DIFFERENCE_DISPLAY_TYPE_TAG = "differenceDisplayType";
    private OrderMode diffColumnOrder = OrderMode.NORMAL;
    private SortOrder differenceDisplayType = SortOrder.VALUES;

    /**
     * Runs from ScaledConfig's field initializer, before this class's own fields are set, so it
     * returns a constant instead of reading any field.
     */
    @Override
    protected SizeUnit getDefaultScale() {
        return SizeUnit.AUTOMATIC;
    }

    public OrderMode getDiffColumnOrder() {
        return this.diffColumnOrder;
    }

    public void setDiffColumnOrder(OrderMode diffColumnOrder) {
        this.diffColumnOrder = diffColumnOrder;
    }

    public SortOrder getDifferenceDisplayType() {
        return this.differenceDisplayType;
    }

    public void setDifferenceDisplayType(SortOrder differenceDisplayType) {
        this.differenceDisplayType = differenceDisplayType;
    }

    @Override
    public void saveTo(Element parent) {
        Element el = new Element(ALLOCATION_HOTSPOTS_TAG);
        writeEnum(el,DIFF_COLUMN_ORDER_TAG,this.diffColumnOrder);
        writeEnum(el,DIFFERENCE_DISPLAY_TYPE_TAG,this.differenceDisplayType);
        // The new child is passed to super, not parent, so the inherited scale and percentage tags
        // end up nested inside allocationHotspots next to the two enum tags.
        super.saveTo(el);
        parent.addContent(el);
    }

    @Override
    public void loadFrom(Element parent) {
        Element el = parent.getChild(ALLOCATION_HOTSPOTS_TAG);
        // Without an allocationHotspots child nothing is read, so this class's two fields and the
        // inherited ones all keep their current values.
        if (el != null) {
            this.diffColumnOrder = readEnum(el,DIFF_COLUMN_ORDER_TAG,this.diffColumnOrder);
            this.differenceDisplayType = readEnum(el,DIFFERENCE_DISPLAY_TYPE_TAG,this.differenceDisplayType);
            super.loadFrom(el);
        }
    }
}
