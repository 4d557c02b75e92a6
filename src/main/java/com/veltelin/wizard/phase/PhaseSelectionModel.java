package com.veltelin.wizard.phase;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Selection of one phase at a time. A pick by the user may be redirected by the wizard, is refused
 * on headers, and needs the current page to agree before the wizard moves there.
 */
class PhaseSelectionModel extends DefaultTreeSelectionModel {
    private final PhaseTree tree;

    public PhaseSelectionModel(PhaseTree tree) {
        this.tree = tree;
        setSelectionMode(SINGLE_TREE_SELECTION);
    }

    public void setSelectionPath(TreePath path) {
        if (path == null) {
            clearSelection();
            return;
        }
        // The tree may redirect the path; every check below applies to the path it returns.
        path = tree.resolveSelection(path);
        PhaseNode node = (PhaseNode) path.getLastPathComponent();
        // Headers and nameless nodes are never selected, and the old selection stays.
        if (node.isHeader() || node.getName() == null) return;
        // While the tree is suppressed, the node and leave checks are skipped.
        if (!tree.isSuppressed() && (!tree.canSelectNode(node) || !tree.canLeavePhase())) return;
        super.setSelectionPaths(new TreePath[] {path}); // super.setSelectionPath would call our setSelectionPaths again
        tree.onNodeSelected(node.getName());
    }

    /**
     * Only the first path counts, which keeps a single selection.
     */
    public void setSelectionPaths(TreePath[] paths) {
        if (paths == null || paths.length == 0) clearSelection();
        else setSelectionPath(paths[0]);
    }

    public void addSelectionPath(TreePath path) {
        setSelectionPath(path);
    }

    public void addSelectionPaths(TreePath[] paths) {
        setSelectionPaths(paths);
    }
}
