package com.toolkit.ui.widgets.quicksearch;

import com.A.A.B.quicksearch.QuickSearch;
import com.A.A.B.quicksearch.SearchComponent;
import com.A.A.B.quicksearch.SearchMode;
import com.A.A.B.quicksearch.Searchable;
import com.A.A.B.quicksearch.TextMatcher;
import com.app.ui.swing.treetable.CompositeTreeCellRenderer;
import com.app.ui.swing.treetable.TreeTable2;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree table with a quick search: typing searches the nodes' first column, in depth-first order
 * and into collapsed nodes, and selects the match.
 */
public abstract class QuickSearchTreeTable extends TreeTable2 implements Searchable, SearchComponent {
    private QuickSearch quickSearch;
    private TreePath matchPath;

    public QuickSearchTreeTable(TreeModel model) {
        this(model, true);
    }

    protected QuickSearchTreeTable(TreeModel model, boolean needToInit) {
        super(model, needToInit);
        quickSearch = new QuickSearch(this);
        addKeyListener(quickSearch.getKeyListener());
    }

    public QuickSearch getQuickSearch() {
        return quickSearch;
    }

    public void showQuickSearch() {
        quickSearch.showPopup(this);
    }

    public void refreshSearch() {
        quickSearch.refreshMatch();
    }

    public void prepareSearch() {
        setSuppressed(true);
    }

    public void endSearch() {
        // Forgets the match, so the next search session starts from the selection again.
        matchPath = null;
        setSuppressed(false);
    }

    /**
     * Searches from the current match (or the selection, or the root); a normal search that finds
     * nothing from there starts over at the root. Stepping always reports success.
     */
    public boolean search(String text, SearchMode mode) {
        if (!(getModel().getRoot() instanceof DefaultMutableTreeNode)) return false;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        // The first search of a session starts at the selection; later ones start at the last
        // match.
        if (matchPath == null && getSelectionPath() != null) matchPath = getSelectionPath();
        DefaultMutableTreeNode start = matchPath == null ? root : (DefaultMutableTreeNode) matchPath.getLastPathComponent();
        // Next and previous step off the current node first, so the same match isn't found again.
        // Past either end this gives null and nothing is found.
        if (mode == SearchMode.QUICKSEARCH_NEXT) start = start.getNextNode();
        else if (mode == SearchMode.QUICKSEARCH_PREVIOUS) start = start.getPreviousNode();
        // A normal search that started mid-tree wraps to the root once. Next and previous report
        // true even when nothing further matches.
        return searchFrom(start, text, mode)
                || (mode == SearchMode.QUICKSEARCH_NORMAL && matchPath != null && searchFrom(root, text, mode))
                || mode != SearchMode.QUICKSEARCH_NORMAL;
    }

    private boolean searchFrom(DefaultMutableTreeNode node, String text, SearchMode mode) {
        while (node != null) {
            // A hidden root is never a match.
            String nodeText = (node.isRoot() && !isRootVisible()) ? null : getNodeText(node);
            if (nodeText != null && TextMatcher.matches(nodeText, text, false)) {
                matchPath = new TreePath(node.getPath());
                // The search goes into collapsed nodes, so the match's ancestors are expanded
                // before it is selected and scrolled to.
                makeVisible(matchPath);
                setSelectionPath(matchPath);
                scrollPathToVisible(matchPath);
                return true;
            }
            // Previous walks the depth-first order backwards; every other mode walks it forwards.
            node = mode == SearchMode.QUICKSEARCH_PREVIOUS ? node.getPreviousNode() : node.getNextNode();
        }
        return false;
    }

    /**
     * The text the first column shows for the node; null skips it.
     */
    protected String getNodeText(DefaultMutableTreeNode node) {
        // The renderer is asked as for an unselected, collapsed, unfocused cell with row -1, so
        // the text doesn't depend on where the node is shown.
        Component c = getCellRenderer().getTreeCellRendererComponent(this, node, false, false, node.isLeaf(), -1, false);
        if (getCellRenderer() instanceof CompositeTreeCellRenderer) {
            JComponent first = ((CompositeTreeCellRenderer) getCellRenderer()).getColumnRenderer(0);
            // A composite renderer that returns itself shows the first column through its column
            // renderer 0.
            if (first instanceof JLabel && c == getCellRenderer()) return ((JLabel) first).getText();
        }
        // A renderer that isn't a label falls back to the node's toString.
        return c instanceof JLabel ? ((JLabel) c).getText() : node.toString();
    }
}
