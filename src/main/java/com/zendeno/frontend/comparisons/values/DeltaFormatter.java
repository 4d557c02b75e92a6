package com.zendeno.frontend.comparisons.values;

import com.zendeno.frontend.choices.ChoiceMarker;
import com.zendeno.frontend.settings.hotspots.SortOrder;
import com.zendeno.frontend.ui.ValueFormatter;
import com.zendeno.frontend.views.card.ValueFormat;

/**
 * Text for a value delta: the signed difference in the unit of the value format, with the change
 * in percent of the base in parentheses, or the other way round when percentages are shown first.
 */
public class DeltaFormatter
{
    public static String formatDelta(ValueDelta values, SortOrder mode, ValueFormat format, ChoiceMarker unit,
                                     boolean showPercent, boolean fixedUnits)
    {
        StringBuffer buffer = new StringBuffer();
        appendDelta(buffer, values, mode, format, unit, showPercent, fixedUnits);
        return buffer.toString();
    }

    public static void appendDelta(StringBuffer buffer, ValueDelta values, SortOrder mode, ValueFormat format,
                                   ChoiceMarker unit, boolean showPercent, boolean fixedUnits)
    {
        // Without percentages, only the signed difference is shown and the base is not used.
        if (!showPercent)
        {
            ValueFormatter.appendSignedValue(buffer, values.getDifference(), false, format, unit, fixedUnits);
        }
        else
        {
            ValueFormatter.appendDelta(buffer, values.getDifference(), values.getBase(), mode, format, unit, fixedUnits);
        }
    }

    /**
     * The value that orders deltas in the given mode: the difference, or the percentage times 100,
     * an infinite percentage counting as the largest value of its sign.
     */
    public static long getComparableValue(ValueDelta values, SortOrder mode)
    {
        if (mode == SortOrder.PERCENTAGES)
        {
            float percentage = values.getPercentage();
            if (Float.isInfinite(percentage))
            {
                // An infinite percentage sorts past every finite one of the same sign.
                return percentage > 0 ? Long.MAX_VALUE : Long.MIN_VALUE;
            }
            // The cast truncates toward zero. For example, 12.345 percent gives 1234.
            return (long)(100 * percentage);
        }
        return values.getDifference();
    }
}
