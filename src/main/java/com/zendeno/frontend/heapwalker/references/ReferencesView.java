package com.zendeno.frontend.heapwalker.references;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.frontend.SessionView;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.ui.FilterSet;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.tree.view.ExportableTreePanel;
import com.zendeno.frontend.views.HeapWalkerView;
import com.zendeno.frontend.views.heapwalker.PathFinderSettings;
import com.zendeno.frontend.views.heapwalker.main.HeaderPanel;
import com.zendeno.frontend.views.heapwalker.main.HeapWalkerModel;
import com.zendeno.frontend.views.heapwalker.main.references.ReferenceViewHost;
import com.zendeno.frontend.views.heapwalker.main.references.tree.actions.ReferencesAction;
import com.zendeno.frontend.view.state.CompositeState;

import java.awt.BorderLayout;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.output.XMLOutputter;

/**
 * View that shows paths from or to objects.
 */
public abstract class ReferencesView extends ExportableTreePanel<SessionView> implements ReferenceViewHost {
    /**
     * Heap walker
     */
    private HeapWalkerModel heapWalker;
    /**
     * Header panel
     */
    private HeaderPanel header;
    /**
     * Controller
     */
    private ReferencesController controller;
    /**
     * Actions
     */
    private ReferencesAction actions;
    /**
     * Toggle button
     */
    private JButton toggleButton;

    /**
     * Constructor.
     *
     * @param heapWalker heap walker component
     * @param view       view
     */
    public ReferencesView(HeapWalkerModel heapWalker, HeapWalkerView view) {
        super(view);
        this.heapWalker = heapWalker;

        // getTitle is abstract and is called here, before the subclass constructor body has run,
        // so an override must return a value that does not depend on subclass fields.
        setTitle("Heap Walker - " + getTitle());
    }

    /**
     * Get the title.
     *
     * @return title for the window
     */
    protected abstract String getTitle();

    /**
     * Create a tree.
     *
     * @return associated reference tree
     */
    public abstract ReferenceTree createTree();

    /**
     * This method returns true for outgoing reference views, otherwise false.
     *
     * @return <code>true</code> if this is an outgoing reference view
     */
    public abstract boolean isOutgoing();

    /**
     * This method returns true for incoming reference views, otherwise false.
     *
     * @return <code>true</code> if this is an incoming reference view
     */
    public abstract boolean isIncoming();

