package com.zendeno.frontend.heapwalker.references;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.ui.FilterSet;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.tree.view.ExportableTreePanel;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.views.heapwalker.PathFinderSettings;
import com.zendeno.frontend.allocations.view.ObjectInfoPanel;
import com.zendeno.frontend.allocations.view.ReferencesPanel;
import com.zendeno.frontend.references.ChronoViewHost;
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
public abstract class ReferencesView extends ExportableTreePanel<SessionWindow> implements ChronoViewHost {
    /**
     * Heap walker
     */
    private ReferencesPanel heapWalker;
    /**
     * Header panel
     */
    private ObjectInfoPanel header;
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
    public ReferencesView(ReferencesPanel heapWalker, HeapWalkerView view) {
        super(view.getParentTabs());
        this.heapWalker = heapWalker;

        // getTitle is abstract and is called here, before the subclass constructor body has run,
        // so an override must return a value that does not depend on subclass fields.
        setTitle("Heap Walker - " + getLabel());
        initialize();
    }

    /**
     * Get the title.
     *
     * @return title for the window
     */
    public abstract String getLabel();

    /**
     * Create a tree.
     *
     * @return associated reference tree
     */
    public abstract ReferenceTreePanel createTree();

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
    public void onActivate() {
        // The controller is created in initComponents, so this assumes the reset only arrives
        // after the components have been initialized.
        controller.clearPending();
    }

