/*
 * Two memory areas, each with a display label and a key for options; fromKey maps a key back to
 * its constant.
 */
package com.zendeno.frontend.compare.options;

import com.zendeno.core.comm.message.Labeled;

public enum MemoryArea implements Labeled
{
    HEAP("Heap", "heap"), NONHEAP("Non-Heap", "nonheap");
    
    private String label;
    private String key;

    public static MemoryArea fromKey(String key)
    {
        // A missing key defaults to HEAP, while a key matching neither constant returns null:
        // "heap" gives HEAP, "perm" gives null.
        if (key == null)
        {
            return HEAP;
        }

        for (MemoryArea a: values())
        {
            if (a.getKey().equals(key))
            {
                return a;
            }
        }

        return null;
    }

    private MemoryArea(String label, String key)
    {
        this.label = label;
        this.key = key;
    }
    
    public String getLabel()
    {
        return label;
    }

    public String getKey()
    {
        return key;
    }

    /**
     * Returns the label so lists show the readable name.
     */
    public String toString()
    {
        return label;
    }
}