    /**
     * Get the controller.
     *
     * @return current controller instance
     */
    public ReferencesController getController() {
        return controller;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReset() {
        super.onReset();
        // The controller is created in initComponents, so this assumes the reset only arrives
        // after the components have been initialized.
        controller.clearPending();
    }

    /**
     * Get heap walker.
     *
     * @return heap walker
     */
    protected HeapWalkerModel getHeapWalker() {
        return heapWalker;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initToolItems(List<ToolItem> items) {
        // The heap walker gets the list before the superclass adds its own items, so its entries
        // end up first.
        heapWalker.setToolItems(items);

        super.initToolItems(items);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean exportContent(PrintWriter writer, File dir) {
        // Only the tree of the selected view is exported, and the heap walker content is appended
        // after it in the same writer and directory.
        exportTree(getSelectedTree().getJTree(), writer, dir);

        heapWalker.writeContent(writer, dir);

        // Always reports that the export succeeded.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initActions() {
        super.initActions();
        // The references action must exist before initComponents, which builds the toggle button
        // from it.
        actions = new ReferencesAction(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initComponents() {
        // The header and controller are created before the superclass runs its component setup,
        // since that setup can lead to layoutPanels, which adds both of them.
        header = new HeaderPanel(heapWalker);
        controller = new ReferencesController(heapWalker, this);
        toggleButton = actions.createButton(false);

        super.initComponents();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void layoutPanels() {
        super.layoutPanels();

        JPanel panel = getContentPanel();
        panel.add(header, BorderLayout.NORTH);
        // The controller supplies the tree component, so the tree is placed in the centre and the
        // header above it.
        panel.add(controller.getTreeComponent(), BorderLayout.CENTER);

        revalidateLayout();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEvent(ChartEvent event) {
        super.onEvent(event);

        // Every chart event refreshes the controller after the superclass has handled it.
        controller.refresh();
    }

    /**
     * {@inheritDoc}
     */
    public void setAllExpanded(boolean selected) {
        // When selected, the controller resets only the selected part; otherwise the whole tree is
        // reset. The header is refreshed in both cases.
        if (selected) {
            controller.resetSelected();
        } else {
            controller.resetTree();
        }

        header.refresh();
    }

    /**
     * Restore navigation state.
     *
     * @param state state
     */
    public void onStateRestore(CompositeState state) {
        // getSelectedTree can return null, for example before a tree exists, so state is only
        // restored or saved when a tree is present.
        ReferenceTree tree = getSelectedTree();

        if (tree != null) {
            tree.restoreNavigation(state.getNavigation());
        }
    }

    /**
     * Save navigation state.
     *
     * @param state state
     */
    public void onStateSave(CompositeState state) {
        ReferenceTree tree = getSelectedTree();

        if (tree != null) {
            tree.saveNavigation(state.getNavigation());
        }
    }

    /**
     * Refresh for new data.
     */
    public void refresh() {
        // The busy flag is cleared first. It is set again only when the path is empty and the tree
        // has been reset.
        heapWalker.setBusy(false);

        PathFinderSettings settings = heapWalker.getState().getSession().getPathFinderSettings();

        heapWalker.setRefreshing(false);

        // An empty path means there is nothing to show, so the tree is cleared. Otherwise the
        // current selection is looked up among the path objects and shown only if it is found.
        if (settings.getPath().size() == 0) {
            controller.resetTree();
            heapWalker.setBusy(true);
        } else {
            InstanceDataMessage obj = settings.findObject(heapWalker.getSelection().getObjectId());
            if (obj != null) {
                selectObject(obj);
            }
        }
    }

    /**
     * Select object.
     *
     * @param obj object
     */
    public void selectObject(InstanceDataMessage obj) {
        header.showObject(obj);
        controller.selectNode(obj);
    }

    /**
     * Called when the pane is shown.
     */
    public void onShown() {
    }

    /**
     * Whether arrays are supported.
     *
     * @return <code>true</code>
     */
    public boolean supportsArrays() {
        return true;
    }

    /**
     * Whether instances are supported.
     *
     * @return <code>true</code>
     */
    public boolean supportsInstances() {
        return true;
    }

    /**
     * Get the class of the selected node to use as a filter.
     *
     * @return filter class
     */
    public ClassInfo getFilter() {
        // Throws if there is no selected tree or no selected node; callers need a selection to
        // exist.
        return getSelectedTree().getSelectedNode().getClassInfo();
    }

    /**
     * Add buttons to the given panel.
     *
     * @param box panel to add buttons to
     */
    public void addPrefixButtons(Box box) {
    }

    /**
     * {@inheritDoc}
     */
    public void addButtons(Box box) {
        // A 5 pixel gap separates the toggle button from any buttons added before it.
        box.add(Box.createHorizontalStrut(5));
        box.add(toggleButton);
    }

    /**
     * {@inheritDoc}
     */
    public void onAttach() {
    }

    /**
     * {@inheritDoc}
     */
    public void onDetach() {
    }

    /**
     * Set button visibility.
     *
     * @param visible button is visible
     */
    public void setButtonVisible(boolean visible) {
        // Path refresh state is updated only when the button is shown. It follows the selected
        // tree, and is false when there is no tree.
        toggleButton.setVisible(visible);

        if (visible) {
            ReferenceTree tree = getSelectedTree();
            if (tree != null) {
                heapWalker.setRefreshing(tree.isShowingPath());
                tree.updatePath();
            } else {
                heapWalker.setRefreshing(false);
            }
        }
    }

    /**
     * Get the selected tree.
     *
     * @return selected tree
     */
    protected ReferenceTree getSelectedTree() {
        return controller.getTreeView();
    }

    /**
     * Called on selection changed.
     */
    public void onSelectionChanged() {
    }

    /**
     * {@inheritDoc}
     */
    public Action getAction() {
        return controller.getSelectedObjectsAction();
    }

    /**
     * Add actions to menu.
     *
     * @param menu menu to add actions to
     */
    public void addMenuItems(JPopupMenu menu) {
        controller.addMenuItems(menu);
    }

    /**
     * {@inheritDoc}
     */
    public JComponent getExtraComponent() {
        return null;
    }

    /**
     * Called when this view is activated.
     *
     * @param activated <code>true</code> = activated
     */
    public void onActivated(boolean activated) {
        // Only deactivation is passed on to the controller; activation is ignored.
        if (!activated) {
            controller.onStateChanged(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void buildPopupMenu(MenuBuilder menu) {
        super.buildPopupMenu(menu);

        menu.createItemLast(controller.getPathAction(), MenuBuilder.PRIORITY_MEDIUM);
        menu.createItemLast(controller.getRootPathAction(), MenuBuilder.PRIORITY_MEDIUM);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        menu.createItemLast(actions, MenuBuilder.PRIORITY_MEDIUM);
        menu.addItemLast(controller.createToggleMenuItem(), MenuBuilder.PRIORITY_MEDIUM);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        // Items with high priority get their own separator, so they are grouped apart from the
        // medium-priority items.
        menu.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
        menu.createItemLast(getExtraAction(), MenuBuilder.PRIORITY_HIGH);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean supportsEntireTree() {
        // This view never offers an export of the entire tree.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected FilterSet getViewFilters() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeNodes(DefaultMutableTreeNode root, JTree nodeTree, String filterText, XMLOutputter out, PrintWriter writer) {
    }

    /**
     * Clear the tree selection.
     */
    public void clearTreeSelection() {
        controller.getTreeView().getJTree().clearSelection();
    }

    /**
     * Set popup menu actions enabled.
     *
     * @param enabled popup menu actions enabled
     */
    public void setActionsEnabled(boolean enabled) {
        actions.setEnabled(enabled);
    }
}