    /**
     * Get heap walker.
     *
     * @return heap walker
     */
    protected ReferencesPanel getHeapWalker() {
        return heapWalker;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addInfoRows(List<ToolItem> items) {
        // The heap walker gets the list before the superclass adds its own items, so its entries
        // end up first.
        heapWalker.addSummaryEntries(items);

        super.addInfoRows(items);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean writeBody(PrintWriter writer, File dir) {
        // Only the tree of the selected view is exported, and the heap walker content is appended
        // after it in the same writer and directory.
        ReferenceTreePanel tree = getSelectedTree();
        if (tree != null) {
            exportTree(tree.getTree(), writer, dir);
        }

        heapWalker.writeSelectionHtml(writer, dir);

        // Always reports that the export succeeded.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void beforeBuild() {
        super.beforeBuild();
        // The references action must exist before initComponents, which builds the toggle button
        // from it.
        actions = new ReferencesAction(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void buildComponents() {
        // The header and controller are created before the superclass runs its component setup,
        // since that setup can lead to layoutPanels, which adds both of them.
        header = new ObjectInfoPanel(heapWalker);
        controller = new ReferencesController(heapWalker, this);
        toggleButton = actions.createButton(false);

        super.buildComponents();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void layoutComponents() {
        super.layoutComponents();

        JPanel panel = getContentPanel();
        panel.add(header, BorderLayout.NORTH);
        // The controller supplies the tree component, so the tree is placed in the centre and the
        // header above it.
        panel.add(controller.getCardPanel(), BorderLayout.CENTER);

        revalidate();
    }

    /**
     * {@inheritDoc}
     */
    public void applySettings(ChartEvent event) {
        super.onEvent(event);

        // Every chart event refreshes the controller after the superclass has handled it.
        controller.refresh();
    }

    /**
     * {@inheritDoc}
     */
    public void setRefreshable(boolean selected) {
        // When selected, the controller resets only the selected part; otherwise the whole tree is
        // reset. The header is refreshed in both cases.
        if (selected) {
            controller.resetSelected();
        } else {
            controller.showEmptyCard();
        }

        header.repaint();
    }

    /**
     * Restore navigation state.
     *
     * @param state state
     */
    public void setTableModel(CompositeState state) {
        // getSelectedTree can return null, for example before a tree exists, so state is only
        // restored or saved when a tree is present.
        ReferenceTreePanel tree = getSelectedTree();

        if (tree != null) {
            tree.attachToTree(state.getNavigation());
        }
    }

    /**
     * Save navigation state.
     *
     * @param state state
     */
    public void setModel(CompositeState state) {
        ReferenceTreePanel tree = getSelectedTree();

        if (tree != null) {
            tree.exportSelection(state.getNavigation());
        }
    }

    /**
     * Refresh for new data.
     */
    public void refresh() {
        // The busy flag is cleared first. It is set again only when the path is empty and the tree
        // has been reset.
        PathFinderSettings settings = heapWalker.getView().getHeapWalker().getCurrentSettings();

        heapWalker.updateUseEnabled(false);

        // An empty path means there is nothing to show, so the tree is cleared. Otherwise the
        // current selection is looked up among the path objects and shown only if it is found.
        if (settings == null || settings.getPath().size() == 0) {
            controller.showEmptyCard();
        } else {
            InstanceDataMessage obj = settings == null ? null : settings.findObject(heapWalker.getPager().getInstanceId());
            if (obj != null) {
                loadSnapshot(obj);
            }
        }
    }

    /**
     * Select object.
     *
     * @param obj object
     */
    public void loadSnapshot(InstanceDataMessage obj) {
        header.setObjectInfo(obj);
        controller.showSnapshot(obj);
        // The panel was built before a session was shown (its card then reads "unavailable"):
        // with an object to show, the card follows the session again.
        update();
    }

    /**
     * Called when the pane is shown.
     */
    public void onShow() {
    }

    /**
     * Whether arrays are supported.
     *
     * @return <code>true</code>
     */
    public boolean isReady() {
        return true;
    }

    /**
     * Whether instances are supported.
     *
     * @return <code>true</code>
     */
    public boolean isBusy() {
        return true;
    }

    /**
     * Get the class of the selected node to use as a filter.
     *
     * @return filter class
     */
    public ClassInfo getSettings() {
        // Throws if there is no selected tree or no selected node; callers need a selection to
        // exist.
        return getSelectedTree().getSelectedNode().getClassInfo();
    }

    /**
     * Add buttons to the given panel.
     *
     * @param box panel to add buttons to
     */
    public void addLeftToolbar(Box box) {
    }

    /**
     * {@inheritDoc}
     */
    public void addRightToolbar(Box box) {
        // A 5 pixel gap separates the toggle button from any buttons added before it.
        box.add(Box.createHorizontalStrut(5));
        box.add(toggleButton);
    }

    /**
     * {@inheritDoc}
     */
    public void buildToolbar() {
    }

    /**
     * {@inheritDoc}
     */
    public void onClose() {
    }

    /**
     * Set button visibility.
     *
     * @param visible button is visible
     */
    public void setToolbarVisible(boolean visible) {
        // Path refresh state is updated only when the button is shown. It follows the selected
        // tree, and is false when there is no tree.
        toggleButton.setVisible(visible);

        if (visible) {
            ReferenceTreePanel tree = getSelectedTree();
            if (tree != null) {
                heapWalker.updateUseEnabled(tree.hasSelection());
                tree.notifySelectionChanged();
            } else {
                heapWalker.updateUseEnabled(false);
            }
        }
    }

    /**
     * Get the selected tree.
     *
     * @return selected tree
     */
    protected ReferenceTreePanel getSelectedTree() {
        return controller.getCurrentComponent();
    }

    /**
     * Called on selection changed.
     */
    public void prepareView() {
    }

    /**
     * {@inheritDoc}
     */
    public Action getToolbarAction() {
        return controller.getSelectedObjectsAction();
    }

    /**
     * Add actions to menu.
     *
     * @param menu menu to add actions to
     */
    public void setPopupMenu(JPopupMenu menu) {
        controller.addMenuItems(menu);
    }

    /**
     * {@inheritDoc}
     */
    public JComponent getContent() {
        return null;
    }

    /**
     * Called when this view is activated.
     *
     * @param activated <code>true</code> = activated
     */
    public void setLoading(boolean activated) {
        // Only deactivation is passed on to the controller; activation is ignored.
        if (!activated) {
            controller.onStateChanged(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addPopupItems(MenuBuilder menu) {
        super.addPopupItems(menu);

        menu.createItemLast(controller.getPathAction(), MenuBuilder.PRIORITY_MEDIUM);
        menu.createItemLast(controller.getRootPathAction(), MenuBuilder.PRIORITY_MEDIUM);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        menu.createItemLast(actions, MenuBuilder.PRIORITY_MEDIUM);
        menu.addItemLast(controller.createToggleMenuItem(), MenuBuilder.PRIORITY_MEDIUM);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        // Items with high priority get their own separator, so they are grouped apart from the
        // medium-priority items.
        menu.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
        menu.createItemLast(getExportButton(), MenuBuilder.PRIORITY_HIGH);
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
        controller.getCurrentComponent().getTree().clearSelection();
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
