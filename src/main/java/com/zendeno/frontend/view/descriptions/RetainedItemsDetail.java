/*
 * Describes a "Retained items" selection step as a three-part phrase with a bold middle part, laid
 * out the same way as CollectionMemberDetail both in Swing and in HTML. The labels array must hold
 * at least three entries.
 */
package com.zendeno.frontend.view.descriptions;

import com.app.ui.html.HtmlWriter;
import com.zendeno.frontend.heapwalker.CallFilter;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RetainedItemsDetail extends CallFilter
{
  private String[] labels;

  public RetainedItemsDetail(String[] labels, HeapWalkerView heapWalker)
  {
    super(heapWalker);
    this.labels = labels;
  }

  @Override
  protected String getStepLabel()
  {
    return "Retained items";
  }

  @Override
  protected void layoutContent(JPanel panel, GridBagConstraints gridBagConstraints)
  {
    JLabel prefix = new JLabel(labels[0]);
    JLabel entity = new JLabel(labels[1]);
    JLabel suffix = new JLabel(labels[2]);
    Font font = prefix.getFont();
    prefix.setFont(font.deriveFont(Font.PLAIN));
    entity.setFont(font.deriveFont(Font.BOLD));
    suffix.setFont(font.deriveFont(Font.PLAIN));
    Box box = Box.createHorizontalBox();
    box.add(prefix);
    box.add(entity);
    box.add(suffix);
    gridBagConstraints.gridx = 1;
    panel.add(box, gridBagConstraints);
    // Resets the column so the next row begins at column 0.
    gridBagConstraints.gridx = 0;
  }

  @Override
  protected void writeDetailsHtml(PrintWriter pw, File screenshotsDir)
  {
    // Each part is escaped on its own, so only the middle part sits inside the bold tags.
    pw.print(HtmlWriter.escapeHtml(labels[0]));
    pw.print("<b>");
    pw.print(HtmlWriter.escapeHtml(labels[1]));
    pw.print("</b>");
    pw.print(HtmlWriter.escapeHtml(labels[2]));
  }
}
