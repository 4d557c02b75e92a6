/*
 * Tree table that shows call-tracer rows and drives navigation and actions over them. The
 * constructor needs the TreeView stored first, because building the actions reads its model. It
 * then creates the actions, installs a TraceTableModel with fixed-width time and percent columns,
 * and adds listeners. setState loads a TracerSelection's rows and selected row. After that, each
 * selection change re-enables the actions through updateActionStates and asks the view to refresh
 * its callers. Next/previous navigation walks the row tree to the neighbouring leaf row.
 * getRelativeTimeAt gives renderers the base time a row is measured from, chosen by the session's
 * time display mode.
 */
package com.zendeno.frontend.cpu.tracer;

import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.RootExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeExpandablePanel;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.grid.TreeTableCellRenderer;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.frontend.showsource.ShowBytecodeAction;
import com.zendeno.frontend.showsource.ShowSourceAction;
import com.zendeno.frontend.sortedtable.TableSource;
import com.zendeno.frontend.cpu.tracer.rows.ClassNode;
import com.zendeno.frontend.cpu.tracer.rows.RowNode;
import com.zendeno.frontend.cpu.tracer.rows.TreeNode2;
import com.zendeno.frontend.tree.action.CollapseAction;
import com.zendeno.frontend.tree.action.CollapseAllAction;
import com.zendeno.frontend.tree.action.ExpandAction;
import com.zendeno.frontend.tree.action.NextMethodAction;
import com.zendeno.frontend.tree.action.PreviousMethodAction;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.choices.RelativeMode;
import com.app.ui.table.TreeIndentPanel;
import com.A.A.B.quicksearch.SearchableTreeTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TreeTable2 extends SearchableTreeTable implements TableSource
{

	private static final Dimension EMPTY_SPACING = new Dimension(0, 0);

	private TreeView frontend;
	private ExpandAction expandAction;
	private CollapseAction collapseAction;
	private CollapseAllAction refreshAction;
	private NextMethodAction nextAction;
	private PreviousMethodAction previousAction;

	private ShowSourceAction detailsAction;
	private ShowBytecodeAction sourceAction;

	private TraceTableModel tableModel;
	/**
	 * Taken from the TracerSelection index in setState and only handed out through getTotalCount.
	 */
	private int totalCount;

	private MethodTableCellRenderer nameRenderer;
	private TraceCountCellRenderer timeColumnRenderer;
	private TracerTimeCellRenderer percentColumnRenderer;
	/**
	 * Holds only the name column (model index 0), so quick search matches method names and nothing
	 * else.
	 */
	private SearchColumn[] fixedColumns;

	public TreeTable2(TreeView frontend)
	{
		this.frontend = frontend;
		
		// The actions must exist before the listeners are installed, because the listeners call
		// updateActionStates, which enables or disables every action.
		createActions();
		configureTable();
		installListeners2();
	}

	public String getTitle()
	{
		Row row = getRowAt(getSelectedRow());
		if (row instanceof RowNode)
		{
				// A method row is titled by the class that owns its method; class rows use their
				// own class name, and any other row gives null.
				return findMethodFor((RowNode) row).getOwningClass().getClassName();
		} else if (row instanceof ClassNode)
		{
			return ((ClassNode) row).getClassInfo().getClassName();
		} else
		{
			return null;
		}
	}

	public String getKey()
	{
		Row row = getRowAt(getSelectedRow());
		if (row instanceof RowNode)
		{
			return findMethodFor((RowNode) row).getMethodName();
		} else
		{
			return null;
		}
	}

	public String getMethodSignature()
	{
		Row row = getRowAt(getSelectedRow());
		if (row instanceof RowNode)
		{
			return findMethodFor((RowNode) row).getMethodSignature();
		} else
		{
			return null;
		}
	}

	private MethodInfo2 findMethodFor(RowNode row)
	{
		// Resolves the row's method id through the main panel's entry map.
		return frontend.getModel().getMainPanel().getEntryMap().get(row.getMethodId());
	}

	public ProfilingSession getSource()
	{
		return frontend.getModel().getSession();
	}

	@Override
	protected SearchColumn[] getSearchColumns()
	{
		return fixedColumns;
	}

	@Override
	protected boolean isBackgroundSearch()
	{
		return true;
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	public TreeView getFrontend()
	{
		return frontend;
	}

	public ExpandAction getExpandAction()
	{
		return expandAction;
	}

	public CollapseAction getCollapseAction()
	{
		return collapseAction;
	}

	public CollapseAllAction getRefreshAction()
	{
		return refreshAction;
	}

	public NextMethodAction getNextAction()
	{
		return nextAction;
	}

	public PreviousMethodAction getPreviousAction()
	{
		return previousAction;
	}

	public ShowSourceAction getDetailsAction()
	{
		return detailsAction;
	}

	public ShowBytecodeAction getSourceAction()
	{
		return sourceAction;
	}

	public void setState(TracerSelection state)
	{
		// Any running quick search is ended before its rows are replaced.
		endSearch();
		tableModel.setOriginalRows(state.getRows());
		// The selection is applied after the new rows are set, so the index refers to the new row
		// set.
		setSelectedRow(state.getRow());
		totalCount = state.getIndex();
		// Runs last so the action states reflect the new rows and selection.
		updateActionStates();
	}

	private void createActions()
	{
		expandAction = new ExpandAction(this);
		collapseAction = new CollapseAction(this);
		refreshAction = new CollapseAllAction(this);
		nextAction = new NextMethodAction(this);
		previousAction = new PreviousMethodAction(this);
		SessionWindow context = frontend.getModel();
		detailsAction = new ShowSourceAction(context, this);
		sourceAction = new ShowBytecodeAction(context, this);
	}

	private void configureTable()
	{
		setShowGrid(false);
		// A zero preferred size hides the column header.
		getTableHeader().setPreferredSize(new Dimension(0, 0));
		setIntercellSpacing(EMPTY_SPACING);

		tableModel = new TraceTableModel();
		setModel(tableModel);

		timeColumnRenderer = new TraceCountCellRenderer();
		percentColumnRenderer = new TracerTimeCellRenderer(this);
		nameRenderer = new MethodTableCellRenderer(this);

		fixedColumns = new SearchColumn[]{new SearchColumn(nameRenderer, 0)};

		TableColumnModel columnModel = getColumnModel();

		columnModel.getColumn(TraceTableModel.NAME_COLUMN).setCellRenderer(nameRenderer);

		TableColumn time = columnModel.getColumn(TraceTableModel.TIME_COLUMN);
		time.setCellRenderer(timeColumnRenderer);
		// Time and percent columns get min, max and width equal to their renderer's prototype
		// width, so only the name column takes up resizing.
		setFixedColumnWidth(time, timeColumnRenderer.getPrototypeWidth());

		TableColumn percent = columnModel.getColumn(TraceTableModel.PERCENT_COLUMN);
		percent.setCellRenderer(percentColumnRenderer);
		setFixedColumnWidth(percent, percentColumnRenderer.getPrototypeWidth());

		setRowHeight(nameRenderer.getPrototypeHeight());
	}

	private void setFixedColumnWidth(TableColumn column, int width)
	{
		column.setWidth(width);
		column.setMaxWidth(width);
		column.setMinWidth(width);
	}

	private void installListeners2()
	{
		getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent event)
			{
				updateActionStates();
			}
		});

		// always restore cell selection to the name column
		getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Any column selection other than column 0 is reset to the name column.
				if (getSelectedColumn() != 0)
				{
					getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
				}
			}
		});

		// Alt+Down / Alt+Up jump to the next / previous method row
		addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// The modifiers must equal ALT_MASK exactly, so Alt+Shift+Down is not handled
				// here. Consuming the event stops the table's own Down handling.
				if (e.getKeyCode() == KeyEvent.VK_DOWN && e.getModifiers() == KeyEvent.ALT_MASK)
				{
					moveSelection(SearchableTreeTable.Direction.NEXT);
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_UP && e.getModifiers() == KeyEvent.ALT_MASK)
				{
					moveSelection(SearchableTreeTable.Direction.PREVIOUS);
					e.consume();
				}
			}
		});
	}

	public void clearRows()
	{
		tableModel.setOriginalRows(null);
	}

	public TraceTableModel getTraceTableModel()
	{
		return tableModel;
	}

	public int getHeaderRowCount()
	{
		return 1;
	}

	public void updateActionStates()
	{
		boolean splitPaneEnabled = frontend.isSplitPaneEnabled();
		// getSelectedRow returns -1 when nothing is selected.
		boolean rowSelected = getSelectedRow() > -1;

		expandAction.setEnabled(splitPaneEnabled && rowSelected);
		collapseAction.setEnabled(splitPaneEnabled && rowSelected);
		refreshAction.setEnabled(splitPaneEnabled);
		// Next needs no selection, because findTargetRow starts from row 0 when nothing is
		// selected. Previous does require a selected row.
		nextAction.setEnabled(splitPaneEnabled && canMoveSelection(SearchableTreeTable.Direction.NEXT));
		previousAction.setEnabled(splitPaneEnabled && rowSelected && canMoveSelection(SearchableTreeTable.Direction.PREVIOUS));

		Row row = getRowAt(getSelectedRow());
		boolean methodSelected = row instanceof RowNode || row instanceof ClassNode;
		detailsAction.setEnabled(splitPaneEnabled && methodSelected);
		sourceAction.setEnabled(splitPaneEnabled && methodSelected);

		// Runs on every state update, including each selection change.
		frontend.refreshCallers();
	}

	/** Collapses every row (from the bottom up, so the indices above stay valid). */
	public void collapseAll()
	{
		for (int i = getRowCount() - 1; i >= 0; i--)
		{
			Row row = getRowAt(i);
			if (row instanceof ExpandableRow && ((ExpandableRow) row).isExpanded())
			{
				expandRow(i, false);
			}
		}
		updateActionStates();
	}

	/** Selects the next method trace (the "next method" action). */
	public void nextMethod()
	{
		selectNext();
	}

	/** Selects the previous method trace. */
	public void previousMethod()
	{
		selectPrevious();
	}

	/** The call tracer view this table belongs to. */
	public TreeView getTreeView()
	{
		return frontend;
	}

	public void refreshRows()
	{
		tableModel.fireTableDataChanged();
	}

	public void selectNext()
	{
		moveSelection(SearchableTreeTable.Direction.NEXT);
	}

	public void selectPrevious()
	{
		moveSelection(SearchableTreeTable.Direction.PREVIOUS);
	}

	private void moveSelection(SearchableTreeTable.Direction d)
	{
		// When no target row exists, the current selection is left unchanged.
		RowNode nextRow = findTargetRow(d);

		if (nextRow != null)
		{
			setSelectedRow(nextRow);
		}
	}

	private boolean canMoveSelection(SearchableTreeTable.Direction d)
	{
		return findTargetRow(d) != null;
	}

	private RowNode findTargetRow(SearchableTreeTable.Direction d)
	{
		int rowIndex = getSelectedRow();
		// With no selection, the search starts from row 0; an empty table has no target.
		if (rowIndex < 0)
		{
			if (getRowCount() > 0)
			{
				rowIndex = 0;
			} else
			{
				// empty table
				return null;
			}
		}

		return findRelativeRow(getRowAt(rowIndex), d);
	}

	public RowNode findNextRow(Row row)
	{
		return findRelativeRow(row, SearchableTreeTable.Direction.NEXT);
	}

	private RowNode findRelativeRow(Row row, SearchableTreeTable.Direction d)
	{
		// climb until a sibling exists in the given direction, then descend to its first or last leaf
		if (d == SearchableTreeTable.Direction.PREVIOUS || (row instanceof RowNode))
		{
			while (!(row instanceof RootExpandableRow) && findSiblingRow(row, d) == null)
			{
				row = (Row) row.getParent();
			}

			if (row instanceof RootExpandableRow)
			{
				return null;
			}

			row = findSiblingRow(row, d);
		}

		// The descent takes the first child for NEXT and the last child for PREVIOUS until a
		// non-expandable row is reached.
		while (row instanceof ExpandableRow)
		{
			ExpandableRow parent = (ExpandableRow) row;
			if (parent.getChildrenCount() == 0)
			{
				// An expandable row with no children logs an error and ends navigation with no
				// target.
				System.err.println("ERROR: expandable row has no children");
				return null;
			}
			row = findChildRow(parent, d);
		}

		return (RowNode) row;
	}

	private Row findSiblingRow(Row row, SearchableTreeTable.Direction d)
	{
		switch (d)
		{
			case NEXT: return (Row) row.getNextSibling();
			case PREVIOUS: return (Row) row.getPreviousSibling();
			// Any Direction other than NEXT or PREVIOUS throws.
			default: throw new RuntimeException(d.toString());
		}
	}

	private Row findChildRow(ExpandableRow row, SearchableTreeTable.Direction d)
	{
		switch (d)
		{
			case NEXT: return (Row) row.getChildAt(0);
			case PREVIOUS: return (Row) row.getChildAt(row.getChildrenCount() - 1);
			default: throw new RuntimeException(d.toString());
		}
	}

	protected TableCellRenderer createCellRenderer()
	{
		return new TreeTableCellRenderer()
		{
			protected TreeExpandablePanel createTreeExpandablePanel(TreeTable treeTable)
			{
				return new TreeIndentPanel(TreeTable2.this);
			}

			// ignore the focus state
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column)
			{
				// hasFocus is always passed as false, so the focused cell is painted like any
				// other cell.
				return super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			}
		};
	}

	/**
	 * Returns the base time for the row's displayed time. The session's RelativeMode picks the
	 * trace start time, the previous row's time, or the nearest earlier row of the same class. An
	 * unknown mode throws.
	 */
	public long getRelativeTimeAt(int rowIndex)
	{
		Row row = getRowAt(rowIndex);

		RelativeMode relativeMode = frontend.getSession().getTimeDisplay();

		switch (relativeMode)
		{
			case RELATIVE_TO_FIRST_TRACE:
				return frontend.getStartTime();
			case RELATIVE_TO_PREVIOUS_NODE:
				return getRelativeTime(previousRow(row));

			case RELATIVE_TO_PREVIOUS_NODE_SAME_TYPE:
				return getRelativeTime(findPreviousSameTypeRow(row));

			default:
				throw new RuntimeException(relativeMode.toString());
		}
	}

	/**
	 * Climbs one level per pass until a row has a previous sibling, returning null at the root. It
	 * then descends through last children until the row class matches. Example: R is the first
	 * child of group G2, and G2's previous sibling is G1 with last child S. The first pass gives
	 * G1; its class differs from R's, so lastChild(G1) gives S, which matches and is returned.
	 */
	private Row findPreviousSameTypeRow(Row row)
	{
		// find nearest previous sibling, on the current level or above
		Row parent = row;
		Row nextRow;
		do
		{
			if (parent instanceof RootExpandableRow)
			{
				return null;
			}
			nextRow = (Row) parent.getPreviousSibling();
			parent = (Row) parent.getParent();
		}
		while (nextRow == null);

		// explore last children
		while (nextRow != null && row.getClass() != nextRow.getClass())
		{
			if (nextRow instanceof ExpandableRow)
			{
				nextRow = lastChild((ExpandableRow) nextRow);
			} else
			{
				// A leaf of another class ends the search with null, and getRelativeTime then
				// falls back to the trace start time.
				System.err.println("ERROR: class mismatch, last available row type is "
						+ nextRow.getClass() + ", looking for " + row.getClass());
				return null;
			}
		}

		return nextRow;
	}

	private long getRelativeTime(Row row)
	{
		// A missing row, meaning no earlier or matching row, measures from the trace start time.
		// Method rows use their own time, and other rows are treated as TreeNode2 and use their
		// key.
		if (row == null)
		{
			return frontend.getStartTime();
		} else if (row instanceof RowNode)
		{
			return ((RowNode) row).getTime();
		} else
		{
			return ((TreeNode2) row).getKey();
		}
	}
	


}
