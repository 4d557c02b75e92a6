/*
 * Shows the current object set in the view header: its title in a wrapping text panel, its
 * description and, where sizes are still missing, a link that asks the heap walker to calculate
 * retained and deep sizes. update can be called from any thread and always fills the labels on the
 * event thread. The panel sits in a scroll pane that tracks its width, and validateTree runs a
 * second layout pass so that the wrapped text gets its final height and the scroll pane resizes to
 * it.
 */
package com.zendeno.frontend.memory.views;

import com.ui.platform.Platform;
import com.ui.widgets.ActionLabel;
import com.ui.widgets.WrappedTextPanel;
import com.zendeno.frontend.heapwalker.CallFilter;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

public class ObjectSetPanel extends JPanel implements Scrollable
{
  private WrappedTextPanel waitingLabel;
  private JLabel infoLabel;
  private ActionLabel calculateButton;
  /**
   * Set while validateTree runs its own nested validation, so that the nested call takes the
   * scroll pane branch.
   */
  private boolean updating = false;
  private BaseTreeView owner;

  public ObjectSetPanel(BaseTreeView owner)
  {
    this.owner = owner;
    initComponents();
    layoutComponents();
  }

  public void update(final CallFilter filter)
  {
    if (!SwingUtilities.isEventDispatchThread())
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          showResult(filter);
        }
      });
    }
    else
    {
      showResult(filter);
    }
  }

  public void setInfoText(String info)
  {
    infoLabel.setText(info);
  }

  /**
   * Assumes the panel is the view of a JScrollPane viewport, since the grandparent is cast to
   * JScrollPane.
   */
  @Override
  protected void validateTree()
  {
    super.validateTree();
    // the first pass validates this panel again, a nested pass revalidates the enclosing scroll pane
    if (!updating)
    {
      updating = true;
      invalidate();
      validate();
      updating = false;
    }
    else
    {
      JScrollPane p = (JScrollPane) getParent().getParent();
      p.invalidate();
      // Deferred: validating the scroll pane here lays this panel out again, which would enter this
      // method again before it returns.
      p.revalidate();
    }
  }

  /**
   * Tracking the viewport width makes the text wrap instead of scrolling sideways, while the
   * height is left free so a vertical scrollbar can appear.
   */
  public boolean getScrollableTracksViewportWidth()
  {
    return true;
  }

  public boolean getScrollableTracksViewportHeight()
  {
    return false;
  }

  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
  {
    return 10;
  }

  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
  {
    return 50;
  }

  public Dimension getPreferredScrollableViewportSize()
  {
    return null;
  }

  @Override
  public void setBackground(Color background)
  {
    super.setBackground(background);
    // The JPanel constructor can set the background before initComponents runs, while waitingLabel
    // is still null.
    if (waitingLabel != null)
      waitingLabel.setBackground(background);
  }

  private void initComponents()
  {
    waitingLabel = new WrappedTextPanel("Waiting for new object set ...");
    infoLabel = new JLabel();
    calculateButton = new ActionLabel("calculate retained and deep sizes", new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The link disables itself on the first click, so repeated clicks send one request until
        // the owner re-enables it through setCalculateEnabled.
        if (calculateButton.isEnabled())
        {
          calculateButton.setEnabled(false);
          HeapWalkerView hw = owner.getView().getHeapWalker();
          hw.requestObjectById(hw.getCurrentSet().getSetId());
        }
      }
    });
    Font f = waitingLabel.getFont();
    // In large font mode the title grows by only 1.1 and the info line shrinks to 0.8 of the base
    // size; otherwise only the title changes, to 1.3.
    if (Platform.isLargeFontMode())
    {
      waitingLabel.setFont(f.deriveFont(Font.BOLD, f.getSize() * 1.1f));
      f = f.deriveFont(Font.BOLD, f.getSize() * 0.8f);
      infoLabel.setFont(f);
      calculateButton.setFont(f);
    }
    else
      waitingLabel.setFont(f.deriveFont(Font.BOLD, f.getSize() * 1.3f));
  }

  private void layoutComponents()
  {
    setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(2, 5, 0, 5);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    add(waitingLabel, gridBagConstraints);
    gridBagConstraints.insets.top = 2;
    gridBagConstraints.gridy++;
    Box box = Box.createHorizontalBox();
    gridBagConstraints.insets.top = 0;
    gridBagConstraints.insets.bottom = 0;
    box.add(infoLabel);
    box.add(calculateButton);
    add(box, gridBagConstraints);
  }

  private void showResult(CallFilter callFilter)
  {
    // The link shows only for an incomplete filter on a non-empty set, and only then is a comma
    // appended, so the line reads as the description followed by the link text.
    boolean showCalculate = !callFilter.isComplete() && owner.getView().getHeapWalker().getCurrentSet().getTotalCount() > 0;
    infoLabel.setText(callFilter.getDescription() + (showCalculate ? ", " : ""));
    waitingLabel.setText(callFilter.getTitle());
    calculateButton.setVisible(showCalculate);
  }

  public void setCalculateEnabled(boolean enabled)
  {
    calculateButton.setEnabled(enabled);
  }
}
