/*
 * Base for one selection step in the heap walker. Subclasses supply a label, extra rows and HTML
 * details, and this class wraps them into a white panel and an HTML table row, both numbered by
 * stepNumber. createPanel lays out a clickable step heading, the label, the subclass rows and the
 * title. Clicking the heading runs selectThisStep, which finds the matching entry in the owner's
 * snapshot history after the latest overview step and cuts the history back to it. writeHtml emits
 * the same heading and label around writeDetailsHtml.
 */
package com.zendeno.frontend.heapwalker;

import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.views.heapwalker.SnapshotController;
import com.ui.widgets.ActionLabel;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.frontend.FrontendApplication;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * A selection step of the heap walker, shown as a panel and exportable to HTML.
 */
public abstract class CallFilter
{
    protected static final Icon BULLET_ICON = FrontendApplication.loadIcon("bullet_16.png");

    private HeapWalkerView owner;
    private String title;
    private String description;
    /**
     * Shown in the panel heading and the HTML row. It stays 0 until setStepNumber is called, and
     * only values above 1 add a separator under the panel.
     */
    private int stepNumber;
    private boolean complete;
    /**
     * Matched by reference identity against each history step's filter in selectThisStep, then
     * handed to setCurrentSet. A null filter selects the step right after the overview.
     */
    private StatusMessage filter;

    public CallFilter(HeapWalkerView owner)
    {
        // Starts as an empty string, so getDescription returns non-null until a caller sets it.
        // The title has no default and stays null.
        description = "";
        complete = false;
        this.owner = owner;
    }

    public StatusMessage getFilter()
    {
        return filter;
    }

    public void setFilter(StatusMessage filter)
    {
        this.filter = filter;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setStepNumber(int stepNumber)
    {
        this.stepNumber = stepNumber;
    }

    public boolean isComplete()
    {
        return complete;
    }

    public void setComplete(boolean complete)
    {
        this.complete = complete;
    }

    public JPanel createPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        panel.setBackground(Color.white);

        // One constraints object is mutated for every row. panel.add copies it, so later changes
        // don't move components already added.
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(5, 5, 0, 5);
        // Row 0 holds the heading in column 0 and the subclass label in column 1, which takes all
        // extra width.
        constraints.gridx = 0;
        constraints.gridy = 0;
        panel.add(new ActionLabel("Selection step " + stepNumber + " :", new AbstractAction()
                  {
                      public void actionPerformed(ActionEvent e)
                      {
                          selectThisStep();
                      }
                  }
        ), constraints);
        constraints.gridx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        panel.add(new JLabel(getStepLabel()), constraints);
        // Subclass rows start at row 1 with no vertical insets and no fill. The title goes one row
        // below whatever gridy layoutContent leaves behind.
        constraints.gridy++;
        constraints.insets.top = constraints.insets.bottom = 0;
        constraints.fill = GridBagConstraints.NONE;

        layoutContent(panel, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.gridwidth = 2;
        constraints.insets.top = 5;
        panel.add(new JLabel(title), constraints);

        // Steps numbered 1 or lower get no separator. Step 2, for example, puts a separator in the
        // row below its title.
        if (stepNumber > 1)
        {
            constraints.gridy++;
            panel.add(new JSeparator(), constraints);
        }

        return panel;
    }

    // Can be overridden
    protected void selectThisStep()
    {
        SnapshotController snapshotHistory = owner.getSnapshotController();
        List steps = snapshotHistory.getSteps();
        // Walks back from the end to the most recent OverviewHistoryStep. After the break the
        // cursor sits just before it, so the next call to next() returns that overview step. If
        // there is none, the cursor ends at the start of the list, and an empty list selects
        // nothing.
        ListIterator listIterator = steps.listIterator(steps.size());
        while (listIterator.hasPrevious())
        {
            if (listIterator.previous() instanceof OverviewHistoryStep)
            {
                break;
            }
        }

        HistoryStep stepToSelect = null;
        // Scans forward from the overview step for the first step whose filter is this very object
        // (==, not equals). The overview step reports a null filter, so it is never matched here.
        if (filter != null)
        {
            while (listIterator.hasNext())
            {
                HistoryStep step = (HistoryStep)listIterator.next();
                if (step.getFilter() == filter)
                {
                    stepToSelect = step;
                    break;
                }
            }
        }
        else if (listIterator.hasNext())
        {
            // With no filter, the overview step itself is chosen, or the first step when there is
            // none.
            stepToSelect = (HistoryStep)listIterator.next();
        }
        if (stepToSelect != null)
        {
            // The step directly after the chosen one is passed to removeFrom. If the chosen step
            // is last, nothing is removed.
            if (listIterator.hasNext())
            {
                snapshotHistory.removeFrom((HistoryStep)listIterator.next());
            }
            // The current set becomes this step's filter, possibly null, before the history and
            // the details panel are refreshed.
            owner.setCurrentSet(filter);
            snapshotHistory.update();
            owner.getViewPanel().getDetailsPanel().refresh();
        }
    }

    public void writeHtml(PrintWriter writer, File resourceDir)
    {
        // Emits one table row with a heading cell and a content cell, but no enclosing table tags,
        // so callers wrap the rows in a table. getStepLabel is written as is, without HTML
        // escaping.
        writer.print("<tr><td valign=\"top\">");
        writer.print("<b>Selection step " + stepNumber + " :</b>");
        writer.print("</td><td>");
        writer.print(getStepLabel());
        writer.print("<br />");
        writeDetailsHtml(writer, resourceDir);
        writer.print("</td></tr>\n");
    }

    // Must be implemented
    protected abstract String getStepLabel();

    // Must be implemented
    protected abstract void layoutContent(JPanel panel, GridBagConstraints constraints);

    // Must be implemented
    protected abstract void writeDetailsHtml(PrintWriter writer, File resourceDir);

    protected HeapWalkerView getOwner()
    {
        return owner;
    }

    // Sizes a list's scroll pane to three rows, or to fewer if the list is shorter and maximumThreeRows is set
    protected void sizeListPane(JList list, JScrollPane pane, boolean maximumThreeRows)
    {
        // Asks the list for one scroll unit downward from the top, which is the first row's
        // height. It can come back 0, for example for an empty list; a blank label's height plus 2
        // is then used instead.
        int rowHeight = list.getScrollableUnitIncrement(new Rectangle(0, 0), SwingConstants.VERTICAL, 1);
        if (rowHeight == 0)
        {
            JLabel label = new JLabel(" ");
            rowHeight = label.getPreferredSize().height + 2;
        }
        // Example: row height 16 and 2 items give 2 rows with maximumThreeRows (height 2*16+4 =
        // 36), but 3 rows (52) without it. An empty list with the flag gets height 4.
        int rows = maximumThreeRows ? Math.min(list.getModel().getSize(), 3) : 3;
        // The width is the list's preferred width plus 20. Horizontal scrolling is switched off,
        // so overly wide items are cut off rather than scrolled.
        pane.setPreferredSize(new Dimension(list.getPreferredSize().width + 20, rows * rowHeight + 4));
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

}
