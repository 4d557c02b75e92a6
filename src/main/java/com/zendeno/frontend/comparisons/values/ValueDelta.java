package com.zendeno.frontend.comparisons.values;

/**
 * A value in the base (first) snapshot and the same value in the compared snapshot. A positive
 * difference means the value grew, a negative one that it shrank.
 */
public class ValueDelta
{
    /**
     * base is the value in the first snapshot and value the one in the compared snapshot.
     * getDifference subtracts base from value, so a shrink gives a negative difference.
     */
    private long base;
    private long value;

    public ValueDelta(long base, long value)
    {
        this.base = base;
        this.value = value;
    }

    public long getBase()
    {
        return base;
    }

    public long getDifference()
    {
        return value - base;
    }

    /**
     * The change in percent of the base, 25 for 100 to 125. A change from a base of 0 is
     * infinite, no change at all is 0.
     */
    public float getPercentage()
    {
        long difference = getDifference();
        // The difference is checked before the base, so a change from 0 to 0 gives 0 and not NaN.
        if (difference == 0)
        {
            return 0;
        }
        else if (base == 0)
        {
            return difference > 0 ? Float.POSITIVE_INFINITY : Float.NEGATIVE_INFINITY;
        }
        else
        {
            // This is worked in float, so a change from 3 to 4 gives 33.33 and is not cut down to
            // 33 as integer division would.
            return 100f * difference / base;
        }
    }

    @Override
    public String toString()
    {
        return base + " -> " + value;
    }
}
