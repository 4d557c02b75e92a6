/*
 * Describes a chart series by its color, description, key and display index.
 */
package com.zendeno.core.charts;

import java.awt.Color;

public interface Metric
{
    public Color getColor();
    public String getDescription();
    public String getKey();
    public Integer getIndex();
}
