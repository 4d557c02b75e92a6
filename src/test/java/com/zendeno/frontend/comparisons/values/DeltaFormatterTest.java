package com.zendeno.frontend.comparisons.values;

import com.zendeno.frontend.choices.SizeUnit;
import com.zendeno.frontend.settings.hotspots.SortOrder;
import com.zendeno.frontend.views.card.ValueFormat;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The text of a compared value says how much it grew or shrank, in its unit and in percent of the
 * first snapshot's value.
 */
class DeltaFormatterTest
{
    /**
     * From 200 to 250 the change is +50, which is 50 / 200 = 25 % of the first value. PERCENTAGES
     * puts the percent first. A count with no unit and the percent flag off shows only the
     * difference: 3 to 10 gives +7.
     */
    @Test
    void growthAndShrinkage()
    {
        assertEquals("+50 bytes (+25 %)",
            DeltaFormatter.formatDelta(new ValueDelta(200, 250), SortOrder.VALUES, ValueFormat.SIZE, SizeUnit.BYTES, true, false));
        assertEquals("-50 bytes (-25 %)",
            DeltaFormatter.formatDelta(new ValueDelta(200, 150), SortOrder.VALUES, ValueFormat.SIZE, SizeUnit.BYTES, true, false));
        assertEquals("-25 % (-50 bytes)",
            DeltaFormatter.formatDelta(new ValueDelta(200, 150), SortOrder.PERCENTAGES, ValueFormat.SIZE, SizeUnit.BYTES, true, false));
        assertEquals("+7", DeltaFormatter.formatDelta(new ValueDelta(3, 10), SortOrder.VALUES, ValueFormat.COUNT, null, false, false));
    }

    @Test
    void valuesNewInTheSecondSnapshot()
    {
        ValueDelta delta = new ValueDelta(0, 40);
        // With a first value of 0, any growth is an infinite percentage.
        assertEquals("+40 bytes (+Inf %)",
            DeltaFormatter.formatDelta(delta, SortOrder.VALUES, ValueFormat.SIZE, SizeUnit.BYTES, true, false));
        // An infinite growth sorts before every finite one.
        assertEquals(Long.MAX_VALUE, DeltaFormatter.getComparableValue(delta, SortOrder.PERCENTAGES));
        // A growth of 25 % compares as 2500, that is, in hundredths of a percent.
        assertEquals(2500, DeltaFormatter.getComparableValue(new ValueDelta(200, 250), SortOrder.PERCENTAGES));
        // No change from 0 compares as 0, not as infinite.
        assertEquals(0, DeltaFormatter.getComparableValue(new ValueDelta(0, 0), SortOrder.PERCENTAGES));
    }
}
