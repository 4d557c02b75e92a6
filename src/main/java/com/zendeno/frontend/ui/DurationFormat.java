/*
 * Formats a duration given in microseconds as minutes and zero-padded seconds, with optional
 * three-digit millisecond and microsecond parts; minutes are not folded into hours.
 */
package com.zendeno.frontend.ui;

public abstract class DurationFormat
{
    public enum TimePrecision
    {
        SECONDS,
        MILLISECONDS,
        MICROSECONDS;
    }

    /**
     * Negative times give an empty string, and so does zero unless keepZero is set; keepZero also
     * clamps negatives to zero. For example, 61234567 with MICROSECONDS gives totalMillis 61234,
     * mios 567, totalSecs 61, ms 234, mins 1 and secs 1, so the result is "1:01.234.567".
     */
    public static String formatDuration(long time, boolean keepZero, TimePrecision precision)
    {
        if (keepZero && time < 0) {
            time = 0;
        }
        String s = "";
        if (time >= 0 && (time != 0 || keepZero)) {
            long totalMillis = time / 1000L;
            long mios = time - totalMillis * 1000L;
            int totalSecs = (int) (totalMillis / 1000L);
            long ms = totalMillis - totalSecs * 1000;
            int mins = totalSecs / 60;
            int secs = totalSecs - mins * 60;
            StringBuffer sb = new StringBuffer();
            sb.append(mins);
            sb.append(':');
            if (secs < 10) {
                sb.append('0');
            }
            sb.append(secs);
            if (precision == TimePrecision.MILLISECONDS || precision == TimePrecision.MICROSECONDS) {
                appendMillis(sb, ms);
                if (precision == TimePrecision.MICROSECONDS) {
                    appendMillis(sb, mios);
                }
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Pads to three digits, so 7 becomes ".007" and 45 becomes ".045".
     */
    private static void appendMillis(StringBuffer sb, long ms) {
        sb.append('.');
        if (ms < 100) {
            sb.append('0');
        }
        if (ms < 10) {
            sb.append('0');
        }
        sb.append(ms);
    }

}
