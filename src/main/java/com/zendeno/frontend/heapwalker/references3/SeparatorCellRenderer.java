/*
 * List renderer for the header values built by InstanceView. The SEPARATOR marker is drawn as a
 * horizontal line, a ClassInfo is labeled "Class data of" plus its text, and any other value is
 * rendered as usual.
 */
package com.zendeno.frontend.heapwalker.references3;

import com.zendeno.core.heapdump.ClassInfo;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JSeparator;

public class SeparatorCellRenderer extends DefaultListCellRenderer
{
  public SeparatorCellRenderer()
  {
    separator.setPreferredSize(new Dimension(100, 9));
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus)
  {
    // The comparison is by identity, so only the shared SEPARATOR object becomes a line.
    if (value == SEPARATOR) return separator;
    if (value instanceof ClassInfo)
    {
      ClassInfo classInfo = (ClassInfo)value;
      value = "Class data of " + classInfo.toString();
    }

    return super.getListCellRendererComponent(list, value, index, selected, hasFocus);
  }

  private JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);

  public static final Object SEPARATOR = new Object();
}
