/*
 * Formats counts, byte sizes and microsecond times as text appended to a StringBuffer, and builds
 * delta strings combining a signed value with its ratio to a reference. Sizes and times are either
 * split into mixed units, fixed to the unit a SizeUnit or TimeUnit marker names, or sized by
 * magnitude unless fixed units are forced. Numbers go through FrontendApplication.formatNumber,
 * and appendNumber repeats the whole value's sign on each part.
 */
package com.zendeno.frontend.ui;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.choices.ChoiceMarker;
import com.zendeno.frontend.choices.SizeUnit;
import com.zendeno.frontend.choices.TimeUnit;
import com.zendeno.frontend.settings.hotspots.SortOrder;
import com.zendeno.frontend.settings.views.CallTreeConfig;
import com.zendeno.frontend.views.card.ValueFormat;

public class ValueFormatter {

  private static final int MICROS_PER_SECOND = 1000000;
  private static final int MILLIS_PER_SECOND = 1000;
  
  private static final int PERCENT_SCALE = 100;

  private static final String UNIT_BYTES = " bytes";
  private static final String UNIT_KB = " kB";
  private static final String UNIT_MB = " MB";
  
  private static final String UNIT_MICROS = " \u00b5s";
  private static final String UNIT_MILLIS = " ms";
  private static final String UNIT_SECONDS = " s";
  
  private static final int KILOBYTE = 1024;
  private static final int MEGABYTE = KILOBYTE * KILOBYTE;

  public static void format(StringBuffer sb, long value, ValueFormat valueFormat, ChoiceMarker choiceMarker) {
    formatValue(sb, value, valueFormat, choiceMarker, false);
  }
  
  public static void formatValue(StringBuffer sb, long value, ValueFormat valueFormat, ChoiceMarker choiceMarker, boolean forceFixedUnits) {
    // The marker is cast to SizeUnit or TimeUnit to match the format, so a marker of the other
    // kind throws ClassCastException; COUNT ignores it.
    switch(valueFormat) {
    case COUNT:
      sb.append(FrontendApplication.formatNumber(value));
      break;
    case SIZE:
      appendSize(sb, value, (SizeUnit) choiceMarker, forceFixedUnits);
      break;
    case TIME:
      appendTime(sb, value, (TimeUnit) choiceMarker, forceFixedUnits);
      break;
    default:
      throw new AssertionError(valueFormat);
    }
  }

  private static void appendTime(StringBuffer sb, long value, TimeUnit timeUnit, boolean forceFixedUnits) {
    long rest = Math.abs(value);
    // Mixed units split microseconds: 3,004,500 gives "3 s", then "4 ms", then "500 µs". Once
    // seconds appear, milliseconds always follow, even as 0, and 750 alone is just "750 µs".
    if(timeUnit == TimeUnit.MIXED_UNITS) {
      boolean hadUnits = false;
      if(rest >= MICROS_PER_SECOND) {
        long seconds = value / MICROS_PER_SECOND;
        appendNumber(sb, seconds, value);
        sb.append(UNIT_SECONDS);
        // Absolute values keep the remainder positive for negative input; appendNumber adds the
        // minus to each part.
        rest -= Math.abs(seconds) * MICROS_PER_SECOND;
        hadUnits = true;
      }
      if(hadUnits || rest >= MILLIS_PER_SECOND) {
        if(hadUnits) {
          sb.append(' ');
        }
        long millis = rest / MILLIS_PER_SECOND;
        appendNumber(sb, millis, value);
        sb.append(UNIT_MILLIS);
        rest -= millis * MILLIS_PER_SECOND;
        hadUnits = true;
      }
      if(hadUnits) {
        sb.append(' ');
      }
      appendNumber(sb, rest, value);
      sb.append(UNIT_MICROS);
    }
    else {
      boolean autosize = (timeUnit == null || timeUnit == TimeUnit.AUTOMATIC) && !forceFixedUnits;
      // Since && binds tighter than ||, a fixed SECONDS or MILLISECONDS marker applies even when
      // forceFixedUnits is set. Automatic sizing shows seconds above 100 s and milliseconds above
      // 100 ms, e.g. 250,000 gives 250 ms; division truncates.
      if(autosize && rest > 100000 * MILLIS_PER_SECOND || timeUnit == TimeUnit.SECONDS) {
        appendNumber(sb, value / MICROS_PER_SECOND, value);
        sb.append(UNIT_SECONDS);
      }
      else if(autosize && rest > 100000 || timeUnit == TimeUnit.MILLISECONDS) {
        appendNumber(sb, value / MILLIS_PER_SECOND, value);
        sb.append(UNIT_MILLIS);
      }
      else {
        appendNumber(sb, value, value);
        sb.append(UNIT_MICROS);
      }
    }
  }

