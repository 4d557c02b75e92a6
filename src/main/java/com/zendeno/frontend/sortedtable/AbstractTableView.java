/*
 * Builds a Swing view around a sortable, searchable table and exports it as HTML or CSV. The build
 * hooks fill the fields in stages. beforeBuild creates the model and the sort and search actions,
 * configureMenu turns the sort actions into a radio-button menu, and buildComponents creates the
 * table, its scroll pane, the card panel, the optional footer and the popup menu. afterBuild then
 * attaches the mouse and key listeners. Header clicks and sort-menu choices go to the model's
 * toggleSort, which re-sorts the rows and calls back into refreshSortActions. Quick search runs
 * model.findRow and then scrollToRow.
 */
package com.zendeno.frontend.sortedtable;

import com.A.A.B.quicksearch.QuickSearch;
import com.A.A.B.quicksearch.SearchMode;
import com.A.A.B.quicksearch.Searchable;
import com.A.A.B.quicksearch.SearchComponent;
import com.app.ui.widgets.table.SortableTable;
import com.app.ui.menu.MenuBuilder;
import com.ui.platform.Platform;
import com.ui.widgets.LafUtils;
import com.ui.widgets.ShortcutMenu;
import com.jidesoft.swing.JideScrollPane;
import com.zendeno.frontend.views.actions.FindAction;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.showsource.SelectionMenuAction;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.FrontendApplication;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Win is the view type handed to the superclass. Mdl is the concrete table model that createModel
 * returns and that getTableModel and getDataModel both expose.
 */
