package com.zendeno.frontend.views.comparisons.common.trees;

import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings;
import com.zendeno.frontend.settings.hotspots.DifferenceSettings;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.snapshots.comparisons.values.rows.ComparisonTreeBase;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.views.comparisons.common.ComparisonResultView;

import java.awt.BorderLayout;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * View of a tree comparison: the tree of the two snapshots merged, each row showing how the value
 * and the count of its node changed. Rows without a change are hidden unless the view settings
 * show zero values.
 */
public abstract class ComparisonModelBase extends ComparisonResultView<ComparisonTreeBase>
{
    private ComparisonRowBase root;
    private JTree tree;
    private CallTreeComparisonSettings settingsView;
    private List<TreeNode> exportRows;
    private List<Integer> exportLevels;

    protected ComparisonModelBase(ComparisonSettings<ComparisonFrontend> settings, ComparisonTreeBase comparison)
    {
        super(settings, comparison);
        // The root is built before initialize, so the tree created there has a root to show.
        root = comparison.buildTree(new ComparisonDetails(this));
        initialize(comparison.getTitle());
    }

    /**
     * The format of the row values: times or sizes.
     */
    public abstract ValueFormat getDefaultKind();

    protected abstract CallTreeComparisonSettings createRowProvider();

    /**
     * The display settings of the rows.
     */
    public abstract DifferenceSettings getComparisonSource();

    public ComparisonFrontend getSettings()
    {
        return getModel();
    }

    public ComparisonFrontend getComparison()
    {
        return getModel();
    }

    public ComparisonTreeBase getComparisonTree()
    {
        return comparison;
    }

    public ComparisonRowBase getRoot()
    {
        return root;
    }

    @Override
    public SettingsView getSettingsView()
    {
        if (settingsView == null)
        {
            // Created once on first use and reused after that.
            settingsView = createRowProvider();
        }
        return settingsView;
    }

    @Override
    public void refresh()
    {
        super.refresh();
        // tree is null until buildComponents has run. A new model drops the cached children, so a
        // changed zero-value setting takes effect.
        if (tree != null)
        {
            tree.setModel(new VisibleRowsModel());
        }
    }

    @Override
    protected void buildComponents()
    {
        super.buildComponents();
        tree = new JTree(new VisibleRowsModel());
        tree.setRootVisible(true);
        tree.setShowsRootHandles(true);
    }

