package com.zendeno.frontend.heapwalker.references2;

import com.ui.widgets.ToolbarAction;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.Direction;
import com.zendeno.core.comm.messages.RecordListReply;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.sortedtable.SortMenuSection;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.views.ViewEnvironment;
import com.zendeno.frontend.views.heapwalker.PathFinderSettings;
import com.zendeno.frontend.views.heapwalker.sections.HeapViewHost;
import com.zendeno.frontend.allocations.view.ToolbarItem;
import com.zendeno.frontend.view.state.CompositeState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Heap walker view of cumulated incoming references; the combo box switches between referenced
 * objects and reference holders, and each switch refetches the records.
 */
public class CumulatedReferencesView extends ReferencesViewBase implements ActionListener
{
    private static final String VIEW_ID = "zendeno.views.heapwalker.references.cumulatedIn";

    private static final String CUMULATED_IN_KEY = "cumulatedIn";

    private JComboBox modeSelector;
    private ReferenceModeAction referencedObjectsAction;
    private ReferenceModeAction referenceHoldersAction;
    private JMenuItem referencedObjectsItem;
    private JMenuItem referenceHoldersItem;
    /**
     * Set only while restoreState writes the combo box selection, so that the programmatic change
     * does not start a refresh.
     */
    private boolean updatingModeSelector;

    public CumulatedReferencesView(HeapViewHost heapViewHost, ViewEnvironment heapWalker)
    {
        super(heapViewHost, heapWalker);
        setName("Cumulated incoming references");
    }

    public void actionPerformed(ActionEvent ev)
    {
        // Changes made by restoreState are ignored here, because the selection is being restored
        // rather than picked by the user.
        if (ev.getSource() == modeSelector && !updatingModeSelector)
        {
            refreshData();
        }
    }

    public String getViewId()
    {
        return VIEW_ID;
    }

    public void refreshData()
    {
        PathFinderSettings pf = getHost().getPathFinder();
        // Holders mode reads the cumulated record list from the path finder, and the other mode
        // reads the plain records.
        RecordListReply rr = isShowingHolders()? pf.getCumulatedRecords() : pf.getRecords();
        showRecords(rr);
    }

    public void setPanelEnabled(boolean enabled)
    {
        super.setPanelEnabled(enabled);
        modeSelector.setEnabled(enabled);
    }

    public ReferenceModeAction getReferencedObjectsAction()
    {
        return referencedObjectsAction;
    }

    public ReferenceModeAction getReferenceHoldersAction()
    {
        return referenceHoldersAction;
    }

    protected Direction getDataKind()
    {
        return Direction.INCOMING;
    }

    public boolean isShowingHolders()
    {
        // Compares by identity, which holds because the combo box items are the ReferenceMode enum
        // constants themselves.
        return modeSelector.getSelectedItem() == ReferenceMode.SHOW_HOLDERS;
    }

    public boolean supportsHolders()
    {
        return true;
    }

    protected SortMenuSection createPopupMenu()
    {
        ReferenceMenuSection sp = new ReferenceMenuSection(this);
        sp.addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                // Action states are recomputed just before the popup shows, so the enabled flags
                // match the current selection and busy state.
                updateActionStates();
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
            }

            public void popupMenuCanceled(PopupMenuEvent e)
            {
            }
        });

        return sp;
    }

    protected void requestAsync(StatusMessage statusMessage, DataAvailableListener daListener,
                                FrontendSessionController controller, boolean referencedObjects)
    {
        controller.requestCumulIncomingAsync(statusMessage, daListener, referencedObjects);
    }

    protected void createActions()
    {
        super.createActions();
        // The actions must exist before createComponents runs, because the menu items are built
        // from them there.
        referencedObjectsAction = new ReferenceModeAction(false);
        referenceHoldersAction = new ReferenceModeAction(true);
    }

    protected void createComponents()
    {
        super.createComponents();
        // The items are ReferenceMode constants, which saveState casts back and isShowingHolders
        // compares against.
        modeSelector = new JComboBox(ReferenceMode.values());
        modeSelector.setRenderer(new DefaultListCellRenderer());

        referencedObjectsItem = new JMenuItem(referencedObjectsAction);
        referencedObjectsItem.setText("Referenced Objects");
        referencedObjectsItem.setIcon(null);

        referenceHoldersItem = new JMenuItem(referenceHoldersAction);
        referenceHoldersItem.setText("Reference Holders");
        referenceHoldersItem.setIcon(null);
    }

    protected void addListeners()
    {
        super.addListeners();
        modeSelector.addActionListener(this);
    }

    public void addControls(Box b)
    {
        ToolbarItem item = new ToolbarItem(modeSelector, true);
        // The toolbar item starts hidden, and setControlsVisible later toggles it through the
        // combo box's parent.
        item.setVisible(false);
        b.add(item);
    }

    public void saveState(CompositeState state)
    {
        super.saveState(state);
        state.setSelected((ReferenceMode)modeSelector.getSelectedItem());
    }

    public void restoreState(CompositeState state)
    {
        super.restoreState(state);
        updatingModeSelector = true;
        // The guard flag stays set only around this call, so the ActionEvent fired by
        // setSelectedItem triggers no refresh.
        modeSelector.setSelectedItem(state.getSelected());
        updatingModeSelector = false;
    }

    public void setControlsVisible(boolean visible)
    {
        super.setControlsVisible(visible);
        // Toggles the ToolbarItem that wraps the combo box, not the combo box itself.
        modeSelector.getParent().setVisible(visible);
    }

    public void addMenuItems(JPopupMenu menu)
    {
        super.addMenuItems(menu);
        menu.add(referenceHoldersItem);
        menu.add(referencedObjectsItem);
    }

    public String getKey()
    {
        return CUMULATED_IN_KEY;
    }

    public boolean isCumulated()
    {
        return true;
    }

    public void updateActionStates()
    {
        super.updateActionStates();
        // Both actions need a selected node; switching to holders also requires that the view is
        // not busy.
        boolean valid = getSelectedNode() != null;
        referencedObjectsAction.setEnabled(valid);
        // While holders are already shown, the holders action stays disabled unless there are
        // incoming references to act on.
        referenceHoldersAction.setEnabled(valid && !isBusy() && (!isShowingHolders() || getIncomingCount() > 0));
    }

    protected ReferenceNode createNode(Object entry, SortableTableModel model)
    {
        return new IncomingReferenceNode(entry, model);
    }

    /**
     * Menu action that stores the holders or referenced-objects choice in the view state and then
     * refreshes the view.
     */
    public class ReferenceModeAction extends ToolbarAction
    {
        private boolean holdersMode;

        public ReferenceModeAction(boolean holdersMode)
        {
            this.holdersMode = holdersMode;
            putValue(NAME, holdersMode? "Use Reference Holders" : "Use Referenced Objects");
            putValue(SMALL_ICON, FrontendApplication.ACTION_ICON);
        }

        public void actionPerformed(ActionEvent ev)
        {
            // Boolean.TRUE and Boolean.FALSE are passed explicitly, so no new Boolean instance is
            // boxed.
            getViewState().setShowHolders(holdersMode? Boolean.TRUE : Boolean.FALSE);
            getView().refresh();
        }
    }
}
