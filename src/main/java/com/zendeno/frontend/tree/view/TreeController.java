/*
 * Base controller for a tree or tree-table view that keeps the current sort column and direction,
 * builds the sort actions and column model, and writes exports. beforeBuild creates one sort
 * action per column when a sort menu title exists, and buildComponents creates the sort helper and
 * the export model. A header click or sortByColumn updates the sort state and lets the subclass
 * reorder rows. refreshView then marks the matching menu item and repaints the header. Exports
 * read headers and rows through the same table model.
 */
package com.zendeno.frontend.tree.view;

import com.ui.platform.TextUtil;
import com.A.A.B.quicksearch.HighlightPainter;
import com.A.A.B.quicksearch.QuickSearchTableCellRenderer;
import com.A.A.B.quicksearch.SearchComponent;
import com.app.ui.swing.treetable.CompositeTreeCellRenderer;
import com.app.ui.swing.treetable.TreeTable2;
import com.zendeno.frontend.table.BarCellRenderer;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.sortedtable.HtmlCellWriter;
import com.zendeno.frontend.sortedtable.TableExportHelper;
import com.zendeno.frontend.tree.actions.DelegatingAction;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTree;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public abstract class TreeController<T extends FrontendView> extends BaseTreePanel<T>
{
    /**
     * Model index of the column the rows are sorted by; matched against each sort action's
     * position.
     */
    private int sortColumn = 1;
    /**
     * False means ascending; refreshView passes the inverse to the selected action.
     */
    private boolean sortDescending = false;
    private TreeMenuBuilder sortHelper;
    private TreeTableModel2 sortKeys;
    private DelegatingAction[] sortActions;

    public TreeController(ComparisonSettings<T> settings)
    {
        this(settings, settings.getProvider());
    }

    public TreeController(ComparisonSettings<T> settings, TreeModelHolder<T> modelHolder)
    {
        super(settings, modelHolder);
    }

    public void refreshTree()
    {
        JTree tree = getTree();
        // Only a tree that is a SearchComponent has a search to redo; for any other tree this does
        // nothing.
        if (tree instanceof SearchComponent)
            ((SearchComponent)tree).refreshSearch();
    }

    public abstract void reorderRows();

    public abstract DefaultTableColumnModel createColumnModel(TreeViewTable table);

    public abstract TreeCellRenderer createTreeCellRenderer();

    protected abstract String getSecondColumnTitle();

    protected abstract String getFirstColumnTitle();

    protected abstract int getSecondColumnWidth();

    protected abstract int getFirstColumnWidth();

    public boolean isTableMode()
    {
        // Defaults to table mode; isTreeOnly, CSV export, HTML headers and header repaints all
        // depend on it.
        return true;
    }

    public CompositeTreeCellRenderer createTableRenderer(TreeTable2 table, TreeCellRenderer realDelegate)
    {
        return new CompositeTreeCellRenderer(table, realDelegate);
    }

    @Override
    public DelegatingAction[] getSortOptions()
    {
        return sortActions;
    }

    public void onModelChanged()
    {
        reload();
    }

    /**
     * Builds the tree again from the current data.
     */
    public void reload()
    {
    }

    /**
     * Called before a node of the tree is expanded.
     */
    public void onNodeExpanding(DefaultMutableTreeNode node)
    {
    }

    /**
     * Whether expanding a node may fetch further levels of the tree.
     */
    protected boolean isExpandEnabled()
    {
        return true;
    }

    public synchronized void sortByColumn(int column)
    {
        // Clicking the current column flips the direction. Example: from column 1 ascending, a
        // click on 1 gives descending, then a click on 0 gives column 0 ascending.
        if (sortColumn == column)
            sortDescending = !sortDescending;
        else
        {
            // reset the sort order when the user changes the sort column
            sortColumn = column;
            sortDescending = false;
        }
        // The subclass reorders rows first, then the menu and header are updated to the new state.
        reorderRows();
        refreshView();
    }

    public int getSortColumn()
    {
        return sortColumn;
    }

    public boolean isSortDescending()
    {
        return sortDescending;
    }

    public void refreshView()
    {
        // sortActions stays null until beforeBuild runs, and stays null for good when there is
        // no sort menu title. In both cases there is nothing to update.
        if (sortActions == null)
            return;

        // Every action is reset before the selected one is set to the current direction.
        for (DelegatingAction action : sortActions)
        {
            action.resetIcon();
        }
        createSortMenuItems(getSortGroup()).setAscending(!sortDescending);
        sortHelper.applySortGroup();

        if (isTableMode())
        {
            // In table mode the tree is cast to TreeTable2; the header repaint shows the new sort
            // state.
            TreeTable2 table = (TreeTable2)getTree();
            if (table != null)
                table.getTable().getTableHeader().repaint();
        }
    }

    @Override
    public DelegatingAction createSortMenuItems(ButtonGroup group)
    {
        // Selects the radio item whose action position equals sortColumn and returns that action.
        // If none matches, the loop runs out and the last item's action is returned, or null for
        // an empty group.
        Enumeration elements = group.getElements();
        DelegatingAction currentSort = null;
        while (elements.hasMoreElements())
        {
            JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem)elements.nextElement();
            currentSort = (DelegatingAction)menuItem.getAction();
            int column = currentSort.getPosition();
            if (column == sortColumn)
            {
                group.setSelected(menuItem.getModel(), true);
                break;
            }
        }
        return currentSort;
    }

    @Override
    protected boolean supportsFormat(ExportTarget.ExportFormat c)
    {
        // && binds before ||, so XML and the base formats are always supported and CSV only in
        // table mode.
        return super.supportsFormat(c) || c instanceof ExportTarget.XmlFormat || isTableMode() && c instanceof ExportTarget.CsvFormat;
    }

    @Override
    protected void fillHeaderRow(List<String> out)
    {
        // Headers and rows both come from sortKeys, which buildComponents creates, so exports need
        // that step done first.
        TableExportHelper.collectHeaders(sortKeys.getTable(), 1, out);
    }

    @Override
    protected boolean hasMoreRows(int row, List<String> out)
    {
        return TableExportHelper.collectRow(row, sortKeys, sortKeys.getTable(), 1, out);
    }

    protected boolean isTreeOnly()
    {
        return !isTableMode();
    }

    @Override
    protected void beforeBuild()
    {
        super.beforeBuild();

        // With a null title sortActions stays null, and both refresh and refreshView skip the sort
        // update.
        if (getSortMenuTitle() != null)
            sortActions = createSortActions();
    }

    public DelegatingAction[] createSortActions() {
        List columns = getColumns();
        DelegatingAction[] actions = new DelegatingAction[columns.size()];
        for (int i = 0; i < actions.length; i++) {
            TableColumn column = (TableColumn) columns.get(i);
            // The label is the capitalized header, e.g. "Sort by Time" for a header "time". The
            // position is the model index, which createSortMenuItems and header clicks compare
            // with sortColumn.
            actions[i] = new DelegatingAction(this, "Sort by " + TextUtil.capitalizeWords(column.getHeaderValue().toString()), column.getModelIndex());
        }
        return actions;
    }

    protected List<TableColumn> getColumns()
    {
        List<TableColumn> out = new ArrayList<TableColumn>();
        // Built with a null table, so buildColumnModel skips the bar renderer; only titles and
        // model indexes are needed here.
        TableColumnModel cm = createColumnModel(null);
        int count = cm.getColumnCount();
        for (int i = 0; i < count; i++)
        {
            out.add(cm.getColumn(i));
        }
        return out;
    }

    @Override
    protected void buildComponents()
    {
        super.buildComponents();
        sortHelper = createSortHelper();
        // Created after super.buildComponents; both the header row and the row export read through
        // it.
        sortKeys = new TreeTableModel2(this);
    }

    @Override
    public void refresh()
    {
        super.refresh();

        // Skipped when no sort actions were made, matching the guard inside refreshView.
        if (sortActions != null)
            refreshView();
    }

    protected TreeMenuBuilder createSortHelper()
    {
        return new TreeMenuBuilder(this);
    }

    public TreeMenuBuilder getSortHelper()
    {
        return sortHelper;
    }

    @Override
    protected void writeXmlBody(PrintWriter out)
    {
        writeXml(out, getTree());
    }

    @Override
    protected HtmlCellWriter createFilter(JTree tree, PrintWriter out)
    {
        // Writes one th per visible column, with width 40 on the first. A null header prints as
        // &nbsp;. The cell writer gets the same count n, so rows match the header. Tree mode
        // writes no header and returns null.
        if (isTableMode())
        {
            TreeTable2 table = (TreeTable2)tree;
            TableColumnModel cm = table.getTable().getColumnModel();
            int n = cm.getColumnCount();
            out.print("<tr>");
            for (int i = 0; i < n; i++)
            {
                out.print("<th");
                if (i == 0)
                    out.print(" width=\"40\"");
                out.print(">");
                Object header = cm.getColumn(i).getHeaderValue();
                out.print(header == null ? "&nbsp;" : header);
                out.print("</th>");
            }
            out.print("</tr>");
            return new HtmlCellWriter(n);
        }
        else
            return null;
    }

    protected DefaultTableColumnModel buildColumnModel(TreeViewTable table)
    {
        DefaultTableColumnModel model = new DefaultTableColumnModel();
        TableColumn column;

        // Column 0 holds the label with search highlighting on, and column 1 holds the value. Both
        // keep a minimum width of 100.
        column = new TableColumn(0);
        column.setHeaderValue(getFirstColumnTitle());
        column.setPreferredWidth(getFirstColumnWidth());
        column.setMinWidth(100);
        QuickSearchTableCellRenderer renderer = createHeaderRenderer();
        renderer.putClientProperty(HighlightPainter.HIGHLIGHT_ENABLED, Boolean.TRUE);
        column.setCellRenderer(renderer);
        model.addColumn(column);

        column = new TableColumn(1);
        column.setHeaderValue(getSecondColumnTitle());
        column.setPreferredWidth(getSecondColumnWidth());
        column.setMinWidth(100);
        // Only a real table supplies the bar renderer, which shows percentages and is told which
        // column it draws.
        if (table != null)
        {
            BarCellRenderer r = table.getSummaryRenderer();
            r.setShowPercent(true);
            column.setCellRenderer(r);
            r.setColumn(column);
        }
        model.addColumn(column);

        return model;
    }

    /**
     * Subclasses may return a different renderer; buildColumnModel turns highlighting on for
     * whatever is returned.
     */
    protected QuickSearchTableCellRenderer createHeaderRenderer()
    {
        return new QuickSearchTableCellRenderer();
    }
}