public abstract class AbstractTableView<Win extends FrontendView, Mdl extends SortableTableModel>
	extends AbstractGraphExporter<Win> implements Searchable, SearchComponent
{
	/**
	 * Key under which the table's scroll pane is registered in the card panel. Subclasses can
	 * register more cards in addCards and switch between them with showCard.
	 */
	public static final String CARD_TABLE = "table";

	private Mdl model;
	private JTable table;
	private JideScrollPane scrollPane;
	private JPanel cardPanel;
	private CardLayout cardLayout;
	/**
	 * CardLayout has no getter for the visible card, so showCard records the name here for
	 * getCurrentCard.
	 */
	private String currentCard;
	/**
	 * Created in buildComponents by createPopupMenu. The row listener shows it on a popup trigger,
	 * and refreshSortActions resets its sort group.
	 */
	private SortMenuSection popupMenu;
	private FindAction headerSortAction;
	private FindAction searchAction;
	private SelectionMenuAction[] sortActions;
	private ButtonGroup sortGroup;
	/**
	 * Quick-search helper created in buildComponents. It supplies the table's key listener and the
	 * match reset and refresh that scrollToRow and updateActions use.
	 */
	private QuickSearch tableActions;
	private JMenu sortMenu;

	/**
	 * Created only when hasFooter returns true, and null otherwise. writeRows and repaintFooter
	 * check hasFooter before using it.
	 */
	private FooterTable footerTable;

	public AbstractTableView(ComparisonSettings<Win> settings)
	{
		super(settings);
	}

	public AbstractTableView(ComparisonSettings<Win> settings, TreeModelHolder<Win> holder)
	{
		super(settings, holder);
	}

	/**
	 * Needs buildComponents to have run, because that is where both tableActions and table are
	 * created.
	 */
	public void installListeners()
	{
		tableActions.showPopup(table);
	}

	public void prepareSearch()
	{
	}

	/**
	 * findRow moves the model's selectedRow to the match, and scrollToRow then brings that row
	 * into view and selects it in the JTable.
	 */
	public boolean search(String actionName, SearchMode mode)
	{
		int row = model.findRow(actionName, mode);
		if(row > -1)
		{
			scrollToRow(row);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Clears only the model's search selection; the JTable selection that scrollToRow set is left
	 * in place.
	 */
	public void endSearch()
	{
		model.clearSelection();
	}

	/**
	 * The rectangle is taken from column 0 with spacing included, so only the vertical scroll
	 * position matters. SortableTableModel.setRows also calls this after a re-sort that kept the
	 * selected row.
	 */
	public void scrollToRow(int row)
	{
		if(row > -1)
		{
			// A negative row means no match, so the quick-search match state is reset instead of
			// scrolling.
			Rectangle rect = table.getCellRect(row, 0, true);
			table.scrollRectToVisible(rect);
			table.getSelectionModel().setSelectionInterval(row, row);
		}
		else
		{
			tableActions.resetMatch();
		}
	}

	/**
	 * The model calls this after setRows when no selected row survived the re-sort.
	 */
	public void updateActions()
	{
		tableActions.refreshMatch();
	}

	/**
	 * Reacts only to events whose message equals the current item's class name. The data is
	 * reloaded only when needsReload returns true, which is false by default, and onItemChanged
	 * always runs after a matching event.
	 */
	@Override
	public synchronized void onEvent(ChartEvent event)
	{
		SettingsBase settings = getCurrentItem();
		if(settings != null && event.getMessage().equals(settings.getClassName()))
		{
			if(needsReload())
				getDataModel().refresh();

			onItemChanged();
		}
	}

	@Override
	public void setEnabled(boolean b)
	{
		// Needs sortMenu from configureMenu and headerSortAction from beforeBuild to exist
		// already.
		super.setEnabled(b);

		sortMenu.setEnabled(b);
		headerSortAction.setEnabled(b);
	}

	@Override
	public void reset()
	{
		super.reset();

		// Clearing the rows fires a deletion event for the visible rows before the headers are
		// renamed.
		model.clearRows();
		updateHeaders();
	}

	@Override
	public void refresh()
	{
		super.refresh();
		updateHeaders();
	}

	@Override
	protected void beforeBuild()
	{
		super.beforeBuild();

		searchAction = new FindAction(this);
		// The model has to exist before configureMenu and buildComponents run, because both read
		// it and the sort actions built from it.
		model = createModel();
		// The table field is still null at this point, since buildComponents runs afterwards.
		sortActions = model.createSortActions(table);
		headerSortAction = new FindAction(this);
	}

	public FindAction getSearchAction()
	{
		return searchAction;
	}

	/**
	 * The window's action that reloads the data of the views.
	 */
	public Action getRefreshAction()
	{
		// getModel is inherited from the superclass and is a different object from the table model
		// returned by getTableModel.
		return getModel().getRefreshAction();
	}

	public FindAction getHeaderSortAction()
	{
		return headerSortAction;
	}

	public SelectionMenuAction[] getSortActions()
	{
		return sortActions;
	}

	/**
	 * col is a model column index. toggleSort re-sorts and refreshes the sort actions, and the
	 * header is repainted so its renderer shows the new sort state.
	 */
	public void sortByColumn(int col)
	{
		model.toggleSort(col);
		table.getTableHeader().repaint();
	}

	/**
	 * Clears every action's icon, then marks only the action for the current sort column with the
	 * model's direction. This needs sortGroup from configureMenu and popupMenu from
	 * buildComponents.
	 */
	public void refreshSortActions()
	{
		for(SelectionMenuAction action : sortActions)
		{
			action.resetIcon();
		}
		SelectionMenuAction currentSort = selectCurrentSort(sortGroup);
		currentSort.setAscending(!model.isSortDescending());
		popupMenu.resetSortGroup();
	}

	/**
	 * Select the current sort action in the given action group.
	 */
	public SelectionMenuAction selectCurrentSort(ButtonGroup sortGroup)
	{
		// Walks the group's radio items in order. Each item wraps a SelectionMenuAction, as built
		// in configureMenu. For example, with sortColumn 2 and actions at positions 0, 1 and 2,
		// the third item is selected and its action returned. If no position matches, the last
		// action examined is returned and no selection changes. An empty group returns null.
		int sortColumn = model.getSortColumn();
		SelectionMenuAction selected = null;

		for(Enumeration<AbstractButton> enumeration = sortGroup.getElements(); enumeration.hasMoreElements();)
		{
			JRadioButtonMenuItem item = (JRadioButtonMenuItem) enumeration.nextElement();
			selected = (SelectionMenuAction) item.getAction();

			if(selected.getPosition() == sortColumn)
			{
				sortGroup.setSelected(item.getModel(), true);
				break;
			}
		}

		return selected;
	}

	protected QuickSearch getTableActions()
	{
		return tableActions;
	}

	/**
	 * When true, afterBuild adds the quick-search key listener to the table.
	 */
	protected boolean usesKeyActions()
	{
		return true;
	}

	/**
	 * Consulted only by onEvent, to decide whether the data model is refreshed before
	 * onItemChanged.
	 */
	protected boolean needsReload()
	{
		return false;
	}

	/**
	 * Runs later on the event dispatch thread. setRows with null re-sorts and re-filters the rows
	 * already held and tries to keep the selected row.
	 */
	public void refreshLater()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				updateHeaders();

				// re-sort and re-filter the current rows
				getDataModel().setRows(null);
			}
		});
	}

	/**
	 * Update column headers after a column name has changed.
	 */
	public void updateHeaders()
	{
		updateColumnHeaders(table, model);
	}

	/**
	 * Names are looked up by model index, so columns the user has reordered still get their own
	 * names. For example, view column 0 showing model column 3 gets getColumnName(3).
	 */
	protected void updateColumnHeaders(JTable table, SortableTableModel model)
	{
		for(Enumeration<TableColumn> e = table.getColumnModel().getColumns(); e.hasMoreElements();)
		{
			TableColumn column = e.nextElement();
			column.setHeaderValue(model.getColumnName(column.getModelIndex()));
		}

		table.getTableHeader().repaint();
	}

	/**
	 * The selected row objects are captured before fireTableDataChanged, because a full
	 * data-change event clears the JTable's selection. Afterwards each row is found again by
	 * equality. Rows that are no longer visible are skipped. If none is restored,
	 * onEmptySelection(false) is called instead of scrolling back.
	 */
	protected void keepSelection()
	{
		Rectangle rect = getScrollPane().getViewport().getViewRect();
		JTable table = getTable();
		int[] selection = table.getSelectedRows();
		Object[] rows = new Object[selection.length];

		for(int i = 0; i < selection.length; i++)
		{
			rows[i] = model.getRow(selection[i]);
		}

		model.fireTableDataChanged();
		ListSelectionModel selectionModel = table.getSelectionModel();
		selectionModel.clearSelection();
		boolean valid = false;

		for(Object row : rows)
		{
			int i = model.indexOf(row);
			if(i > -1)
			{
				selectionModel.addSelectionInterval(i, i);
				valid = true;
			}
		}

		if(valid)
			getScrollPane().scrollRectToVisible(rect);
		else
			onEmptySelection(false);
	}

	/**
	 * Hook that keepSelection calls with false when none of the previously selected rows could be
	 * restored.
	 */
	protected void onEmptySelection(boolean flag)
	{
	}

	@Override
	protected boolean supportsFormat(ExportTarget.ExportFormat format)
	{
		// Adds CSV on top of whatever formats the superclass accepts.
		return super.supportsFormat(format) || format instanceof ExportTarget.CsvFormat;
	}

	public abstract SettingsBase getCurrentItem();

	protected abstract String getSortLabel();

	protected abstract void onItemChanged();

	@Override
	protected void addInfoRows(List<ToolItem> itemList)
	{
		super.addInfoRows(itemList);
		// The label shows the model's name for the current sort column.
		itemList.add(new ToolItem("Sorted by", model.getColumnName(model.getSortColumn())));
	}

	@Override
	protected boolean hasMoreRows(int row, List<String> strings)
	{
		// Cell collection starts at column offset 0 and is done by TableExportHelper, whose result
		// is returned unchanged.
		return TableExportHelper.collectRow(row, getTableModel(), table, 0, strings);
	}

	@Override
	protected void fillHeaderRow(List<String> strings)
	{
		TableExportHelper.collectHeaders(table, 0, strings);
	}

	protected Mdl getTableModel()
	{
		return model;
	}

	protected JTable getTable()
	{
		return table;
	}

	protected JScrollPane getScrollPane()
	{
		return scrollPane;
	}

	protected JPanel getCardPanel()
	{
		return cardPanel;
	}

	/**
	 * currentCard is updated together with the layout so that getCurrentCard stays in step.
	 */
	protected void showCard(String card)
	{
		cardLayout.show(cardPanel, card);
		currentCard = card;
	}

	protected String getCurrentCard()
	{
		return currentCard;
	}

	protected Mdl getDataModel()
	{
		return model;
	}

	protected abstract Mdl createModel();

	@Override
	protected void configureMenu(MenuBuilder menu)
	{
		// All radio items share one ButtonGroup, so at most one sort entry is checked. The items
		// are added in this order: sort submenu, header sort action, separator, search action.
		super.configureMenu(menu);
		// The menu is built from sortActions, so beforeBuild must have run before this.
		sortMenu = new ShortcutMenu("Sort " + getSortLabel());
		sortMenu.setIcon(FrontendApplication.SORT_ICON);
		sortGroup = new ButtonGroup();
		for(SelectionMenuAction action : sortActions)
		{
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
			sortMenu.add(item);
			sortGroup.add(item);
		}

		menu.addItemLast(sortMenu, MenuBuilder.PRIORITY_HIGH);
		menu.createItemLast(headerSortAction, MenuBuilder.PRIORITY_HIGH);
		menu.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
		menu.createItemLast(getSearchAction(), MenuBuilder.PRIORITY_HIGH);
	}

	@Override
	protected void buildComponents()
	{
		super.buildComponents();

		tableActions = new QuickSearch(this);

		// The cast is valid because table was just created as a SortableTable. Which of its
		// settings is applied depends on Platform.isModern.
		table = new SortableTable();
		if(Platform.isModern())
		{
			((SortableTable) table).setSortAscending(false);
		}
		else
		{
			((SortableTable) table).setSortLevel(1);
		}
		table.setModel(model);
		// Replaces the column model after setModel, so the columns come from the model's
		// createColumn with its widths and renderers rather than from defaults.
		model.configureColumns(table);
		if(usesMultiSelect())
		{
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		else
		{
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		table.getTableHeader().setDefaultRenderer(new ColumnSortHeaderRenderer(table));

		scrollPane = new JideScrollPane(table);
		scrollPane.setBorder(null);
		LafUtils.setWhiteViewport(scrollPane);

		// The table card is registered and marked current here. layoutComponents later places
		// cardPanel into the content panel after addCards has run.
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		cardPanel.add(scrollPane, CARD_TABLE);
		currentCard = CARD_TABLE;

		// The footer is attached as the column footer of the JideScrollPane, so it stays aligned
		// with the table's columns.
		if(hasFooter())
		{
			footerTable = new FooterTable(this, table);
			scrollPane.setColumnFooterView(footerTable.createFooterPanel());
		}

		popupMenu = createPopupMenu();

		// Syncs the sort menu with the model's initial sort column. configureMenu must already
		// have created sortGroup.
		refreshSortActions();
	}

	@Override
	protected void layoutComponents()
	{
		super.layoutComponents();
		addCards();
		final JPanel panel = getContentPanel();
		panel.setLayout(new BorderLayout());
		panel.add(cardPanel, BorderLayout.CENTER);
	}

	protected boolean hasFooter()
	{
		return false;
	}

	/**
	 * Hook for subclasses that add more cards to the card panel.
	 */
	protected void addCards()
	{
	}

	@Override
	protected void afterBuild()
	{
		super.afterBuild();
		installMouseListeners(table, scrollPane);
	}

	/**
	 * Returning true consumes the click, so the row listener skips popup handling for it.
	 */
	public boolean onTableClick(JTable table, MouseEvent e)
	{
		return false;
	}

	protected void installMouseListeners(final JTable table, JScrollPane scrollPane)
	{
		table.getTableHeader().addMouseListener(createHeaderListener(table));

		MouseListener rowListener = createRowListener(table);
		table.addMouseListener(rowListener);
		// The listener is also added to the viewport, so a popup can be opened in the empty area
		// below the last row, which the table does not cover.
		scrollPane.getViewport().addMouseListener(rowListener);

		if(usesKeyActions())
		{
			table.addKeyListener(tableActions.getKeyListener());
		}
	}

	protected MouseListener createHeaderListener(final JTable table)
	{
		return new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// columnAtPoint returns a view index, or -1 outside all columns. It is converted
				// to a model index because sorting works on model columns. For example, if model
				// column 2 was dragged to view position 0, a click there sorts by column 2.
				int col = table.getTableHeader().columnAtPoint(e.getPoint());
				if(col > -1)
					sortByColumn(table.convertColumnIndexToModel(col));
			}
		};
	}

	protected MouseListener createRowListener(final JTable table)
	{
		return new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				handlePopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				handlePopup(e);
			}

			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(onTableClick(table, e))
					return;

				handlePopup(e);
			}

			private void handlePopup(MouseEvent e)
			{
				if(!e.isPopupTrigger())
					return;

				int xPos = e.getX(), yPos = e.getY();

				if(table.isShowing() && !isPopupSuppressed())
				{
					int row = table.rowAtPoint(new Point(xPos, yPos));
					// When isSelectOnPopup is true, right-clicking an unselected row replaces the
					// selection with that row. Right-clicking an already selected row keeps a
					// multi-row selection, and a click below all rows (row -1) leaves the
					// selection unchanged.
					if(row > -1 && isSelectOnPopup() && !table.isRowSelected(row))
					{
						table.clearSelection();
						table.getSelectionModel().setSelectionInterval(row, row);
					}

					popupMenu.show(table, xPos, yPos);
				}
			}
		};
	}

	protected boolean isPopupSuppressed()
	{
		return false;
	}

	protected boolean usesMultiSelect()
	{
		return false;
	}

	protected SortMenuSection createPopupMenu()
	{
		return new SortMenu(this);
	}

	protected SortMenuSection getSortMenu()
	{
		return popupMenu;
	}

	protected boolean isSelectOnPopup()
	{
		return false;
	}

	/**
	 * Writes one HTML table: a style block, the header row, the body rows, then the closing tag.
	 * It always reports success.
	 */
	@Override
	protected synchronized boolean writeBody(PrintWriter pw, File targetDir)
	{
		pw.print("<style>th {border-color: #BBBBBB;}\ntd {border-color: #BBBBBB;whitespace:nowrap;}</style>");
		pw.print(
			"<table class=\"monitor\" border=\"1\" cellpadding=\"3\" style=\"border-collapse:collapse;border-color:#BBBBBB;\">\n");

		writeHeader(pw);
		writeRows(pw, targetDir);

		pw.print("</table>\n");
		return true;
	}

	/**
	 * Columns follow the view order, and each name comes from the model by its model index.
	 */
	private void writeHeader(PrintWriter pw)
	{
		TableColumnModel cm = table.getColumnModel();
		int columnCount = cm.getColumnCount();

		pw.print("<tr>");

		for(int col = 0; col < columnCount; col++)
		{
			pw.print("<th>");

			TableColumn column = cm.getColumn(col);
			int modelIndex = column.getModelIndex();
			pw.print(model.getColumnName(modelIndex));
			pw.print("</th>");
		}

		pw.print("</tr>\n");
	}

	/**
	 * Footer rows, when present, are appended to the same HTML table with bold cells.
	 */
	protected void writeRows(PrintWriter pw, File targetDir)
	{
		writeTable(table, pw, targetDir, false);

		if(hasFooter())
		{
			writeTable(footerTable, pw, targetDir, true);
		}
	}

	/**
	 * Each cell is rendered through the table's own renderer, and the resulting component is
	 * turned into HTML. Only JLabel and JPanel components carry content; anything else becomes an
	 * empty cell. A new HtmlCellWriter is used per call, so bold and colspan settings do not carry
	 * over between tables. Rows are read in model order, which for SortableTableModel is its
	 * sorted, filtered visible rows.
	 */
	protected void writeTable(JTable table, PrintWriter pw, File targetDir, boolean boldCells)
	{
		TableColumnModel cm = table.getColumnModel();
		TableModel model = table.getModel();

		int columnCount = cm.getColumnCount();
		int rowCount = model.getRowCount();

		HtmlCellWriter cellWriter = new HtmlCellWriter(columnCount);
		if(boldCells)
			cellWriter.setBold(true);

		for(int row = 0; row < rowCount; row++)
		{
			pw.print("<tr>");

			for(int col = 0; col < columnCount; col++)
			{
				int modelColumn = cm.getColumn(col).getModelIndex();
				TableCellRenderer renderer = table.getCellRenderer(row, col);
				JComponent c = (JComponent) renderer.getTableCellRendererComponent(table, model.getValueAt(row,
					modelColumn), false, false, row, modelColumn);

				if(c instanceof JLabel)
				{
					cellWriter.writeLabel((JLabel) c, pw, targetDir);
				}
				else if(c instanceof JPanel)
				{
					cellWriter.writePanel((JPanel) c, pw, targetDir);
				}
				else
				{
					pw.print("<td>&nbsp;</td>");
				}
			}

			pw.print("</tr>\n");
		}
	}

	/**
	 * Recreate all columns.
	 */
	public void resetColumns()
	{
		// Builds a fresh column model, so widths and column order the user has changed are lost.
		model.configureColumns(table);
	}

	/**
	 * If this table contains a footer, repaint it.
	 */
	protected void repaintFooter()
	{
		// SortableTableModel calls this from refresh and clearRows.
		if(hasFooter())
			footerTable.repaint();
	}
}
