/*
 * Shows numbers right-aligned through the application's number format, and the NA_VALUE marker as
 * "n/a".
 */
package com.zendeno.frontend.table;

import com.zendeno.frontend.FrontendApplication;
import com.ui.widgets.Renderers;

import javax.swing.SwingConstants;

/**
 * Renderer for columns with numeric data.
 */
public class NumericCellRenderer extends Renderers.StyledRenderer {

    /**
     * Marker matched by identity; any model can return it to show "n/a" in place of a number.
     */
    public static final Object NA_VALUE = new Object();

    public NumericCellRenderer() {
        super(SwingConstants.RIGHT, false, true);
    }

    @Override
    protected Object formatValue(Object value) {
        if (value == NA_VALUE) {
            return "n/a";
        }
        if (value instanceof Number) {
            // Numbers are formatted as longs, so fractions are dropped.
            return FrontendApplication.formatNumber(((Number) value).longValue());
        }
        return super.formatValue(value);
    }

}
