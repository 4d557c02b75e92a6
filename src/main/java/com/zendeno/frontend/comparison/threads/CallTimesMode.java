/*
 * Defines the two ways call times can be shown, total or average, each with a display label
 * returned by toString and a short key used for storage. fromKey turns a stored key back into a
 * mode and uses TOTAL_TIMES when no key is given.
 */
package com.zendeno.frontend.comparison.threads;

import com.zendeno.core.comm.message.Labeled;

public enum CallTimesMode implements Labeled
{
    TOTAL_TIMES("Total call times", "total"),
    AVERAGE_TIMES("Average call times", "average");

    private String label;
    private String key;


    public static CallTimesMode fromKey(String key)
    {
        CallTimesMode result;

        // A null key means nothing was stored, so the total mode is the default.
        if (key == null)
        {
            result = TOTAL_TIMES;
        }
        else
        {
            // An unknown key, for example "median", matches no mode and gives null, so callers
            // must handle it.
            result = null;
            for (CallTimesMode mode : values())
            {
                if (mode.getKey().equals(key))
                {
                    result = mode;
                    break;
                }
            }
        }

        return result;
    }

    private CallTimesMode(String label, String key)
    {
        this.label = label;
        this.key = key;
    }

    @Override
    public String toString()
    {
        return label;
    }

    public String getKey()
    {
        return key;
    }
}