    @Override
    protected void layoutComponents()
    {
        super.layoutComponents();
        getTopPanel().add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    @Override
    protected boolean writeBody(PrintWriter writer, File targetDir)
    {
        // Nested lists of the visible rows, root included.
        writer.print("<ul>\n");
        writeHtmlRow(writer, root);
        writer.print("</ul>\n");
        return true;
    }

    private void writeHtmlRow(PrintWriter writer, TreeNode row)
    {
        writer.print("<li>");
        writer.print(escape(row.toString()));
        List<TreeNode> children = getVisibleChildren(row);
        // Leaves get no empty nested list.
        if (children.size() > 0)
        {
            writer.print("\n<ul>\n");
            for (TreeNode child : children)
            {
                writeHtmlRow(writer, child);
            }
            writer.print("</ul>\n");
        }
        writer.print("</li>\n");
    }

    @Override
    protected void fillHeaderRow(List<String> header)
    {
        header.add("Level");
        header.add("Name");
        header.add("Value difference");
        header.add("Value base");
        header.add("Count difference");
        header.add("Count base");
    }

    /**
     * The export has to ask for row 0 first, since later rows read the lists built then. Example:
     * root with visible children A and B, and C under B, gives rows root, A, B, C at levels 0, 1,
     * 1, 2.
     */
    @Override
    protected boolean hasMoreRows(int row, List<String> columns)
    {
        // The rows are collected when the export asks for the first one.
        if (row == 0)
        {
            exportRows = new ArrayList<TreeNode>();
            exportLevels = new ArrayList<Integer>();
            collectRows(root, 0, exportRows, exportLevels);
        }
        // A row past the end stops the export.
        if (row >= exportRows.size())
        {
            return false;
        }
        TreeNode node = exportRows.get(row);
        columns.add(String.valueOf(exportLevels.get(row)));
        // Rows of another type fill only level and name, fewer columns than the header.
        if (node instanceof ComparisonRowBase)
        {
            ComparisonRowBase comparisonRow = (ComparisonRowBase)node;
            columns.add(comparisonRow.getDescription());
            columns.add(String.valueOf(comparisonRow.getValueDelta().getDifference()));
            columns.add(String.valueOf(comparisonRow.getValueDelta().getBase()));
            columns.add(String.valueOf(comparisonRow.getCountDelta().getDifference()));
            columns.add(String.valueOf(comparisonRow.getCountDelta().getBase()));
        }
        else
        {
            columns.add(node.toString());
        }
        return true;
    }

    /**
     * Depth first, each parent before its children. The levels list runs parallel to the rows.
     */
    private void collectRows(TreeNode node, int level, List<TreeNode> rows, List<Integer> levels)
    {
        rows.add(node);
        levels.add(level);
        for (TreeNode child : getVisibleChildren(node))
        {
            collectRows(child, level + 1, rows, levels);
        }
    }

    @Override
    protected void writeXmlBody(PrintWriter writer)
    {
        writer.print("<tree>\n");
        writeXmlRow(writer, root);
        writer.print("</tree>\n");
    }

    private void writeXmlRow(PrintWriter writer, TreeNode node)
    {
        writer.print("<node name=\"");
        // Only the name is escaped; the numbers are written as they are.
        if (node instanceof ComparisonRowBase)
        {
            ComparisonRowBase row = (ComparisonRowBase)node;
            writer.print(escape(row.getDescription()));
            writer.print("\" valueDifference=\"" + row.getValueDelta().getDifference());
            writer.print("\" valueBase=\"" + row.getValueDelta().getBase());
            writer.print("\" countDifference=\"" + row.getCountDelta().getDifference());
            writer.print("\" countBase=\"" + row.getCountDelta().getBase());
        }
        else
        {
            writer.print(escape(node.toString()));
        }
        writer.print("\">\n");
        for (TreeNode child : getVisibleChildren(node))
        {
            writeXmlRow(writer, child);
        }
        writer.print("</node>\n");
    }

    /**
     * & is replaced first, so the entities added by the later replacements are not escaped again.
     * For example, a<b & c becomes a&lt;b &amp; c. text must not be null.
     */
    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Descending only into visible children hides the whole subtree of a hidden row. Children that
     * are not comparison rows are always kept.
     */
    List<TreeNode> getVisibleChildren(TreeNode node)
    {
        // The setting is read once per call, so one list never mixes two settings.
        boolean showZeroValues = getComparisonSource().isShowZeroValues();
        List<TreeNode> children = new ArrayList<TreeNode>();
        for (int i = 0; i < node.getChildCount(); i++)
        {
            TreeNode child = node.getChildAt(i);
            if (showZeroValues || !(child instanceof ComparisonRowBase) || ((ComparisonRowBase)child).hasNonZeroRemainder())
            {
                children.add(child);
            }
        }
        return children;
    }

    /**
     * The rows of the merged tree that are shown with the current settings.
     */
    private class VisibleRowsModel implements TreeModel
    {
        // Filled as nodes are asked for; refresh (settings change) puts a new model in place.
        private final Map<Object, List<TreeNode>> visibleChildren = new HashMap<Object, List<TreeNode>>();

        private List<TreeNode> getChildren(Object parent)
        {
            List<TreeNode> children = visibleChildren.get(parent);
            if (children == null)
            {
                children = getVisibleChildren((TreeNode)parent);
                visibleChildren.put(parent, children);
            }
            return children;
        }

        public Object getRoot()
        {
            return root;
        }

        public Object getChild(Object parent, int index)
        {
            return getChildren(parent).get(index);
        }

        public int getChildCount(Object parent)
        {
            return getChildren(parent).size();
        }

        public boolean isLeaf(Object node)
        {
            // A node whose children are all hidden shows as a leaf.
            return getChildCount(node) == 0;
        }

        /**
         * The tree is not edited through this model, so new values are ignored.
         */
        public void valueForPathChanged(TreePath path, Object newValue)
        {
        }

        public int getIndexOfChild(Object parent, Object child)
        {
            // Gives -1 for a child that is hidden.
            return getChildren(parent).indexOf(child);
        }

        /**
         * Listeners are not kept and no events are fired; changes appear only through the new
         * model that refresh sets.
         */
        public void addTreeModelListener(TreeModelListener l)
        {
        }

        public void removeTreeModelListener(TreeModelListener l)
        {
        }
    }
}
