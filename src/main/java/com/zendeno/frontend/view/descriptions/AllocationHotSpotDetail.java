/*
 * Describes a selection step made from one or more allocation hot spots, both as Swing rows in the
 * selection details panel and as HTML. It adds an "Allocated at:" row with the hot spot names
 * below the rows of its superclass, and the step label says whether calls to filtered classes were
 * included.
 */
package com.zendeno.frontend.view.descriptions;

import com.app.ui.html.HtmlWriter;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.frontend.allocationviews.SelectedMethod;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AllocationHotSpotDetail extends AggregationDescription
{
  private SelectedMethod[] items;
  private boolean includeFiltered;

  public AllocationHotSpotDetail(GroupingMode mode, SelectedMethod[] items, boolean includeFiltered, HeapWalkerView heapWalker)
  {
    super(mode, heapWalker);
    this.items = items;
    this.includeFiltered = includeFiltered;
  }

  @Override
  protected String getStepLabel()
  {
    String title;
    // A single hot spot gives the singular label and any other count the plural one.
    if (items.length == 1)
      title = "Allocation hot spot";
    else
      title = "Multiple allocation hot spots";
    if (includeFiltered)
      title += ", include calls to filtered classes";
    return title;
  }

  @Override
  protected void layoutContent(JPanel panel, GridBagConstraints gridBagConstraints)
  {
    super.layoutContent(panel, gridBagConstraints);
    gridBagConstraints.gridx = 0;
    JLabel label = new JLabel("Allocated at:");
    panel.add(label, gridBagConstraints);
    gridBagConstraints.gridx = 1;
    // Each name goes on its own row in column 1, with bullets only when there are several, and
    // gridy is advanced so the next content starts below the last name.
    for (SelectedMethod item : items)
    {
      label = new JLabel(item.getDisplayName());
      label.setFont(label.getFont().deriveFont(Font.PLAIN));
      if (items.length > 1)
      label.setIcon(BULLET_ICON);
      panel.add(label, gridBagConstraints);
      gridBagConstraints.gridy++;
    }
    gridBagConstraints.gridx = 0;
  }

  @Override
  protected void writeDetailsHtml(PrintWriter pw, File screenshotsDir)
  {
    super.writeDetailsHtml(pw, screenshotsDir);
    // Several hot spots become an HTML list; a single one is written as plain escaped text, and
    // items must not be empty, since items[0] is read.
    if (items.length > 1)
    {
      pw.print("<ul>");
      for (SelectedMethod item : items)
      {
        pw.print("<li>");
        pw.print(HtmlWriter.escapeHtml(item.getDisplayName()));
        pw.print("</li>");
      }
      pw.print("</ul>");
    }
    else
    {
      pw.print(HtmlWriter.escapeHtml(items[0].getDisplayName()));
    }
  }

}
