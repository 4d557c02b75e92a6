/*
 * Turns the row filters in the hidden elements dialog into readable labels and icons. Thread id
 * filters and call id filters are looked up in the section panel, which is reached through the
 * dialog's tracer. Method name filters and method filters use data carried on the filter itself.
 * Unknown or unresolvable entries get placeholder text instead of failing.
 */
package com.zendeno.frontend.cpu.tracer;

import com.A.A.B.quicksearch.QuickSearchListCellRenderer;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.ui.MethodLabels;
import com.zendeno.frontend.tree.view.Icons;
import com.zendeno.frontend.tree.filter.CallIdFilter;
import com.zendeno.frontend.tree.filter.MethodFilter;
import com.zendeno.frontend.tree.filter.MethodNameFilter;
import com.zendeno.frontend.tree.filter.ThreadIdFilter;
import com.zendeno.frontend.cpu.tracer.rows.ThreadNode;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JList;

/**
 * Cell renderer for the hidden filters dialog.
 */
public class TracerListCellRenderer extends QuickSearchListCellRenderer {

  //---Attributes------------------------------------------------------------------------------

  private HiddenElementsDialog dialog;

  //---Constructors----------------------------------------------------------------------------

  public TracerListCellRenderer(HiddenElementsDialog dialog) {
    this.dialog = dialog;
  }

  //---Overridden methods----------------------------------------------------------------------

  @Override
  public Component getListCellRendererComponent(
          JList list,
          Object value,
          int index,
          boolean isSelected,
          boolean cellHasFocus)
  {
    Icon icon;
    String label;

    // The types are tested in this order, and a value takes the first branch it matches.
    if (value instanceof ThreadIdFilter) {
      ThreadIdFilter f = (ThreadIdFilter) value;
      // The thread name comes from the section panel's thread map, keyed by the filter's thread
      // id.
      ThreadSnapshot info = getTracerContext().getThreadInfos().get(f.getThreadId());

      if (info != null) {
        label = info.getThreadName();
      } else {
        label = "<Unknown thread>";
      }
      icon = ThreadNode.ICON;
    } else if (value instanceof MethodNameFilter) {
      label = ((MethodNameFilter) value).getMethodName();
      icon = Icons.packageIcon;
    } else if (value instanceof MethodFilter) {
      MethodFilter f = (MethodFilter) value;
      // A method filter is shown by its class name with the class icon.
      label = f.getClassInfo().getClassName();
      icon = Icons.classIcon;
    } else if (value instanceof CallIdFilter) {
      CallIdFilter f = (CallIdFilter) value;
      // The call id is mapped to its method through the section panel's entry map. A missing entry
      // leads to "<Unknown method>".
      MethodInfo2 info = getTracerContext().getEntryMap().get(f.getCallId());

      if (info != null) {
        StringBuffer buf = new StringBuffer();
        // The label is built from the method's owning class and the method itself, at
        // GroupingMode.METHOD.
        MethodLabels.appendMethodLabel(buf,
                info.getOwningClass(),
                info,
                0,
                GroupingMode.METHOD,
                true,
                true,
                getTracerContext());

        label = buf.toString();
      } else {
        label = "<Unknown method>";
      }
      icon = Icons.methodIcon;
    } else {
      // Any other filter type is still listed, with this placeholder and no icon.
      label = "<unknown filter>";
      icon = null;
    }

    // Only the label goes to the quick search superclass, and the icon is set afterwards.
    super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
    setIcon(icon);

    return this;
  }

  /**
   * Walks dialog, tracer, model and section panel on each call, so labels follow the tracer's
   * current model.
   */
  private SectionPanel getTracerContext() {
    return dialog.getTracer().getModel().getSectionPanel();
  }

}
