package com.zendeno.frontend.allocations.view;

import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.SortOrder;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Steps through the objects of the heap walker's current object set, one object at a time, in the
 * chosen order. The agent hands out the objects of a set only from the first one onwards, so the
 * pager offers the first and the next object.
 */
public class Pager implements ActionListener
{
    private final BaseTreeView view;
    private final PagingListener listener;
    private final JComboBox orderCombo;
    private final JButton firstButton;
    private final JButton nextButton;
    private final JLabel positionLabel;
    private List<Component> tabComponents = Collections.emptyList();
    /**
     * Position of the shown object in the set, counted from 0.
     */
    private int index;
    /**
     * Whether a request was made since the last onHide; onRelease uses it to avoid asking twice.
     */
    private boolean requested;
    /**
     * The object that arrived for index; null while loading and before the first request.
     */
    private HeapItem item;

    public Pager(BaseTreeView view, PagingListener listener)
    {
        this.view = view;
        this.listener = listener;
        orderCombo = new JComboBox(SortOrder.values());
        orderCombo.setRenderer(new DefaultListCellRenderer());
        firstButton = new JButton("First");
        nextButton = new JButton("Next");
        positionLabel = new JLabel();
        orderCombo.addActionListener(this);
        firstButton.addActionListener(this);
        nextButton.addActionListener(this);
        updateControls();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Next asks for index + 1; the First button and the order combo both start over at 0,
        // since a new order changes which object is first.
        if (e.getSource() == nextButton)
        {
            load(index + 1);
        }
        else
        {
            load(0);
        }
    }

    /**
     * The object set changed: the pager goes back to its first object, which is requested when the
     * view is shown.
     */
    public void onHide()
    {
        index = 0;
        // Lets the next onRelease request the first object again.
        requested = false;
        item = null;
        listener.onReset();
        updateControls();
    }

    /**
     * The view is shown: the current object is requested unless it was requested already.
     */
    public void onRelease()
    {
        if (!requested)
        {
            load(index);
        }
    }

    /**
     * A saved state was applied: the object at the restored position is requested.
     */
    public void onRestore()
    {
        load(index);
    }

    /**
     * Requests the object at the given position. The objects are handed out in order, so a position
     * behind the current one starts again from the first object.
     */
    private void load(int position)
    {
        HeapWalkerView heapWalker = view.getView().getHeapWalker();
        StatusMessage set = heapWalker.getCurrentSet();
        // No object set yet: nothing is requested and the state stays as it was.
        if (set == null)
        {
            return;
        }
        // The agent only goes on from the current object, so any position but the one right after
        // it restarts at 0, as does any request while no object has arrived. E.g. at index 3 with
        // an object shown, load(4) fetches the next one; load(3) or load(6) start again at 0.
        boolean first = position == 0 || position != index + 1 || item == null;
        index = first ? 0 : position;
        requested = true;
        // Cleared before the request, so tab components hide and isAvailable is false until
        // onLoaded.
        item = null;
        updateControls();
        listener.onLoadStart();
        // The object comes back through onLoaded, which ends the listener's load.
        heapWalker.requestFields(set, first, getSortOrder());
    }

    /**
     * Called by the view when the requested object has arrived.
     */
    public void onLoaded(HeapItem item)
    {
        this.item = item;
        updateControls();
        listener.onLoadEnd();
    }

    public SortOrder getSortOrder()
    {
        return (SortOrder) orderCombo.getSelectedItem();
    }

    public void addToolbar(Box box)
    {
        box.add(new ToolbarItem(orderCombo));
        box.add(Box.createHorizontalStrut(5));
    }

    public void addStatusBar(Box box)
    {
        box.add(positionLabel);
        box.add(Box.createHorizontalStrut(5));
        box.add(firstButton);
        box.add(nextButton);
    }

    public void setControlsEnabled(boolean enabled)
    {
        orderCombo.setEnabled(enabled);
        // First is offered only behind position 0; Next only while another object follows, e.g.
        // index 4 of count 5 disables it.
        firstButton.setEnabled(enabled && index > 0);
        nextButton.setEnabled(enabled && index + 1 < getCount());
    }

    /**
     * Components that are only shown while an object is available.
     */
    public void setTabComponents(List<Component> tabComponents)
    {
        this.tabComponents = tabComponents;
        updateControls();
    }

    public void setPageIndex(int index)
    {
        // Only sets the position; the object is requested by onRelease or onRestore.
        this.index = index;
        updateControls();
    }

    /**
     * The position of the shown object in the current object set.
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * The number of objects in the current object set.
     */
    public int getCount()
    {
        StatusMessage set = view.getView().getHeapWalker().getCurrentSet();
        return set == null ? 0 : set.getTotalCount();
    }

    public boolean isAvailable()
    {
        return item != null;
    }

    /**
     * The heap id of the shown object, 0 while none is shown.
     */
    public long getInstanceId()
    {
        return item == null ? 0 : item.getHeapId();
    }

    private void updateControls()
    {
        int count = getCount();
        // Positions are shown from 1, e.g. index 0 of 12 objects reads "Object 1 of 12"; empty
        // while there is no set.
        positionLabel.setText(count == 0 ? "" : "Object " + (index + 1) + " of " + count);
        // Always re-enables the controls; a caller that disabled them must call setControlsEnabled
        // again afterwards.
        setControlsEnabled(true);
        for (Component component : tabComponents)
        {
            component.setVisible(item != null);
        }
    }
}
