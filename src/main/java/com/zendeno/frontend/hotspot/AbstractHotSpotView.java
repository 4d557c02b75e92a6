/*
 * Hosts a hot spot comparison table in a Swing view and wires the show-source and show-bytecode
 * actions into the toolbar menu, popup menu, double-click and row selection. Settings events
 * reload the table model's settings and schedule a refresh, but only when the view has a current
 * settings item of the event's class. A filter panel under the table shows the comparison window's
 * filters after each refresh and restores them from saved export formats. The view also acts as a
 * TableSource by delegating to whatever row is selected.
 */
package com.zendeno.frontend.hotspot;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparisons.common.values.ViewFilterPanel;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.zendeno.frontend.sortedtable.SortMenuSection;
import com.zendeno.frontend.sortedtable.TableSource;
import com.zendeno.frontend.showsource.ShowBytecodeAction;
import com.zendeno.frontend.showsource.ShowSourceAction;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings.views.SettingsBase;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Abstract base class for hot spot comparison views.
 */
public abstract class AbstractHotSpotView extends AbstractTableView<ComparisonFrontend, AbstractHotSpotTableModel> implements TableSource
{
	private Comparison comparison;
	private ShowSourceAction openAction;
	private ShowBytecodeAction contextAction;
	private ViewFilterPanel viewFilterPanel;
	
	/**
	 * The comparison is assigned before initialize runs, since methods such as addToolItems and
	 * getSettingsKey read it.
	 */
	protected AbstractHotSpotView(Comparison comparison) {
		super(comparison.getComparisonSettings());
		this.comparison = comparison;
		
		initialize(comparison.getSettingsKey());
	}
	
	protected abstract GroupingMode getGroupingMode();
	
	public ShowSourceAction getOpenAction() {
		return openAction;
	}

	public ShowBytecodeAction getContextAction() {
		return contextAction;
	}

	@Override
	public SettingsBase getCurrentItem() {
		// With null here, onEvent ignores every chart event; subclasses such as HotSpotView return
		// their settings item.
		return null;
	}

	public void reloadTable() {
		getDataModel().refresh();
	}

	/**
	 * Settings are reloaded only for events whose class name matches the current item's, and the
	 * refresh is scheduled for later rather than run at once.
	 */
	@Override
	public synchronized void onEvent(ChartEvent event) {
		SettingsBase settings = getCurrentItem();
		if (settings == null)
			return;
		
		if (!event.getClassName().equals(settings.getClassName()))
			return;
		
		getDataModel().loadSettings();
		refreshLater();
	}

	/**
	 * The TableSource methods forward to the selected row and return null when nothing is
	 * selected.
	 */
	public ProfilingSession getSource() {
		TableSource selected = getSelectedItem();
		return selected == null ? null : selected.getSource();
	}

	public String getTitle() {
		TableSource selected = getSelectedItem();
		return selected == null ? null : selected.getTitle();
	}

	public String getKey() {
		TableSource selected = getSelectedItem();
		return selected == null ? null : selected.getKey();
	}
	
	public String getName() {
		TableSource selected = getSelectedItem();
		return selected == null ? null : selected.getName();
	}

	private TableSource getSelectedItem() {
		int row = getTable().getSelectedRow();
		if (row == -1)
			return null;
		
		// Rows must themselves be TableSource objects for this cast to hold.
		return (TableSource) getDataModel().getRow(row);
	}

	protected void onItemChanged() {
	}

	protected void addToolItems(List<ToolItem> buffer) {
		comparison.addToolItems(buffer);
	}

	protected String getSettingsKey() {
		return comparison.getSettingsKey();
	}

	/**
	 * Exports are named after the comparison: getName() is the selected row's (TableSource).
	 */
	@Override
	protected String getExportName() {
		return comparison.getTitle();
	}

	/** Creates the actions of the view (before its components). */
	protected void initActions() {
		openAction = new ShowSourceAction(getModel(), this);
		contextAction = new ShowBytecodeAction(getModel(), this);
	}

	/** Creates the settings panel of the view (see getSummaryPanel). */
	protected void initSummaryPanel() {
	}

	/** True if the view has a settings panel. */
	protected boolean hasSummaryPanel() {
		return true;
	}

