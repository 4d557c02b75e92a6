/*
 * Gives tooltip text for a point in content coordinates, already shifted by the scroll offset.
 */
package com.nortatec.view;

import java.awt.Point;

public interface TooltipProvider
{
    String getTooltipText (Point position);
}
