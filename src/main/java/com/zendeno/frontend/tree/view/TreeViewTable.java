/*
 * Tree table that hands its column model, renderers and sorting back to its TreeController. It
 * keeps a bar renderer in step with the time range of the TimedTreeModel it shows. The bar
 * renderer is created when columns are set up and updated on each later model change. Header
 * clicks turn into sortByColumn calls with model indexes, and applySummaryFilter passes a choice
 * marker to whichever bar renderer draws the value column.
 */
package com.zendeno.frontend.tree.view;

import com.toolkit.ui.widgets.quicksearch.QuickSearchTreeTable;
import com.app.ui.swing.treetable.CompositeTreeCellRenderer;
import com.app.ui.swing.treetable.TreeTable2;
import com.zendeno.frontend.choices.ChoiceMarker;
import com.zendeno.frontend.table.BarCellRenderer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

public class TreeViewTable extends QuickSearchTreeTable
{
    private TreeController view;
    private BarCellRenderer summaryRenderer;

    /**
     * Evaluated once at class load: the default JTable row height less 5, passed to the bar
     * renderer.
     */
    private static final int ROW_HEIGHT = new JTable().getRowHeight() - 5;

    public TreeViewTable(TreeController view, TreeModel model)
    {
        super(model, false);
        this.view = view;
        initComponents();
    }

    public BarCellRenderer getSummaryRenderer()
    {
        return summaryRenderer;
    }

    @Override
    public void setModel(TreeModel model) {
        // Skipped while no bar renderer exists yet; once it does, the model must be a
        // TimedTreeModel. Example: start 1000 and span 10 give a percent base of 100, and end and
        // duration are divided by span the same way. Math.max keeps the base at least 1 when start
        // is smaller than span.
        if (summaryRenderer != null)
        {
            TimedTreeModel model2 = (TimedTreeModel)model;
            int span = model2.getColumnSpan();
            summaryRenderer.setPercentBase(Math.max(1, model2.getStartTime() / span));
            summaryRenderer.setValues(model2.getEndTime() / span, model2.getDuration() / span);
        }
        super.setModel(model);
    }

    public TreeController getView()
    {
        return view;
    }

    @Override
    protected void initColumns()
    {
        TimedTreeModel model = (TimedTreeModel)getModel();
        // Made before the superclass sets up columns; buildColumnModel reads it through
        // getSummaryRenderer when handed this table.
        summaryRenderer = new BarCellRenderer(null, ROW_HEIGHT, model.getTimeUnit());
        super.initColumns();

        setLargeModel(true);
    }

    @Override
    protected void initTable()
    {
        super.initTable();
        getTable().getTableHeader().setDefaultRenderer(new MaxDepthNode(this));
    }

    @Override
    protected void initListeners()
    {
        super.initListeners();

        final JTableHeader header = getTable().getTableHeader();
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // columnAtPoint gives -1 outside any column. The view index is turned into a model
                // index because columns can be moved, and sort positions are model indexes.
                int column = header.columnAtPoint(event.getPoint());
                if (column > -1)
                {
                    column = getTable().convertColumnIndexToModel(column);
                    if (column > -1)
                        view.sortByColumn(column);
                }
            }
        });
    }

    @Override
    protected TableColumnModel createColumnModel()
    {
        return view.createColumnModel(this);
    }

    @Override
    protected TreeCellRenderer createTreeCellRenderer()
    {
        return view.createTreeCellRenderer();
    }

    @Override
    protected CompositeTreeCellRenderer createRenderer(TreeTable2 table, TreeCellRenderer realDelegate)
    {
        return view.createTableRenderer(table, realDelegate);
    }

    public void applySummaryFilter(ChoiceMarker marker)
    {
        BarCellRenderer r = null;
        // A WarningTreeCellRenderer supplies its own second-column renderer; otherwise the loop
        // stops at the first BarCellRenderer found.
        if (getRenderer() instanceof WarningTreeCellRenderer)
        {
            r = ((WarningTreeCellRenderer)getRenderer()).getSecondColumnRenderer();
        }
        else
        {
            // Otherwise the bar renderer of the value column (the first column after the tree).
            for (int i = 0; i < getTable().getColumnModel().getColumnCount() && r == null; i++)
            {
                Object renderer = getTable().getColumnModel().getColumn(i).getCellRenderer();
                if (renderer instanceof BarCellRenderer)
                {
                    r = (BarCellRenderer) renderer;
                }
            }
        }
        // With no bar renderer found, the marker is ignored.
        if (r != null)
        {
            r.setDisplay(marker);
            r.updateLabel();
        }
    }
}
