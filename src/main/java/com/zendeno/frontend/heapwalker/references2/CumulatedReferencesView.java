/*
 * Shows cumulated incoming references for the heap walker's current object set, with a combo box
 * that switches between the referenced objects and their holders. loadData takes the stored reply
 * for the selected mode from the current path-finder settings, asks the heap walker for it when it
 * is missing, and otherwise hands it to showReferences. A change in the combo box reloads through
 * actionPerformed, except while setTableModel restores the selection under the
 * updatingModeSelector guard. Two ReferenceModeAction instances are created in beforeBuild,
 * wrapped in menu items in buildComponents, and forward to the toolbar's export action with a
 * holders flag.
 */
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
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.views.heapwalker.PathFinderSettings;
import com.zendeno.frontend.allocations.view.ReferencesPanel;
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

public class CumulatedReferencesView extends ReferenceView implements ActionListener
{
    private static final String VIEW_ID = "zendeno.views.heapwalker.references.cumulatedIn";

    private static final String CUMULATED_IN_KEY = "cumulatedIn";

    private JComboBox modeSelector;
    private ReferenceModeAction referencedObjectsAction;
    private ReferenceModeAction referenceHoldersAction;
    private JMenuItem referencedObjectsItem;
    private JMenuItem referenceHoldersItem;
    /**
     * Set true only around setTableModel's programmatic selection change, so that change does not
     * start a reload.
     */
    private boolean updatingModeSelector;

    public CumulatedReferencesView(ReferencesPanel heapViewHost, HeapWalkerView heapWalker)
    {
        super(heapViewHost, heapWalker);
        setName("Cumulated incoming references");
    }

    public void actionPerformed(ActionEvent ev)
    {
        // Reacts only to the mode selector and skips the events raised by setTableModel, so
        // restoring a saved state does not load twice.
        if (ev.getSource() == modeSelector && !updatingModeSelector)
        {
            loadData();
        }
    }

    public String getViewId()
    {
        return VIEW_ID;
    }

    public void loadData()
    {
        PathFinderSettings pf = getHeapWalkerView().getCurrentSettings();
        // Holders mode reads getCumulatedRecords and referenced-objects mode reads getRecords;
        // either can be null when it has not been fetched.
        RecordListReply rr = isShowingHolders()? pf.getCumulatedRecords() : pf.getRecords();
        // With a null reply and no current set, the else branch still runs and passes null to
        // showReferences.
        if (rr == null && getHeapWalkerView().getCurrentSet() != null)
        {
            // Not asked for yet for this object set: the reply arrives through showReferences.
            getHeapWalkerView().requestRetained(getHeapWalkerView().getCurrentSet(), isShowingHolders());
        }
        else
        {
            showReferences(rr);
        }
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // modeSelector exists only after buildComponents, so the null check lets setEnabled run
        // before the build.
        if (modeSelector != null)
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

    protected Direction getReferenceDirection()
    {
        return Direction.INCOMING;
    }

    /**
     * Needs buildComponents to have run, since modeSelector is null before then.
     */
    public boolean isShowingHolders()
    {
        // Compares by identity, which holds because the combo box items are the ReferenceDisplayMode enum
        // constants themselves.
        return modeSelector.getSelectedItem() == ReferenceDisplayMode.SHOW_HOLDERS;
    }

    public boolean allowsGrouping()
    {
        return true;
    }

    protected SortMenuSection createPopupMenu()
    {
        // Each time the popup opens, updateActions recomputes the enabled states so they match the
        // selection at that moment.
        HoldersTable sp = new HoldersTable(this);
        sp.addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                updateActions();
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

    protected void fetchReferences(StatusMessage statusMessage, DataAvailableListener daListener,
                                FrontendSessionController controller, boolean referencedObjects)
    {
        controller.requestCumulIncomingAsync(statusMessage, daListener, referencedObjects);
    }

    protected void beforeBuild()
    {
        super.beforeBuild();
        // false selects referenced objects and true selects holders; buildComponents wraps both in
        // menu items, so this must run first.
        referencedObjectsAction = new ReferenceModeAction(false);
        referenceHoldersAction = new ReferenceModeAction(true);
    }

    protected void buildComponents()
    {
        super.buildComponents();
        // The items are ReferenceDisplayMode constants, which saveState casts back and isShowingHolders
        // compares against.
        modeSelector = new JComboBox(ReferenceDisplayMode.values());
        // The plain renderer shows each enum constant through its toString.
        modeSelector.setRenderer(new DefaultListCellRenderer());

        referencedObjectsItem = new JMenuItem(referencedObjectsAction);
        referencedObjectsItem.setText("Referenced Objects");
        // The icon is removed so the menu item shows only its text, although the action carries
        // ACTION_ICON.
        referencedObjectsItem.setIcon(null);

        referenceHoldersItem = new JMenuItem(referenceHoldersAction);
        referenceHoldersItem.setText("Reference Holders");
        referenceHoldersItem.setIcon(null);
    }

    protected void afterBuild()
    {
        super.afterBuild();
        // The listener is added only once every component has been built.
        modeSelector.addActionListener(this);
    }

    public void addLeftToolbar(Box b)
    {
        ToolbarItem item = new ToolbarItem(modeSelector, true);
        // The item starts hidden; setToolbarVisible later toggles the combo box's parent
        // container.
        item.setVisible(false);
        b.add(item);
    }

    public void setModel(CompositeState state)
    {
        super.setModel(state);
        // Stores the current mode in the state; setTableModel reads it back. The cast holds
        // because the items are ReferenceDisplayMode constants.
        state.setSelected((ReferenceDisplayMode)modeSelector.getSelectedItem());
    }

    public void setTableModel(CompositeState state)
    {
        super.setTableModel(state);
        updatingModeSelector = true;
        modeSelector.setSelectedItem(state.getSelected());
        updatingModeSelector = false;
    }

    public void setToolbarVisible(boolean visible)
    {
        super.setToolbarVisible(visible);
        // Relies on addLeftToolbar having placed the combo box inside a container.
        modeSelector.getParent().setVisible(visible);
    }

    public void setPopupMenu(JPopupMenu menu)
    {
        super.setPopupMenu(menu);
        // The holders item is added before the referenced-objects item.
        menu.add(referenceHoldersItem);
        menu.add(referencedObjectsItem);
    }

    public String getLabel()
    {
        return CUMULATED_IN_KEY;
    }

    public boolean isRecursive()
    {
        return true;
    }

    public void updateActions()
    {
        super.updateActions();
        // Both actions need a selection.
        boolean valid = getSelectedObjects() != null && getSelectedObjects().length > 0;
        referencedObjectsAction.setEnabled(valid);
        // While holders are already shown, the holders action stays disabled unless the selected
        // objects have incoming references to act on.
        referenceHoldersAction.setEnabled(valid && (!isShowingHolders() || !allLeafObjects()));
    }

    /**
     * The use button offers a menu here: the referenced objects or their holders.
     */
    public boolean isBusy()
    {
        return true;
    }

    protected ReferenceRow createReferenceRow(Object entry, SortableTableModel model)
    {
        // Rows in this view are IncomingRefNode instances.
        return new IncomingRefNode(entry, model);
    }

    /**
     * An inner class, so actionPerformed can reach the enclosing view's getToolbarAction.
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
            ExportAction useAction = getToolbarAction();
            // The shared export action gets the mode flag just before it runs, so one action
            // serves both modes; the flag stays set after the call.
            useAction.setFilterFlag(holdersMode? Boolean.TRUE : Boolean.FALSE);
            useAction.actionPerformed(ev);
        }
    }
}
