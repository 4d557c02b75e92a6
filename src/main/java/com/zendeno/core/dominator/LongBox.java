package com.zendeno.core.dominator;

/**
 * A container for longs.
 */
public class LongBox
{
    public long value;

    public LongBox(long value)
    {
     this.value = value;
    }
}
