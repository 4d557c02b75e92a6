package com.zendeno.frontend.chart;

/**
 * An interval of chart time with an inclusive start and end.
 */
public class IntRange
{
    private int min;
    private int max;

    public IntRange(int min, int max)
    {
        this.min = min;
        this.max = max;
    }

    public int getMin()
    {
        return min;
    }

    public int getMax()
    {
        return max;
    }

    public boolean overlaps(IntRange other)
    {
        // The ends are inclusive, so ranges that only touch overlap: [1, 3] and [3, 5].
        return min <= other.max && other.min <= max;
    }

    /**
     * Widens this interval so that it also covers the other one.
     */
    public void include(IntRange other)
    {
        // This changes hashCode, so a range must not be widened while it is a key in a hash-based
        // collection.
        min = Math.min(min, other.min);
        max = Math.max(max, other.max);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof IntRange && ((IntRange)o).min == min && ((IntRange)o).max == max;
    }

    @Override
    public int hashCode()
    {
        return 31 * min + max;
    }

    @Override
    public String toString()
    {
        return "[" + min + ", " + max + "]";
    }
}
