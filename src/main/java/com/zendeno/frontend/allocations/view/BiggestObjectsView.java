package com.zendeno.frontend.allocations.view;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings.HeapWalkerSettings.SettingsSection;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.ui.widgets.modes.ModeSelector;
import com.zendeno.frontend.ui.widgets.modes.ViewMode;
import com.zendeno.frontend.views.heapwalker.HeapQueries;
import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.zendeno.frontend.views.heapwalker.panes.objects.tree.ReferenceNode;
import com.zendeno.frontend.views.heapwalker.panes.objects.tree.ReferenceTree;
import com.zendeno.frontend.views.heapwalker.panes.objects.tree.ReferencesPanel;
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

/**
 * Tree of the biggest objects by retained size, cached per view mode and per snapshot index.
 */
public class BiggestObjectsView extends BaseTreeView
{
    public static final String biggestObjectsKey = "biggestObjects";
    private static final String biggestObjectsSettingsKey = "zendeno.views.heapwalker.biggestObjects";
    private static final Icon biggestObjectsIcon = FrontendApplication.loadIcon("heap_biggest_objects_48.png");

    private ReferencesPanel biggestObjectsPanel;
    private ModeSelector biggestObjectsSelector;
    // per mode, the snapshot index the shown result belongs to, -1 if none
    private EnumMap<ViewMode, Integer> sortStates = new EnumMap<ViewMode, Integer>(ViewMode.class);
    private boolean updatingSelection;

    public BiggestObjectsView(HeapViewPanel parent)
    {
        super(parent, true);

        for (ViewMode selection : ViewMode.values())
        {
            // -1 in every mode means that no result is shown yet, so the first updateSelection
            // always triggers a query.
            sortStates.put(selection, -1);
        }
    }

    @Override
    public String getSettingsKey()
    {
        return biggestObjectsSettingsKey;
    }

    @Override
    public Icon getIcon()
    {
        return biggestObjectsIcon;
    }

    @Override
    protected HeapViewAction getSearchModel()
    {
        return getViewPanel().getReferencesButton();
    }

    @Override
    protected JPanel createContentPanel()
    {
        return biggestObjectsPanel;
    }

    @Override
    protected Action getRefreshAction()
    {
        return biggestObjectsPanel.getToolbar().getRefreshAction();
    }

    @Override
    protected MenuBuilder getMenuBuilder()
    {
        return biggestObjectsPanel.getMenuBuilder();
    }

    @Override
    public Action getToolbarAction()
    {
        return biggestObjectsPanel.getToolbarAction();
    }

    @Override
    protected JPopupMenu getPopupMenu()
    {
        return biggestObjectsPanel.getPopupMenu();
    }

    @Override
    public void setSelectorVisible(boolean b) {
    	super.setSelectorVisible(b);
    	// The inner panel's selector is always kept hidden because this view shows its own
    	// selector in the toolbar.
    	biggestObjectsPanel.setSelectorVisible(false);
    }

    public ModeSelector getSelector()
    {
        return biggestObjectsSelector;
    }

    @Override
    protected void addToolbarItems(Box box)
    {
        box.add(new ToolbarItem(biggestObjectsSelector));
        box.add(Box.createHorizontalStrut(5));
        super.addToolbarItems(box);
    }

    @Override
    protected void initialize()
    {
        biggestObjectsSelector = new ModeSelector();

        // Both objects are created before super.initialize, which may build the content panel and
        // toolbar from them.
        biggestObjectsPanel = new ReferencesPanel(this);

        super.initialize();

        getFilterBar().setVisible(false);
    }

    @Override
    protected void addListeners()
    {
        super.addListeners();

        biggestObjectsSelector.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                biggestObjectsPanel.reloadSelection();
                // Suppresses the rebuild when the selector is changed programmatically during
                // saveState's applyState.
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
    public void restoreState(ViewStateBase state)
    {
        super.restoreState(state);
        biggestObjectsPanel.setState((ViewState) state);
    }

    @Override
    public void saveState(ViewStateBase state)
    {
        super.saveState(state);
        if (state != null)
        {
            updatingSelection = true;
            try
            {
                biggestObjectsPanel.applyState((ViewState) state);
            }
            finally
            {
                updatingSelection = false;
            }
            // Records the restored tree as current for this mode, so the updateSelection below
            // rebuilds it instead of querying again.
            sortStates.put(getCurrentSelection(), getSelectedIndex());
            setSelectorVisible(true);
        }

        biggestObjectsPanel.onAttached();
        updateSelection();
    }

    private ViewMode getCurrentSelection()
    {
        return getSelector().getMode();
    }

    @Override
    public void openSettings()
    {
        getViewPanel().getHeapWalker().getWalkerPanel().showTab(SettingsSection.BIGGEST_OBJECTS);
    }

    @Override
    public void onEvent(ChartEvent event) {
    	super.onEvent(event);
    	biggestObjectsPanel.onEvent(event);
    }

    public void resetSelection(boolean showRoots)
    {
        if (showRoots)
        {
            sortStates.put(getCurrentSelection(), -1);
        }
        updateSelection();
    }

    @Override
    public void updateSelection()
    {
        // Integer values are compared with != as objects. Only cached small values such as -1 and
        // low indices compare by value.
        if (sortStates.get(getCurrentSelection()) != getSelectedIndex())
        {
            showResult(getViewPanel().getHeapWalker().getSnapshotId().buildSelection(biggestObjectsSelector.getMode()));
        }
        else if (sortStates.get(getCurrentSelection()) >= 0)
        {
            setSelectorVisible(true);
            biggestObjectsPanel.rebuildTree();
        }
    }

    public void showResult(HeapQueries.HeapQueryResult biggestResult)
    {
        ReferenceTree tree;
        if (biggestResult != null)
        {
            tree = biggestResult.tree;
            if (tree == null)
            {
                // The built tree is cached on the result object, so showing the same result again
                // reuses it.
                biggestResult.tree = tree = new ReferenceTree(biggestObjectsPanel);
                tree.setSnapshot(getViewPanel().getHeapWalker().getSnapshotSet().getSnapshot());

                DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getRoot();
                // Max retained size among the items, for example 120, 4000 and 900 give 4000. It
                // starts at 0, so an empty result gives 0.
                long maxRetained = 0;
                for (HeapItem item : biggestResult.items)
                {
                    maxRetained = Math.max(maxRetained, item.getRetainedSize());
                    root.add(new ReferenceNode(item, tree));
                }

                tree.setMaxRetained(maxRetained);
            }

            sortStates.put(getCurrentSelection(), getSelectedIndex());
            setSelectorVisible(true);
        }
        else
        {
            tree = new ReferenceTree(biggestObjectsPanel);
            // With no result the mode is reset to -1, so the next updateSelection queries again.
            sortStates.put(getCurrentSelection(), -1);
        }

        biggestObjectsPanel.setTree(tree);
    }

    @Override
    public void setActive(boolean b)
    {
        super.setActive(b);
        // Every activation change drops the current result and clears the tree, so stale data from
        // a previous snapshot is never shown.
        showResult(null);
        biggestObjectsPanel.clearTree();
    }

    private int getSelectedIndex()
    {
        return getViewPanel().getHeapWalker().getCurrentSet().getIndex();
    }
}
