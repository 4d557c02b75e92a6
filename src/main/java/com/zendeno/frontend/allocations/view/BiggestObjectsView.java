/*
 * Shows the largest retained objects of the current snapshot set as a tree, with one result per
 * mode chosen in the toolbar's ModeSelector. sortStates records, for each mode, the set id the
 * shown tree was built for. updateSelection compares that id with the current set id to choose
 * between running a new query and rebuilding the existing tree. showResult turns a query result
 * into an ObjectTreeModel, caches it on the result and hands it to the inner panel. Restoring a
 * state raises updatingSelection so that the selector's listener does not start its own update.
 */
package com.zendeno.frontend.allocations.view;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings.HeapWalkerSettings.SettingsSection;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.ui.widgets.modes.ModeSelector;
import com.zendeno.frontend.ui.view.treemap.ViewMode;
import com.zendeno.frontend.views.heapwalker.HeapQueries;
import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.zendeno.frontend.biggest.ObjectNode;
import com.zendeno.frontend.biggest.ObjectTreeModel;
import com.zendeno.frontend.view.state.ViewState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class BiggestObjectsView extends BaseTreeView
{
    public static final String biggestObjectsKey = "biggestObjects";
    private static final String biggestObjectsSettingsKey = "zendeno.views.heapwalker.biggestObjects";
    private static final Icon biggestObjectsIcon = FrontendApplication.loadIcon("heap_biggest_objects_48.png");

    private com.zendeno.frontend.biggest.BiggestObjectsView biggestObjectsPanel;
    private ModeSelector biggestObjectsSelector;
    // per mode, the snapshot index the shown result belongs to, -1 if none
    private EnumMap<ViewMode, Integer> sortStates = new EnumMap<ViewMode, Integer>(ViewMode.class);
    private boolean updatingSelection;

    public BiggestObjectsView(HeapViewPanel parent)
    {
        super(parent, true);

        for (ViewMode selection : ViewMode.values())
        {
            // Starting every mode at -1 makes the first updateSelection in each mode run a query.
            sortStates.put(selection, -1);
        }
    }

    @Override
    public String getTitle()
    {
        return biggestObjectsSettingsKey;
    }

    @Override
    public Icon getIcon()
    {
        return biggestObjectsIcon;
    }

    @Override
    protected HeapViewAction getViewAction()
    {
        return getView().getReferencesButton();
    }

    @Override
    protected JPanel createContentPanel()
    {
        return biggestObjectsPanel;
    }

    @Override
    protected Action createUseAction()
    {
        return biggestObjectsPanel.getController().getSelectedObjectsAction();
    }

    @Override
    protected MenuBuilder getSelectionData()
    {
        return biggestObjectsPanel.getMenuBuilder();
    }

    @Override
    public Action getSelectAction()
    {
        return biggestObjectsPanel.getExportButton();
    }

    @Override
    protected JPopupMenu createPopupMenu()
    {
        return biggestObjectsPanel.createPopupMenu();
    }

    @Override
    public void setControlsEnabled(boolean b) {
    	super.setControlsEnabled(b);
    }

    public ModeSelector getSelector()
    {
        return biggestObjectsSelector;
    }

    @Override
    protected void addButtons(Box box)
    {
        box.add(new ToolbarItem(biggestObjectsSelector));
        box.add(Box.createHorizontalStrut(5));
        super.addButtons(box);
    }

    @Override
    protected void initialize()
    {
        // Both fields are set before super.initialize, so the overrides that return or add them
        // hold non-null values if the base setup calls them.
        biggestObjectsSelector = new ModeSelector();

        biggestObjectsPanel = new com.zendeno.frontend.biggest.BiggestObjectsView(this);

        super.initialize();
    }

    @Override
    protected void restoreUseButton()
    {
        super.restoreUseButton();

        biggestObjectsSelector.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                biggestObjectsPanel.initTreeMap();
                // Suppresses the rebuild when the selector is changed programmatically during
                // restoreViewState's restoreState.
                if (!updatingSelection)
                {
                    updateSelection();
                }
            }
        });
    }

    @Override
    public ViewStateBase createViewState() {
        return new ViewState();
    }

    @Override
    public void saveViewState(ViewStateBase state)
    {
        super.saveViewState(state);
        biggestObjectsPanel.saveState((ViewState) state);
    }

    @Override
    public void restoreViewState(ViewStateBase state)
    {
        super.restoreViewState(state);
        if (state != null)
        {
            updatingSelection = true;
            try
            {
                biggestObjectsPanel.restoreState((ViewState) state);
            }
            finally
            {
                updatingSelection = false;
            }
            // Marks the current mode as showing the current set, so the updateSelection below
            // rebuilds the restored tree instead of querying again.
            sortStates.put(getCurrentSelection(), getSelectedIndex());
            setControlsEnabled(true);
        }

        biggestObjectsPanel.onRefresh();
        updateSelection();
    }

    private ViewMode getCurrentSelection()
    {
        return getSelector().getMode();
    }

    @Override
    public void showGeneralHelp()
    {
        getView().getHeapWalker().getWalkerPanel().showTab(SettingsSection.BIGGEST_OBJECTS);
    }

    @Override
    public void refreshOnEvent(ChartEvent event) {
    	super.refreshOnEvent(event);
    	biggestObjectsPanel.onSnapshotReplaced(event);
    }

    /**
     * Forgets the result shown in the current mode, so that the next updateSelection shows it anew
     * (the mode selector's listener calls it, then updateSelection unless a state is restored).
     */
    public void reset()
    {
        sortStates.put(getCurrentSelection(), -1);
    }

    public void resetSelection(boolean showRoots)
    {
        // With showRoots true, the current mode's result is forgotten first, so updateSelection
        // runs a new query; with false, it rebuilds or queries as the ids decide.
        if (showRoots)
        {
            sortStates.put(getCurrentSelection(), -1);
        }
        updateSelection();
    }

    public void updateSelection()
    {
        // The map value is unboxed, so this is a numeric comparison. Example: stored -1 with
        // current set 3 runs a new query; stored 3 with set 3 rebuilds the tree already shown.
        if (sortStates.get(getCurrentSelection()) != getSelectedIndex())
        {
            showResult(getView().getHeapWalker().getSnapshotId().buildSelection(biggestObjectsSelector.getMode()));
        }
        else if (sortStates.get(getCurrentSelection()) >= 0)
        {
            // Reached when the ids match; a negative stored value means no result is held, so
            // nothing is done.
            setControlsEnabled(true);
            biggestObjectsPanel.rebuildTree();
        }
    }

    public void showResult(HeapQueries.HeapQueryResult biggestResult)
    {
        ObjectTreeModel tree;
        if (biggestResult != null)
        {
            tree = biggestResult.tree;
            // A result keeps its tree after the first call, so showing the same result again
            // reuses it without adding nodes twice.
            if (tree == null)
            {
                biggestResult.tree = tree = new ObjectTreeModel(biggestObjectsPanel);
                tree.setStartTime(getView().getHeapWalker().getSnapshotSet().getTotalSize());

                DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getRoot();
                long maxRetained = 0;
                // Adds one child node per item in the result's order and tracks the largest
                // retained size on the way. Example: retained sizes 10, 40 and 25 give 40 for
                // setEndTime.
                for (HeapItem item : biggestResult.items)
                {
                    maxRetained = Math.max(maxRetained, item.getRetainedSize());
                    root.add(new ObjectNode(item, tree));
                }

                tree.setEndTime(maxRetained);
            }

            // Recorded with the current set id, so updateSelection later treats this mode as up to
            // date.
            sortStates.put(getCurrentSelection(), getSelectedIndex());
            setControlsEnabled(true);
        }
        else
        {
            // A null result shows an empty model and sets the mode back to -1, which forces a
            // query on the next updateSelection for any set id other than -1.
            tree = new ObjectTreeModel(biggestObjectsPanel);
            sortStates.put(getCurrentSelection(), -1);
        }

        biggestObjectsPanel.updateModel(tree);
    }

    @Override
    public void onVisibilityChanged(boolean b)
    {
        super.onVisibilityChanged(b);
        // Each visibility change clears the current mode's tree through the null branch of
        // showResult.
        showResult(null);
    }

    private int getSelectedIndex()
    {
        // The id of the current snapshot set, which sortStates stores per mode.
        return getView().getHeapWalker().getCurrentSet().getSetId();
    }
}
