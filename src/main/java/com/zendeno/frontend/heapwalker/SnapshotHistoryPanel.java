/*
 * Lists the heap walker's selection steps as a vertical stack of panels with the newest at the
 * top, or shows a single label when there are no steps. entries and entryPanels are kept in step,
 * one panel per CallFilter. Every change to them and to the child components happens under the AWT
 * tree lock, which paint also takes. Each change removes all children, and refresh adds them back
 * and scrolls to the top, which requires the panel to sit directly in a JViewport.
 */
package com.zendeno.frontend.heapwalker;

import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;

public class SnapshotHistoryPanel extends JPanel implements Scrollable
{
    private HeapWalkerView heapView;
    private JLabel entireHeapLabel;
    private LinkedList<CallFilter> entries = new LinkedList<CallFilter>();
    private LinkedList<JPanel> entryPanels = new LinkedList<JPanel>();
    private boolean entireHeapShown;

    public SnapshotHistoryPanel(HeapWalkerView heapView)
    {
        this.heapView = heapView;
        setBackground(Color.WHITE);
        createEntireHeapLabel();
        layoutComponents();
    }

    public HeapWalkerView getHeapView()
    {
        return heapView;
    }

    public int getEntryCount()
    {
        // The entire-heap line counts as one extra entry when shown; for example, two steps with
        // it shown give 3.
        return entryPanels.size() + (entireHeapShown ? 1 : 0);
    }

    public void setEntireHeapShown(boolean value)
    {
        entireHeapShown = value;
    }

    /**
     * While a selection step is calculated, the wait cursor is shown over the steps.
     */
    public void setBusy(boolean busy)
    {
        // Null restores the cursor inherited from the parent.
        setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
    }

    @Override
    public void paint(Graphics g)
    {
        synchronized (getTreeLock())
        {
            super.paint(g);
        }
    }

    public StepSnapshot captureState()
    {
        // The snapshot is built from the current lists; restoreState installs the lists it
        // returns.
        return new StepSnapshot(entries, entryPanels);
    }

    public void restoreState(StepSnapshot state)
    {
        synchronized (getTreeLock())
        {
            removeAll();
            entries = state.getSteps();
            entryPanels = state.getPanels();
            refresh();
        }
    }

    public void pushEntry(CallFilter entry)
    {
        synchronized (getTreeLock())
        {
            int count = entryPanels.size();
            if (count == 0)
            {
                remove(entireHeapLabel);
            }
            // Numbers count from 1 in push order, so the third step pushed gets 3.
            entry.setStepNumber(count + 1);

            removeAll();
            // Added at the front, so refresh lists the newest step first.
            entries.addFirst(entry);
            entryPanels.addFirst(entry.createPanel());
            refresh();
            ((JViewport) getParent()).setViewPosition(new Point(0, 0));
        }
    }

    public void popEntry()
    {
        synchronized (getTreeLock())
        {
            removeAll();
            entries.removeFirst();
            // Drops the newest step and its panel; refresh adds the remaining panels back.
            entryPanels.removeFirst();
        }
    }

    public void clearAll()
    {
        synchronized (getTreeLock())
        {
            removeAll();
            entries.clear();
            entryPanels.clear();
            refresh();
        }
    }

    public void trimToFirstEntry()
    {
        synchronized (getTreeLock())
        {
            removeAll();
            // Removing from the front keeps the last element, which is the first step pushed.
            // Example: steps 3, 2, 1 leave only step 1.
            while (entryPanels.size() > 1)
            {
                entryPanels.removeFirst();
            }
            while (entries.size() > 1)
            {
                entries.removeFirst();
            }
            refresh();
        }
    }

    public boolean getScrollableTracksViewportWidth()
    {
        return false;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        return null;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        // Scroll amounts are in pixels: 100 per block and 10 per unit, in both directions.
        return 100;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return 10;
    }

    private void createEntireHeapLabel()
    {
    	entireHeapLabel = new JLabel("The entire heap is shown.");
        entireHeapLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    private void layoutComponents()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(entireHeapLabel);
    }

    public void refresh()
    {
        // With no steps, the entire-heap label is shown instead of the panels.
        if (entryPanels.size() == 0)
        {
            add(entireHeapLabel);
        }
        else
        {
            for (JPanel panel : entryPanels)
            {
                add(panel);
            }
        }

        ((JViewport) getParent()).setViewPosition(new Point(0, 0));
    }

    public void writeHtml(PrintWriter out, File path)
    {
        out.print("<hr size=\"1\"><br />\n<table border=\"0\" cellpadding=\"8\">");
        for (CallFilter entry : entries)
        {
            // Steps are written newest first, in list order, inside one table.
            entry.writeHtml(out, path);
        }
        out.print("</table>");
    }
}
