/*
 * Declares the tag names and accessors for a difference display type and a show-zero-values flag
 * that a view configuration can expose; it holds no state and persists nothing itself.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.settings.hotspots.SortOrder;

public interface DifferenceConfig {
    public static final String DIFFERENCE_DISPLAY_TYPE_TAG = "differenceDisplayType";
    public static final String SHOW_ZERO_VALUES_TAG = "showZeroValues";

    public SortOrder getDifferenceDisplayType();

    public void setDifferenceDisplayType(SortOrder differenceDisplayType);

    public boolean isShowZeroValues();

    public void setShowZeroValues(boolean showZeroValues);
}
