/*
 * Shows heap class statistics in a view that switches between a flat table and a package tree,
 * depending on the aggregation combo box. Subclasses supply the data through loadData, getObjects,
 * getSelectedObjects and createDataModel. Combo changes, filter changes, chart events and new data
 * all lead to refreshView, which posts a regrouping onto the UI event queue. The regrouped list
 * fills the tree table at the PACKAGE level and the flat table at every other level. Menu, toolbar
 * and layout code use the actions and controls created in beforeBuild and buildComponents, so
 * those hooks have to run first.
 */
package com.zendeno.frontend.aggregation;

import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.ui.widgets.ToolbarAction;
import com.jidesoft.grid.Row;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.core.heapdump.PackageStats;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.ui.AggregationLevelComboBox;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.sortedtable.SelectableTreeTable;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.sortedtable.TableSource;
import com.zendeno.frontend.sortedtable.TreeTableView;
import com.zendeno.frontend.showsource.SelectionMenuAction;
import com.zendeno.frontend.showsource.ShowBytecodeAction;
import com.zendeno.frontend.showsource.ShowSourceAction;
import com.zendeno.frontend.settings.ExportAction;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings.views.ClassMonitorSettings;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.views.FrontendModel;
import com.zendeno.frontend.views.ViewRegistry;
import com.zendeno.frontend.views.aggregation.actions.CopyAction;
import com.zendeno.frontend.views.common.actions.SelectionAction;
import com.zendeno.frontend.views.memory.actions.ViewFilterAction;
import com.zendeno.frontend.views.memory.actions.ViewToolBar;
import com.zendeno.frontend.allocationviews.SelectedMethod;
import com.zendeno.frontend.trace.GlobalFiltersButton;
import com.zendeno.frontend.ui.FilterListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public abstract class AbstractAggregationView<M extends ObjectSummaryModel> extends TreeTableView<SessionWindow, M>
        implements MemoryViewHost, AggregationContext, ActionListener, PackageStats.TableModelFactory, ViewRegistry
{
    /**
     * Settings view made by the subclass in buildComponents and returned by getSettingsView; it is
     * null until then.
     */
    private ExportAction aggregationData;

    /**
     * Export-format property that is read only at the PACKAGE level, where the value "true"
     * expands every tree row after loading.
     */
    private static final String EXPAND_PACKAGES_PROPERTY = "expandpackages";

    /**
     * Set by setActive(false); while it is set, refreshView stops pushing the current selection
     * into the tree and table models.
     */
    private boolean inactive = false;

    /**
     * Show-source action for the selected class, created in beforeBuild over selectionSource; a
     * double click in the table also runs it.
     */
    private ShowSourceAction expandAction;
    private ShowBytecodeAction collapseAction;
    /**
     * Created in beforeBuild with this view as host; setControlsEnabled keeps it disabled for
     * snapshot sessions.
     */
    private ViewToolBar toolBar;
    private ViewFilterAction viewFilterAction;
    private CopyAction copyAction;

    /**
     * Created in buildComponents and placed at the bottom of the content panel; loadFormat
     * restores its text, and every change triggers refreshView.
     */
    private GlobalFiltersButton filterPanel;

    /**
     * Holds the selected GroupingMode that getAggregationLevel reads, so it must exist before any
     * refresh runs.
     */
    private AggregationLevelComboBox aggregationCombo;

    /**
     * Returned by both getSnapshotAction and getSelectionAction; it is enabled only when a row is
     * selected and heap data is available.
     */
    private SelectionAction snapshotAction;

    /** The selected class for show source / bytecode (the view's own getTitle/getName are its tab's). */
    private final TableSource selectionSource = new TableSource()
    {
        // The title is looked up at call time, so the actions see the current row; it is null for
        // a package row or when nothing is selected.
        public String getTitle() { return getSelectedName(); }
        public String getKey() { return null; }
        public String getName() { return null; }
        public ProfilingSession getSource() { return getModel().getSession(); }
    };

    /**
     * Called from showView and refreshContent to fetch the view's data.
     */
    protected abstract void loadData();

    /**
     * All class statistics to be grouped; refreshView copies this set and retries if the set
     * changes during the copy.
     */
    protected abstract Set<ClassHeapStats> getObjects();

    /**
     * Pushed into both models by refreshView while the view is active, and copied by
     * setActive(false) as the frozen selection.
     */
    protected abstract Set<ClassHeapStats> getSelectedObjects();

    /**
     * Called once in buildComponents; its result becomes the settings view.
     */
    protected abstract ExportAction createDataModel();

    protected abstract ObjectScope getRecordingMode();

    public AbstractAggregationView(FrontendModel model)
    {
        super(model);
    }

    /**
     * Factory hook for PackageStats, since refreshView passes this view as the factory to
     * groupByPackageList. It returns a SortableTableModel, which matches the cast createRow
     * applies to a package's getTableModel().
     */
    public TableModel create(ArrayList<ClassHeapStats> rows)
    {
        SortableTableModel sortableTableModel = createRootModel();
        applyRootState(sortableTableModel, rows);
        return sortableTableModel;
    }

    /**
     * Only events from the combo are handled, and the regrouping is skipped while the view is not
     * showing.
     */
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == aggregationCombo)
        {
            if (isShowing()) refreshView();
        }
    }

    @Override
    public void showView()
    {
        // Data is fetched each time the view is shown, after the base class has shown it.
        super.showView();
        loadData();
    }

    @Override
    public void refreshContent()
    {
        loadData();
    }

    /** New data for this view has arrived (FrontendModel). */
    public void dataChanged()
    {
        refreshView();
    }

    @Override
    public SettingsView getSettingsView()
    {
        return aggregationData;
    }

    /**
     * Reacts only to events for the class named by the current monitor settings; all other events
     * return early. With a live connection or a snapshot, the headers and rows are refreshed at
     * once; otherwise refreshLater defers the refresh.
     */
    @Override
    public synchronized void onEvent(ChartEvent event)
    {
        ClassMonitorSettings monitor = getMonitorSettings();
        if (monitor == null) return;
        String className = event.getClassName();
        if (!className.equals(monitor.getClassName())) return;

        if (isSnapshotAvailable()) {
            updateHeaders();
            refreshView();
        }
        else {
            refreshLater();
        }
    }

    public boolean isInactive() {
        return inactive;
    }

    public ShowSourceAction getExpandAction() {
        return expandAction;
    }

    public ShowBytecodeAction getCollapseAction() {
        return collapseAction;
    }

    public ViewToolBar getToolBar() {
        return toolBar;
    }

    public ViewFilterAction getViewFilterAction() {
        return viewFilterAction;
    }

    public ToolbarAction getSnapshotAction() {
        return snapshotAction;
    }

    public SelectionAction getSelectionAction() {
        return snapshotAction;
    }

    public CopyAction getCopyAction() {
        return copyAction;
    }

    /**
     * Adds the aggregation-level and view-filter options to the export-format descriptors,
     * followed by the expandpackages option.
     */
    @Override
    protected void addFormatOption(List<Descriptor2> list)
    {
        super.addFormatOption(list);
        list.add(aggregationClassesOption);
        list.add(viewFiltersOption);
        Descriptor2 descriptor = new Descriptor2(EXPAND_PACKAGES_PROPERTY, "true|false",
                "Expand package nodes in the package aggregation level to show contained classes. " +
                "The default value is \"false\". Has no effect for other aggregation levels.");
        list.add(descriptor);
    }

    /**
     * Restores view state from export properties in this order: base format, aggregation level,
     * filter text, then a regrouping. It returns false as soon as a step fails, so later settings
     * stay unapplied. For example, with an aggregation key that maps to PACKAGE and
     * expandpackages=true, the view regroups into the tree and then expands every row.
     */
    @Override
    public boolean loadFormat(Properties properties, ExportTarget.ExportFormat format)
    {
        if (!super.loadFormat(properties, format)) return false;
        if (!selectAggregationLevel(properties.getProperty("aggregation", null))) return false;

        // When the property is absent, empty filter text is applied.
        String filterSettings = properties.getProperty("viewfilters", "");
        filterPanel.setFilterText(filterSettings);
        // This only posts the regrouping to the event queue; the rows do not change here.
        refreshView();

        GroupingMode level = getAggregationLevel();
        if (level == GroupingMode.PACKAGE)
        {
            if (properties.getProperty(EXPAND_PACKAGES_PROPERTY, "false").equals("true"))
            {
                final SelectableTreeTable treeTable = getTreeTable();
                // Queued after the regrouping posted by refreshView, so it sees the new rows.
                FrontendApplication.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // getRowCount is read again on each pass, so rows revealed by earlier
                        // expansions are also visited.
                        for (int i = 0; i < treeTable.getRowCount(); ++i)
                        {
                            treeTable.expandRow(i, true);
                        }
                    }
                });
            }
        }

        return true;
    }

    @Override
    protected boolean hasFooter()
    {
        return true;
    }

    /**
     * Maps a property key to a GroupingMode and selects it in the combo. An unknown key is
     * reported on standard error and returns false, which makes loadFormat stop.
     */
    private boolean selectAggregationLevel(String aggregationName)
    {
        GroupingMode level = GroupingMode.fromKey(aggregationName);
        if (level != null)
        {
            aggregationCombo.setSelectedItem(level);
            return true;
        }
        else
        {
            System.err.println("Cound not find aggregation level with name \"" + aggregationName + "\"");
            return false;
        }
    }   

    /**
     * Label of the selected class, resolved through the session's class lookup. It is null when
     * nothing or a package row is selected, and that also makes selectionSource's title null.
     */
    public String getSelectedName()
    {
        HeapObjectRef object = getSelectedObject();
        if (object == null || object instanceof PackageStats) return null;
        return object.getLabel(getClassLookup());
    }

    /** The class names of the session. */
    public ClassLookup<ClassInfo> getClassLookup()
    {
        return getModel().getMainPanel().getClassLookup();
    }

    /** Java packages are consolidated while a live session is connected. */
    public boolean isConsolidatingPackages()
    {
        // Passed to groupByPackageList as its last argument in refreshView.
        return getModel().getSessionController().isOn();
    }

    /** True if a class or package name passes the view filters. */
    public boolean acceptsName(String name)
    {
        return GlobalFiltersButton.accepts(getModel(), name);
    }

    /**
     * When there is no session, a new default settings object is returned instead of null.
     */
    public ClassMonitorSettings getMonitorSettings()
    {
        ProfilingSession session = getModel().getSession();
        return session == null ? new ClassMonitorSettings() : session.getCurrentSettings();
    }

    /** Heap data can be shown (a live connection or a snapshot file). */
    private boolean isSnapshotAvailable()
    {
        // Gates the immediate refresh in onEvent and the enabling of the snapshot and copy
        // actions.
        FrontendSessionController controller = getModel().getSessionController();
        return controller.isConnected() || controller.isSnapshot();
    }

    @Override
    public void stopView()
    {
        // Disables the toolbar, the combo and the selection actions once the base view has
        // stopped.
        super.stopView();
        setControlsEnabled(false);
    }

    /**
     * The toolbar stays disabled for snapshot sessions even when enabled is true, while the combo
     * follows enabled alone. For example, enabled=true on a snapshot leaves the toolbar off and
     * the combo on. Selection actions are enabled only when a row is also selected.
     */
    protected void setControlsEnabled(boolean enabled)
    {
        boolean busy = getModel().getSessionController().isSnapshot();
        toolBar.setEnabled(!busy && enabled);
        aggregationCombo.setEnabled(enabled);
        onEmptySelection(enabled && getSelectedObject() != null);
    }

    @Override
    public void resetView()
    {
        super.resetView();
        // After the base reset, the view returns to the active state, which disables the view
        // filter action and the Difference sort.
        setActive(true);
    }

    /**
     * Posts the whole regrouping to the event queue, so the caller returns before any rows change,
     * and each call queues its own regrouping. The lock covers only the posting.
     */
    public synchronized void refreshView()
    {   // regroup the objects by the selected aggregation level
        FrontendApplication.invokeLater(new Runnable()
        {
            public void run()
            {
                if (!inactive)
                {   // the Difference column compares with the current values until they are marked
                    getTreeModel().setData(false, getSelectedObjects());
                    ((ObjectSummaryModel) getDataModel()).setData(false, getSelectedObjects());
                }

                Set<ClassHeapStats> classStats = getObjects();
                // Null means the copy has not succeeded yet, and the loop tests for exactly that.
                ArrayList<ClassHeapStats> oldObjects = null;
                do {    // the set may be modified concurrently, so retry the copy until it succeeds
                    try {
                        oldObjects = new ArrayList<>(classStats);
                    }
                    catch (ConcurrentModificationException ignore)
                    {
                    }
                } while (oldObjects == null);
                boolean filterApplied = isConsolidatingPackages();
                GroupingMode level = getAggregationLevel();
                // Grouping receives the class lookup for names, this view as the factory for each
                // package's child model, and the consolidation flag.
                @SuppressWarnings("unchecked")
                ArrayList<ClassHeapStats> newObjects = (ArrayList<ClassHeapStats>) PackageStats.groupByPackageList(oldObjects, level,
                        getClassLookup(),
                        AbstractAggregationView.this, filterApplied);

                // At the PACKAGE level the regrouped rows go to the tree card; every other level
                // fills the flat table through updateTable, which keeps the selection, before its
                // card is shown.
                if (level == GroupingMode.PACKAGE)
                {
                    showCard("treeTable");
                    refreshRows(newObjects, -1);
                }
                else
                {
                    updateTable(newObjects);
                    showCard("table");
                }
            }
        });
    }

    /**
     * Replaces the flat table rows and keeps the selected object if indexOf still finds it. For
     * example, if row 4 held class X and X now sits at index 2, row 2 is selected. If X is gone,
     * the selection actions are disabled. With no prior selection, nothing is restored or
     * disabled.
     */
    private void updateTable(ArrayList<? extends ClassHeapStats> newObjects)
    {
        JTable table = getTable();
        ObjectSummaryModel model = (ObjectSummaryModel) getDataModel();

        // remember selection
        int index = table.getSelectedRow();
        ClassHeapStats row = null;
        if (index > -1)
        {
            row = model.getObjectAt(index);
        }

        // replace rows
        model.setRows(newObjects);

        // restore selection
        if (row != null)
        {
            index = model.indexOf(row);
            if (index > -1)
            {
                table.getSelectionModel().setSelectionInterval(index, index);
            }
            else
            {
                onEmptySelection(false);
            }
        }
    }

    /**
     * Builds one tree row per grouped object. A package row gets one ClassNodeRow child for each
     * row its own sortable model reports as visible, in that model's order.
     */
    @Override
    protected Row createRow(Object object, SortableTableModel model)
    {
        ClassHeapStats stats = (ClassHeapStats) object;
        ObjectSummaryRow row = new ObjectSummaryRow(stats, model);

        // create tree nodes
        if (object instanceof PackageStats)
        {
            PackageStats packageStats = (PackageStats) object;
            TableModel tableModel = packageStats.getTableModel();
            SortableTableModel sortableTableModel = (SortableTableModel) tableModel;
            for (Object child : sortableTableModel.getVisibleRows())
            {
                row.addChild(new ClassNodeRow((ClassHeapStats) child, sortableTableModel));
            }
        }

        return row;
    }

    /**
     * Going inactive hands a frozen copy of the selected classes to both models' filter state and
     * enables the view filter action. Going active passes null instead and disables that action.
     * In both directions the Difference sort action is set to the opposite of active. The tree
     * model is updated before refreshKeepingView and the flat model after it; then the selection
     * is kept and both models are rebound to their tables.
     */
    public void setActive(boolean active)
    {
        inactive = !active;
        FrontendModel parentView = getParentView();

        Set<ClassHeapStats> selectedClasses = null;
        Set<HeapObjectRef> selectedObjects = null;

        if (!active) {
            // Copied so that later changes to the subclass's selection set leave the frozen set
            // unchanged.
            selectedClasses = new HashSet<>(getSelectedObjects());
        }

        getTreeModel().applyFilterState(active, selectedClasses, selectedObjects);

        refreshKeepingView();
        ((ObjectSummaryModel) getDataModel()).applyFilterState(active, selectedClasses, selectedObjects);

        keepSelection();
        onItemChanged();
        viewFilterAction.setEnabled(!active);
        setSortEnabled(!active);
    }

    /**
     * Through AggregationContext, this view reports no sorting, drill-down or export support, and
     * returns null for the sort, filter and root models.
     */
    public boolean supportsSort()
    {
        return false;
    }

    /**
     * Returns null rather than an empty array when nothing is selected; otherwise a one-element
     * array.
     */
    public HeapObjectRef[] getSelectedItems()
    {
        HeapObjectRef object = getSelectedObject();
        return object == null ? null : new HeapObjectRef[] {object};
    }

    public SelectedMethod getSortModel()
    {
        return null;
    }

    public boolean supportsDrillDown()
    {
        return false;
    }

    /**
     * Reads the combo box, so it can only be called after buildComponents.
     */
    public GroupingMode getAggregationLevel()
    {
        return aggregationCombo.getSelectedLevel();
    }

    public SelectedMethod getFilterModel()
    {
        return null;
    }

    public boolean supportsExport()
    {
        return false;
    }

    public MonitorEntry getRootObject()
    {
        return null;
    }

    @Override
    protected void beforeBuild()
    {
        // The actions are created before the base build step runs, because the menu, toolbar and
        // selection code later read these fields.
        expandAction = new ShowSourceAction(getModel(), selectionSource);
        collapseAction = new ShowBytecodeAction(getModel(), selectionSource);
        toolBar = new ViewToolBar(this);
        viewFilterAction = new ViewFilterAction(this);
        snapshotAction = new SelectionAction(this);
        copyAction = new CopyAction(this);
        super.beforeBuild();
    }

    @Override
    protected void buildComponents()
    {
        super.buildComponents();
        // The combo and filter panel are created after the base components; onItemChanged then
        // binds both data models to their tables.
        aggregationData = createDataModel();

        aggregationCombo = new AggregationLevelComboBox(false);
        filterPanel = new GlobalFiltersButton(getModel(), getContentPanel(), false);

        onItemChanged();
    }

    @Override
    protected void layoutComponents()
    {
        super.layoutComponents();

        JPanel panel = getContentPanel();
        JPanel aggregation = createAggregationPanel();
        panel.add(aggregation, BorderLayout.NORTH);

        panel.add(filterPanel, BorderLayout.SOUTH);
    }

    /**
     * A one-row GridBag panel: the label sits at its natural width, and the combo, with weightx 1
     * and horizontal fill, takes the remaining width. The label's insets object is reused, with
     * the left padding removed and the right padding set to 3.
     */
    private JPanel createAggregationPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridy = 0;
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(3, 3, 3, 0);
        panel.add(new JLabel("Aggregation level: "), constraints);

        constraints.insets.left = 0;
        constraints.insets.right = 3;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        panel.add(aggregationCombo, constraints);

        return panel;
    }

    @Override
    protected void configureMenu(MenuBuilder menuBuilder)
    {
        // Snapshot and copy go in the low-priority group, with copy placed 10 after snapshot. Show
        // source and show bytecode form a medium group bounded by separators, followed by the
        // toolbar and view filter items.
        super.configureMenu(menuBuilder);
        menuBuilder.createItemLast(snapshotAction, MenuBuilder.PRIORITY_LOW);
        menuBuilder.createItemLast(copyAction, MenuBuilder.PRIORITY_LOW + 10);
        menuBuilder.addSeparatorFirst(MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(expandAction, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(collapseAction, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(toolBar, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(viewFilterAction, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }

    @Override
    protected void configureToolBar(ToolBarBuilder builder)
    {
        super.configureToolBar(builder);
        builder.createButtonLast(snapshotAction, ToolBarBuilder.MIDDLE);
        builder.createButtonLast(toolBar, ToolBarBuilder.HIGH);
    }

    @Override
    protected void afterBuild()
    {
        super.afterBuild();
        // Combo selection and filter changes both lead to refreshView; combo changes do so only
        // while the view is showing.
        aggregationCombo.addActionListener(this);
        filterPanel.addFilterListener(new FilterListener()
        {
            public void onFilterChanged()
            {
                refreshView();
            }
        });
    }    

    @Override
    protected void installMouseListeners(JTable table, JScrollPane scrollPane)
    {
        super.installMouseListeners(table, scrollPane);
        // Each table the base class wires up also gets a selection listener.
        table.getSelectionModel().addListSelectionListener(createSelectionListener(table));
    }

    /**
     * Only a non-empty selection enables actions here; clearing the selection never disables them
     * through this listener.
     */
    private ListSelectionListener createSelectionListener(final JTable table)
    {
        return new ListSelectionListener()
        {

            public void valueChanged(ListSelectionEvent e)
            {
                if (table.getSelectedRow() > -1)
                {
                    onEmptySelection(true);
                }
            }
        };
    }

    /**
     * A double click runs show source for the selection and consumes the event; other clicks go to
     * the base handler.
     */
    @Override
    public boolean onTableClick(JTable table, MouseEvent evt)
    {
        if (evt.getClickCount() == 2)
        {
            expandAction.actionPerformed(new ActionEvent(this, 0, null));
            return true;
        }
        return super.onTableClick(table, evt);
    }

    /**
     * valid is true when callers found a selected row. Show source and show bytecode also need a
     * non-package selection; snapshot and copy also need a connection or a snapshot. With nothing
     * selected, the instanceof test is false, so valid alone decides.
     */
    @Override
    protected void onEmptySelection(boolean valid)
    {
        boolean isClassHeapStats = !(getSelectedObject() instanceof PackageStats);
        expandAction.setEnabled(valid && isClassHeapStats);
        collapseAction.setEnabled(valid && isClassHeapStats);
        boolean enabled = valid && isSnapshotAvailable();
        snapshotAction.setEnabled(enabled);
        copyAction.setEnabled(enabled);
    }

    /**
     * Reads the tree table at the PACKAGE level and the flat table otherwise, and returns null
     * when no row is selected. At the PACKAGE level the result may be a PackageStats as well as a
     * class.
     */
    protected HeapObjectRef getSelectedObject()
    {
        HeapObjectRef object = null;
        if (isPackageLevel())
        {
            SelectableTreeTable treeTable = getTreeTable();
            int index = treeTable.getSelectedRow();
            ObjectSummaryRow row = index < 0 ? null : (ObjectSummaryRow) treeTable.getRowAt(index);
            if (row != null)
            {
                object = row.getObject();
            }
        }
        else
        {
            int index = getTable().getSelectedRow();
            if (index >= 0)
            {
                ObjectSummaryModel model = (ObjectSummaryModel) getDataModel();
                object = (HeapObjectRef) model.getRow(index);
            }
        }
        return object;
    }

    /**
     * The tree table model wraps an ObjectSummaryModel delegate, which refreshView and setActive
     * update alongside the flat data model.
     */
    private ObjectSummaryModel getTreeModel()
    {
        return (ObjectSummaryModel) getTreeTableModel().getDelegate();
    }

    @Override
    protected String getSortLabel()
    {
        return "classes";
    }

    @Override
    protected boolean isSelectOnPopup()
    {
        return true;
    }

    @Override
    public SettingsBase getCurrentItem()
    {
        return getMonitorSettings();
    }

    /**
     * Rebinds each summary model to its table; called from buildComponents and from setActive.
     */
    @Override
    protected void onItemChanged()
    {
        ((ObjectSummaryModel) getDataModel()).setView(getTable());

        getTreeModel().setView(getTreeTable());
    }

    protected FrontendModel getParentView()
    {
        return (FrontendModel) getParentTabs();
    }

    @Override
    protected void addInfoRows(List<ToolItem> rows)
    {
        super.addInfoRows(rows);

        // Appends the label of the current aggregation level to the info rows.
        GroupingMode level = aggregationCombo.getSelectedLevel();
        ToolItem row = new ToolItem("Aggregation level", level.getLabel(), null);
        rows.add(row);
    }    

    /**
     * Toggles only the sort action for the Difference column and stops at the first match; if no
     * action matches, nothing changes.
     */
    private void setSortEnabled(boolean enabled)
    {
        SelectionMenuAction[] sortActions = getSortActions();
        for (SelectionMenuAction action : sortActions)
        {
            if (action.getPosition() == ObjectSummaryModel.DIFFERENCE_COLUMN)
            {
                action.setEnabled(enabled);
                break;
            }
        }
    }

    private boolean isPackageLevel()
    {
        GroupingMode level = getAggregationLevel();
        return level == GroupingMode.PACKAGE;
    }
}
