/*
 * Defines two rendering hint keys, one that accepts only Double values and one that accepts only
 * ViewState values, which getHint reads back from a Graphics2D.
 */
package com.welneria.graph.view;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Rendering hint keys used by the graph views.
 */
public class RenderHintKeys
{
  public final static RenderingHints.Key doubleKey = new DoubleKey();
  public final static RenderingHints.Key objectKey = new ObjectKey();
  
  private RenderHintKeys() { super(); }
  
  public static ViewState getHint(Graphics2D g2)
  {
    // The cast matches the key's isCompatibleValue test; the result is null when the hint was
    // never set.
    return (ViewState)g2.getRenderingHint(RenderHintKeys.objectKey);
  }

  private static class ObjectKey extends RenderingHints.Key
  {
    /**
     * The number identifies this key within its class.
     */
    ObjectKey() { super(6002); }
    
    public boolean isCompatibleValue(Object v) { return v instanceof ViewState; }
  }
  private static class DoubleKey extends RenderingHints.Key
  {
    DoubleKey() { super(6001); }
    
    public boolean isCompatibleValue(Object v) { return v instanceof Double; }
  }
}