	/** The view settings dialog of the comparison; null if there is none. */
	public com.zendeno.frontend.settings.SettingsView getSummaryPanel() {
		return null;
	}

	@Override
	public com.zendeno.frontend.settings.SettingsView getSettingsView() {
		return getSummaryPanel();
	}

	/** The comparison window that shows this view. */
	public ComparisonFrontend getSettings() {
		return getModel();
	}

	/** Column widths fit the content unless the view fixes them. */
	public boolean isFixedWidthMode() {
		return false;
	}

	public Comparison getComparison() {
		return comparison;
	}

	@Override
	protected void beforeBuild() {
		// The actions are created here, right after the superclass step, so they exist for the
		// menu, popup and selection handling that use them.
		super.beforeBuild();
		initActions();
	}

	/** Adds the view's actions to its menu. */
	protected void addToolbarActions(MenuBuilder sb) {
		sb.addSeparatorFirst(MenuBuilder.PRIORITY_MEDIUM);
		sb.createItemLast(openAction, MenuBuilder.PRIORITY_MEDIUM);
		sb.createItemLast(contextAction, MenuBuilder.PRIORITY_MEDIUM);
		sb.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
	}

	@Override
	protected void configureMenu(MenuBuilder sb) {
		super.configureMenu(sb);
		addToolbarActions(sb);
	}

	public boolean onTableClick(JTable table, MouseEvent evt) {
		// A double click runs the open action and reports the click as handled; other clicks go to
		// the superclass.
		if (evt.getClickCount() == 2) {
			openAction.actionPerformed(new ActionEvent(this, 0, null));
			return true;
		}

		return super.onTableClick(table, evt);
	}

	/**
	 * Both actions are enabled only when the argument is true and rows are not grouped by package.
	 * The selection listener calls this with true whenever a row is selected.
	 */
	protected void onEmptySelection(boolean empty) {
		boolean notGroupingByPackage = getGroupingMode() != GroupingMode.PACKAGE;
		openAction.setEnabled(empty && notGroupingByPackage);
		contextAction.setEnabled(empty && notGroupingByPackage);
	}
	
	@Override
	protected SortMenuSection createPopupMenu() {
		return new HotSpotSummaryView(this);
	}

	protected boolean isSelectOnPopup() {
		return true;
	}
	
	protected void installMouseListeners(JTable table, JScrollPane pane) {
		super.installMouseListeners(table, pane);
		table.getSelectionModel().addListSelectionListener(createSelectionListener(table));
	}
	
	@Override
	protected void buildComponents() {
		super.buildComponents();

		// The filter panel needs the table, so it is created after the superclass builds its
		// components; refresh and layoutComponents both use it afterwards.
		viewFilterPanel = new ViewFilterPanel(getModel(), getTable());
		if (hasSummaryPanel()) {
			initSummaryPanel();
		}
	}
	
	/** A view that is shown, or whose window's filters changed, shows the window's filters. */
	@Override
	public void refresh() {
		super.refresh();
		viewFilterPanel.showFilters();
	}
	
	@Override
	protected void layoutComponents() {
		super.layoutComponents();
		// The filter panel sits below the table content.
		getContentPanel().add(viewFilterPanel, BorderLayout.SOUTH);
	}
	
	@Override
	protected void addFormatOption(List<Descriptor2> descriptors) {
		super.addFormatOption(descriptors);
		
		descriptors.add(viewFiltersOption);
	}
	
	@Override
	public boolean loadFormat(Properties properties, ExportTarget.ExportFormat format) {
		// When the superclass rejects the format, the filters are left as they were. A missing
		// viewfilters key passes an empty text to the panel.
		if (!super.loadFormat(properties, format))
			return false;
		
		String textToApply = properties.getProperty("viewfilters", "");
		viewFilterPanel.applyFilterText(textToApply);
		
		return true;
	}
	
	private ListSelectionListener createSelectionListener(final JTable table) {
		return new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				// Deselection events do nothing, so the actions keep their last state when the
				// selection is cleared.
				if (table.getSelectedRow() > -1) {
					onEmptySelection(true);
				}
			}
		};
	}
}