  private static void appendSize(StringBuffer sb, long value, SizeUnit sizeUnit, boolean forceFixedUnits) {
    long rest = Math.abs(value);
    // Same splitting with 1024-based units: 1,573,376 bytes gives 1 MB, 512 kB and 512 bytes.
    if(sizeUnit == SizeUnit.MIXED_UNITS) {
      boolean hadUnits = false;
      if(rest >= MEGABYTE) {
        long megabytes = value / MEGABYTE;
        appendNumber(sb, megabytes, value);
        sb.append(UNIT_MB);
        rest -= Math.abs(megabytes) * MEGABYTE;
        hadUnits = true;
      }
      if(hadUnits || rest >= KILOBYTE) {
        if(hadUnits) {
          sb.append(' ');
        }
        long kilobytes = rest / KILOBYTE;
        appendNumber(sb, kilobytes, value);
        sb.append(UNIT_KB);
        rest -= kilobytes * KILOBYTE;
        hadUnits = true;
      }
      if(hadUnits) {
        sb.append(' ');
      }
      appendNumber(sb, rest, value);
      sb.append(UNIT_BYTES);
    }
    else {
      boolean autosize = (sizeUnit == null || sizeUnit == SizeUnit.AUTOMATIC) && !forceFixedUnits;
      // Automatic sizing shows MB above 100 MB and kB above 100 kB, e.g. 204,800 bytes gives 200
      // kB; truncated like the time units.
      if(autosize && rest > 100 * MEGABYTE || sizeUnit == SizeUnit.MEGABYTES) {
        appendNumber(sb, value / MEGABYTE, value);
        sb.append(UNIT_MB);
      }
      else if(autosize && rest > 100 * KILOBYTE || sizeUnit == SizeUnit.KILOBYTES) {
        appendNumber(sb, value / KILOBYTE, value);
        sb.append(UNIT_KB);
      }
      else {
        appendNumber(sb, value, value);
        sb.append(UNIT_BYTES);
      }
    }
  }

  private static void appendNumber(StringBuffer sb, long value, long signReference) {
    // non-negative parts of a negative value still get a minus sign
    if(signReference < 0 && value >= 0) { 
      sb.append('-');
    }
    sb.append(FrontendApplication.formatNumber(value));
  }

  public static void appendPercentChange(StringBuffer buffer, long ref, long value, boolean includeParenthesis) {
    float percent;
    // The result is value divided by ref as a fraction, times 100 and rounded: ref 200, value 50
    // gives "+25 %". A zero reference with a nonzero value gives "+Inf %" even for negative
    // values, and both zero give "±0 %".
    if(ref == 0 && value == 0) {
      percent = 0;
    }
    else if(ref == 0) {
      percent = Float.POSITIVE_INFINITY;
    }
    else {
      percent = 1f * value / ref;
    }
    if(includeParenthesis) {
      buffer.append(" (");
    }
    // Negative ratios get their minus from the rounded number, so only zero and positive ratios
    // need a sign here.
    if(percent == 0) {
      buffer.append('\u00B1');
    }
    else if(percent > 0) {
      buffer.append('+');
    }
    if(Float.isInfinite(percent)) {
      buffer.append("Inf");
    }
    else {
      buffer.append(Math.round(percent * PERCENT_SCALE));
    }
    buffer.append(" %");
    if(includeParenthesis) {
      buffer.append(")");
    }
  }

  public static void appendDelta(StringBuffer buffer, long intValue, long ref, SortOrder sortOrder, ValueFormat valueType, ChoiceMarker choiceMarker) {
    appendDelta(buffer, intValue, ref, sortOrder, valueType, choiceMarker, false);
  }

  /**
   * VALUES order puts the value first with the percentage in parentheses. Otherwise the percentage
   * comes first. forceFixedUnits as in formatValue.
   */
  public static void appendDelta(StringBuffer buffer, long intValue, long ref, SortOrder sortOrder, ValueFormat valueType, ChoiceMarker choiceMarker, boolean forceFixedUnits) {
    // Otherwise the delta reads like "+25 % (+50 bytes)".
    if(sortOrder == SortOrder.VALUES) {
      appendSignedValue(buffer, intValue, false, valueType, choiceMarker, forceFixedUnits);
      appendPercentChange(buffer, ref, intValue, true);
    }
    else {
      appendPercentChange(buffer, ref, intValue, false);
      appendSignedValue(buffer, intValue, true, valueType, choiceMarker, forceFixedUnits);
    }
  }

  public static void appendSignedValue(StringBuffer buffer, long intValue, boolean leadingSpace, ValueFormat valueType, ChoiceMarker choiceMarker, boolean forceFixedUnits) {
    if(leadingSpace) {
      buffer.append(" (");
    }
    // Only positive values get an explicit plus; negatives carry their own minus and zero gets
    // none.
    if(intValue > 0) {
      buffer.append("+");
    }
    formatValue(buffer, intValue, valueType, choiceMarker, forceFixedUnits);
    if(leadingSpace) {
      buffer.append(")");
    }
  }

  public static void appendTimeWithAverage(long time, int calls, StringBuffer sb, CallTreeConfig viewSettings) {
    TimeUnit timeUnit = viewSettings.getTimeUnit();
    format(sb, time, ValueFormat.TIME, timeUnit);
    // The average uses integer division and is skipped for zero calls, avoiding a division by
    // zero; 9000 µs over 4 calls gives 2250 µs.
    if(viewSettings.isShowAverage() && calls > 0) {
      sb.append(" [");
      format(sb, time / calls, ValueFormat.TIME, timeUnit);
      sb.append(']');
    }
    // A trailing space is always appended, with or without the average.
    sb.append(' ');
  }

}
