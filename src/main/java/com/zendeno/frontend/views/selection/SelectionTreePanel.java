/*
 * One scrollable, quick-searchable tree of PackageNode and LocationNode items inside a
 * SelectionPanel, in either class or array mode. The tree starts with an empty PackageNode root
 * and is filled by setRoot, which keeps expanded and selected paths across reloads. Selection
 * changes update the host's OK button, and a double-click on a LocationNode closes the host.
 * getSelectionFilter turns the selected node into a ClassFilter: a package path for a PackageNode,
 * or one HeapObjectRef per location for a LocationNode.
 */
package com.zendeno.frontend.views.selection;

import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.core.comm.response.tree.LocationNode;
import com.zendeno.core.comm.response.tree.PackageNode;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.ui.platform.Platform;
import com.ui.widgets.TreeUtils;
import com.A.A.B.quicksearch.QuickSearchTree;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SelectionTreePanel extends JPanel
{
    private SelectionPanel owner;
    private boolean arrayMode;

    private QuickSearchTree tree;
    private JScrollPane scroll;

    public SelectionTreePanel(SelectionPanel owner, boolean arrayMode)
    {
        this.owner = owner;
        this.arrayMode = arrayMode;
        createTree();
        buildLayout();
        addListeners();
    }

    public ClassFilter getSelectionFilter()
    {
        // Both lookups read the same single selection. The package path is checked first, so a
        // PackageNode selection gives a name filter, and the refs are used only when no name comes
        // back.
        String name = getSelectedName();
        HeapObjectRef[] heapObjectRefs = getSelectedFields();
        if (name != null) {
            return new ClassFilter(name);
        }
        else if (heapObjectRefs != null) {
            // Building the filter from refs needs the lookup taken from the owner's TreeRoots.
            return new ClassFilter(heapObjectRefs, owner.getState().getLookup());
        }
        else {
            return null;
        }
    }

    public void setRoot(PackageNode newRoot)
    {
        // Selection and expanded paths are captured before the root is replaced, because
        // installing a new root resets the tree's expansion and selection.
        TreePath selectionPath = tree.getSelectionPath();
        List expandedPaths = TreeUtils.getExpandedPaths(tree);

        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        model.setRoot(null);
        model.setRoot(newRoot);
        // the old paths are reused unchanged for the new root
        TreeUtils.expandPaths(tree, expandedPaths, new TreeUtils.PathResolver() {
            public TreePath resolve(TreePath oldPath, TreeModel newTree)
            {
                return oldPath;
            }
        });

        // The saved selection path is reused as is, and makeVisible expands its parents so it can
        // be seen.
        if (selectionPath != null) {
            tree.setSelectionPath(selectionPath);
            tree.makeVisible(selectionPath);
        }
    }

    private void createTree()
    {
        tree = new QuickSearchTree(new DefaultTreeModel(new PackageNode()));
        // On macOS selecting a row does not expand it; elsewhere a single click toggles expansion.
        if (Platform.isMacOS()) {
            tree.setExpandsOnSelect(false);
        }
        else {
            tree.setExpandClickCount(1);
        }
        // The root is hidden, so its children appear as top-level rows with expand handles. Only
        // one node can be selected at a time, and the selection methods below read that single
        // path.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new SelectionTreeRenderer(arrayMode));

        scroll = new JScrollPane(tree);
    }

    private void buildLayout()
    {
        setLayout(new BorderLayout());
        add(scroll, BorderLayout.CENTER);
    }

    private void addListeners()
    {
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e)
            {
                updateButtons();
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                // A double-click closes the host only when a LocationNode is selected, in every
                // mode.
                if (e.getClickCount() == 2 && isClassSelected()) {
                    owner.getHost().close();
                }
            }
        });
    }

    private boolean hasValidSelection()
    {
        TreePath selectionPath = tree.getSelectionPath();
        // In package mode and in the array tree, only a LocationNode enables OK. In the class tree
        // of normal mode any selected node does, since packages are valid choices there.
        if (owner.isPackageMode() || arrayMode) {
            return selectionPath != null && selectionPath.getLastPathComponent() instanceof LocationNode;
        }
        else {
            return selectionPath != null;
        }
    }

    private boolean isClassSelected()
    {
        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath == null) {
            return false;
        }

        return selectionPath.getLastPathComponent() instanceof LocationNode;
    }

    private PackageNode getSelectedNode()
    {
        PackageNode packageNode = null;
        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath != null) {
            // The selected node is cast to DefaultMutableTreeNode, so every node in a tree given
            // to setRoot must be one.
            DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
            if (lastPathComponent instanceof PackageNode) {
                packageNode = (PackageNode) lastPathComponent;
            }
        }
        return packageNode;
    }

    private String getSelectedName()
    {
        PackageNode packageNode = getSelectedNode();
        if (packageNode != null) {
            return packageNode.getPackagePath();
        }
        else {
            return null;
        }
    }

    private HeapObjectRef[] getSelectedFields()
    {
        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath != null) {
            DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
            if (lastPathComponent instanceof LocationNode) {
                LocationNode classNode = (LocationNode) lastPathComponent;
                // Each location becomes a HeapObjectRef made from the node's name and that
                // location's class id; for example, a node with three locations gives three refs
                // sharing one name. No locations give an empty array, not null.
                ClassInfo[] fields = classNode.getLocations();
                HeapObjectRef[] heapObjectRefs = new HeapObjectRef[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    heapObjectRefs[i] = new HeapObjectRef(classNode.getName(), Long.valueOf(fields[i].getClassId()));
                }
                return heapObjectRefs;
            }
        }

        return null;
    }

    public void updateButtons()
    {
        // Called on every selection change and by the owner after a refresh or tab switch, so the
        // OK button always mirrors hasValidSelection.
        owner.getHost().getOkButton().setEnabled(hasValidSelection());
    }
}
