/*
 * A modal-style dialog for picking one value from a filterable tree. Subclasses supply the tree
 * model and the item type name. createButtons builds the filter field over that model and a
 * quick-search tree over the filter's display model, so it must run before createContent and
 * addListeners, which use tree, filterField and splitPane. A selection change enables OK only for
 * a ValueNode and shows that node's label in the description area. selectValue returns the chosen
 * value after the dialog closes.
 */
package com.app.ui.widgets.selector;

import com.A.A.B.quicksearch.QuickSearchTree;
import com.A.A.B.quicksearch.TreeCellRendererBase;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.ButtonDialog;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.Icons;
import com.ui.widgets.ThemedDialog;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.tree.QuickTreeFilterField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager2;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

public abstract class SelectorPanel<T> extends ButtonDialog
        implements TreeSelectionListener {
    /**
     * Folder icons used by TreeRenderer for expanded and collapsed rows.
     */
    private static final Icon OPEN_ICON =
        Icons.loadIcon("folder_open_16.png");
    private static final Icon CLOSED_ICON =
        Icons.loadIcon("folder_closed_16.png");
    private static final int DEFAULT_WIDTH = 400;
    private static final int DEFAULT_HEIGHT = 450;

    /**
     * Displays the filter field's display model rather than the model from createTreeModel
     * directly.
     */
    private QuickSearchTree tree;
    private CompactTextArea descriptionLabel;
    private JideSplitPane splitPane;
    private QuickTreeFilterField filterField;

    protected SelectorPanel(BaseFrame parent) {
        super(parent);
    }

    protected SelectorPanel(ThemedDialog parent) {
        super(parent);
    }

    protected abstract String getItemTypeName();

    protected abstract PathTreeModel createTreeModel();
    
    @Override
    protected void initDialog() {
        super.initDialog();
    }

    /**
     * OK is enabled only when the selection is a ValueNode; otherwise the description is emptied.
     * The split pane is laid out again so its panes resize to the new text. Scrolling is queued
     * with invokeLater so it runs after this selection handling and relayout finish.
     */
    public void valueChanged(TreeSelectionEvent event) {
        ValueNode item = getSelectedItem();
        getOkButton().setEnabled(item != null);
        String text = item == null ? "" : item.getLabel();
        onItemSelected(item);
        descriptionLabel.setText(text);
        ((LayoutManager2) splitPane.getLayout()).invalidateLayout(this);
        splitPane.resetToPreferredSizes();

        final TreePath path = event.getPath();
        if (path != null)
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    tree.scrollPathToVisible(path);
                }
            });    

    }

    /**
     * Hook called on each selection change, with null when no ValueNode is selected.
     */
    protected void onItemSelected(ValueNode item) {
    }

    @Override
    protected void createButtons() {
        super.createButtons();

        filterField = new QuickTreeFilterField(createTreeModel()) {
            @Override
            public void applyFilter(String filter) {
                super.applyFilter(filter);
                // A blank filter, including one of spaces only, counts as empty and triggers
                // collapsing instead of expanding.
                if (filter.trim().length() > 0)
                    expandMatches(true);
                else
                    collapseUnmatched();
            }

        };
        filterField.setIcon(Icons.SEARCH_ICON);
        filterField.setHideEmptyParentNode(true);
        filterField.setMatchesLeafNodeOnly(true);
        tree = new QuickSearchTree(filterField.getDisplayTreeModel());
        filterField.setTree(tree);
        tree.setHighlightMatches(true);
        tree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(createRenderer());
        splitPane = new JideSplitPane(JSplitPane.VERTICAL_SPLIT);

        // Initial expansion touches only matching top-level leaves; since isFilterMatch returns
        // false by default, nothing expands unless a subclass overrides it.
        expandMatches(false);
    }

    /**
     * Only direct children of the root are examined. A child is kept open when it lies above the
     * selection or is a matching leaf.
     */
    private void collapseUnmatched() {
        TreePath path;
        TreePath selectedPath = tree.getSelectionPath();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel()
                .getRoot();
        for (Enumeration it = root.children(); it.hasMoreElements();) {
            SortableNode node = (SortableNode) it.nextElement();
            path = new TreePath(node.getPath());
            if (!isUnderSelection(path, selectedPath) && !isMatchingLeaf(node))
                tree.collapsePath(path);
        }
    }

    /**
     * True only for a proper ancestor of the selection: [root, A] against [root, A, x] gives true,
     * an equal path gives false, and no selection gives false.
     */
    private boolean isUnderSelection(TreePath path, TreePath selectedPath) {
        return selectedPath == null ? false : !path.equals(selectedPath)
                && path.isDescendant(selectedPath);
    }

    private boolean isMatchingLeaf(SortableNode node) {
        return node instanceof LeafNode && isFilterMatch(node.toString());
    }

    protected TreeRenderer createRenderer() {
        return new TreeRenderer();
    }

    /**
     * With enable true, every top-level child is expanded; with false, only top-level nodes that
     * are matching leaves are.
     */
    protected void expandMatches(boolean enable) {
        TreePath path;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel()
                .getRoot();
        for (Enumeration it = root.children(); it.hasMoreElements();) {
            SortableNode node = (SortableNode) it.nextElement();
            if (enable || isMatchingLeaf(node)) {
                path = new TreePath(node.getPath());
                tree.expandPath(path);
            }
        }
    }

    /**
     * Default matches nothing; subclasses define what filter text counts as a match.
     */
    protected boolean isFilterMatch(String text) {
        return false;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                if (event.getClickCount() != 2)
                    return;
                TreePath path = tree.getPathForLocation(event.getX(), event
                        .getY());
                // A double click on a LeafNode row does nothing; on any other row it selects that
                // row and then calls confirm.
                if (path != null
                        && !(path.getLastPathComponent() instanceof LeafNode)) {
                    tree.setSelectionPath(path);
                    SelectorPanel.this.confirm();
                }
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // Focus goes to the tree when the window opens, so typing starts quick search at
                // once.
                tree.requestFocus();
            }
        });
    }

    @Override
    protected void layoutDialog() {
        super.layoutDialog();
        // OK starts disabled until valueChanged sees a ValueNode selected.
        getOkButton().setEnabled(false);
    }

    protected JideSplitPane getSplitPane() {
        return splitPane;
    }

    @Override
    protected JComponent createContent() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        // The list panel goes above the description panel in the vertical split.
        splitPane.add(createListPanel(true), "vary");
        splitPane.add(createDescriptionPanel(), "flexible");
        gc.fill = GridBagConstraints.BOTH;
        gc.weighty = 1;
        gc.weightx = 1;
        panel.add(splitPane, gc);
        // The next grid row is left to subclasses, with no fill or weight, so anything added there
        // keeps its preferred size.
        ++gc.gridy;
        gc.fill = GridBagConstraints.NONE;
        gc.weighty = 0;
        gc.weightx = 0;
        customizeLayout(panel, gc);
        return panel;
    }

    protected void customizeLayout(JPanel panel, GridBagConstraints gc) {
    }

    protected JPanel createListPanel(boolean includeHint) {
        // One growing column; the rows are the caption, the scrollable tree (which takes the extra
        // height) and the hint. The filter label and field share a final row through split 2.
        JPanel panel = new JPanel(new MigLayout("insets 0",
                "[grow, fill]", "[]1[grow, fill]1[]"));
        panel.add(new JLabel("Available " + getItemTypeName() + "s:"),
                "wrap");
        panel.add(new JScrollPane(tree), "wrap");
        if (includeHint)
            panel.add(createHintLabel(), "wrap");
        if (isFilterEnabled()) {
            panel.add(new JLabel("Filter:"), "split 2");
            panel.add(filterField, "growx, wrap");
        }
        return panel;
    }

    protected boolean isFilterEnabled() {
        return true;
    }

    protected JLabel createHintLabel() {
        JLabel label = new JLabel("Type into the tree to start quicksearch");
        label.setEnabled(false);
        return label;
    }

    @Override
    public void setVisible(boolean visible) {
        // The filter is cleared before showing, so text from an earlier use does not carry over.
        if (visible)
            filterField.setText("");
        super.setVisible(visible);
    }

    protected JComponent createDescriptionPanel() {
        descriptionLabel = new CompactTextArea();
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createTitledBorder("Description"), BorderFactory
                .createEmptyBorder(1, 1, 1, 1)));
        panel.add(descriptionLabel, BorderLayout.CENTER);
        // A small preferred size keeps the description pane short at first.
        panel.setPreferredSize(new Dimension(100, 60));
        return panel;
    }

    @Override
    protected int getBaseWidth() {
        return DEFAULT_WIDTH;
    }

    @Override
    protected int getBaseHeight() {
        return DEFAULT_HEIGHT;
    }

    /**
     * Blocks while the dialog is shown, then returns the selected value; null when the dialog was
     * cancelled or nothing is selected.
     */
    public T selectValue() {

        setVisible(true);
        // A dialog that was not confirmed returns null whatever is selected.
        if (!isConfirmed()) {
            return null;
        }

        return getSelectedItemValue();
    }

    private T getSelectedItemValue() {
        ValueNode<T> item = getSelectedItem();
        return item != null ? item.getValue() : null;

    }

    private ValueNode<T> getSelectedItem() {
        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath != null) {
            SortableNode o = (SortableNode) selectionPath
                    .getLastPathComponent();
            // A selected node that is not a ValueNode, such as a path segment, gives null.
            return o instanceof ValueNode ? (ValueNode<T>) o : null;
        }
        return null;
    }

    public class TreeRenderer extends TreeCellRendererBase {
        public TreeRenderer() {
            setOpenIcon(OPEN_ICON);
            setClosedIcon(CLOSED_ICON);
        }
    }
    
}
