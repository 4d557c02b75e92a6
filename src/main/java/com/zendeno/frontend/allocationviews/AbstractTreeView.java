/*
 * Sets up the shared base for allocation call-tree views, which show allocated memory per call
 * site. afterBuild configures the columns and then wires mouse, Enter-key and selection listeners
 * to the tree, all of which funnel into the onDoubleClick and valueChanged hooks that subclasses
 * may override. Nodes come from createNode as SelectedMethod instances inside a model whose values
 * are formatted as sizes. Chart events refresh the tree only when their key matches the class name
 * of the current query definition, so subclasses that return null from createQueryDefinition
 * ignore them.
 */
package com.zendeno.frontend.allocationviews;

import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings.views.BaseScaledConfig;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.window.ui.threadselector.ThreadGroupNode;
import com.zendeno.frontend.window.ui.threadselector.ThreadSelection;
import com.zendeno.frontend.views.BaseView;
import com.zendeno.frontend.tree.view.Icons;
import com.zendeno.frontend.calltree.AbstractCallTreeView;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.calltree.CallTreeModel;
import com.zendeno.frontend.calltree.TreeViewPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class AbstractTreeView extends AbstractCallTreeView
    implements TreeSelectionListener
{
    public AbstractTreeView(BaseView frontend, TreeModelHolder<SessionWindow> holder) {
        super(frontend, holder);
    }

    
    @Override
    public abstract BaseScaledConfig createQueryDefinition();


    @Override
    protected void afterBuild() {
        // The superclass build runs first so that getTreeContainer() already returns a panel with
        // a tree when the listeners are attached below.
        super.afterBuild();
        
        configureColumns();

        final JTree tree = getTreeContainer().getTree();
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A second press counts as a double click only when it lands on the row that is
                // already selected; clicks on empty space or on another row are ignored.
                if (e.getClickCount() == 2) {
                    TreePath pathForLocation = tree.getPathForLocation(e.getX(), e.getY());

                    if ((pathForLocation != null) && pathForLocation.equals(tree.getSelectionPath())) {
                        onDoubleClick();
                    }
                }
            }
        });

        tree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter triggers the same action as a double click, and consuming the event keeps
                // the tree's own Enter handling from also acting on it.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    onDoubleClick();
                    e.consume();
                }
            }
        });
    }

    @Override
    protected ValueFormat getValueFormat() {
        return ValueFormat.SIZE;
    }

    protected void configureColumns() {
        // The thread selection covers all thread groups, so the tree is not narrowed to any one
        // thread.
        setData(new ThreadSelection(ThreadGroupNode.ALL_GROUPS));
    }

    public boolean isEnabledFor(String capability) {
        return false;
    }

    @Override
    protected String getSecondColumnTitle() {
        return "Allocated memory";
    }

    @Override
    protected String getHotSpotColumnTitle() {
        return "Allocations";
    }

    @Override
    protected String getFirstColumnTitle() {
        return "Allocation spot";
    }

    @Override
    protected int getFirstColumnWidth() {
        return 400;
    }

    @Override
    protected int getSecondColumnWidth() {
        return 120;
    }

    /** Allocation trees hide no nodes, so they need no filter button. */
    @Override
    protected boolean supportsFilters() {
        return false;
    }

    public boolean hasCountColumn() {
        return true;
    }


    public void valueChanged(TreeSelectionEvent e) {
    }

    @Override
    public synchronized void onEvent(ChartEvent chart) {
        // When a subclass has no query definition there is no key to compare, and getSelectedKey
        // would fail on null, so the event is dropped.
        if (createQueryDefinition() == null) {
            return;
        }

        // Only events whose key equals the class name of the current query definition refresh the
        // tree states.
        if (chart.getKey().equals(getSelectedKey())) {
            refreshTreeStates();
        }
    }

    
    @Override
    public CallNode createNode(CallTreeNode.NodeValues mnv, CallTreeModel factory) {
        return new SelectedMethod(mnv, factory);
    }

    @Override
    public TreeCellRenderer createTreeCellRenderer() {
        return new AllocationCellRenderer(this);
    }


    protected void onDoubleClick() {
    }


    /**
     * Needs a non-null query definition; onEvent checks for that before calling here.
     */
    protected String getSelectedKey() {
        return createQueryDefinition().getClassName();
    }

    @Override
    protected TreeViewPanel createTreeContainer() {
        return new TreeViewPanel(this) {
            @Override
            public CallTreeModel createModel() {
                // The model reports its values in SIZE format, the same format getValueFormat
                // returns for the view.
                return new SizeNodeFactory(AbstractTreeView.this);
            }

            protected int getSelectionMode() {
                // Bytes mode allows several separate rows to be selected at once; otherwise only
                // one row can be selected.
                return isBytesMode() ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
                                : TreeSelectionModel.SINGLE_TREE_SELECTION;
            }
        };
    }

    @Override
    protected String getValueKey() {
        return "allocationBytes";
    }


    protected boolean isBytesMode() {
        return false;
    }

    public void reattachListeners() {
        // The listener is removed while configureColumns runs, so selection changes made while the
        // columns are reset never reach valueChanged, and it is added back afterwards.
        getTreeContainer().getTree().removeTreeSelectionListener(this);

        configureColumns();
        
        getTreeContainer().getTree().addTreeSelectionListener(this);
    }


    @Override
    protected void addNodeAttributes(Icons node, Map<String, String> objectContainer) {
        super.addNodeAttributes(node, objectContainer);
        // The cast holds because createNode builds every node as a SelectedMethod; the inherent
        // count is added only outside tree mode.
        if (!isTreeMode()) {
            objectContainer.put("inherentCount", String.valueOf(((SelectedMethod) node).getInherentCount()));
        }
    }


    /**
     * Model used by the tree panel; it differs from CallTreeModel only in reporting values as
     * sizes.
     */
    static private class SizeNodeFactory extends CallTreeModel {
        public SizeNodeFactory(AbstractCallTreeView frontend) {
            super(frontend);
        }

        @Override
        public ValueFormat getValues() {
            return ValueFormat.SIZE;
        }
    }
}
