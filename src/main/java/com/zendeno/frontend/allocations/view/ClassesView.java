/*
 * A heap-walker view that lists per-class heap statistics, either as a flat table or, when the
 * grouping selector is on packages, as a tree of package rows with class children. refresh takes
 * the class-stats reply from the current settings and groups it with
 * PackageStats.groupByPackageList, passing this view as the factory, so create builds each
 * package's child model. It then loads the rows into the flat or tree model. The panel's
 * applySelection stores the selection in selectedObjects, and SelectAction turns that into a
 * FilterRequest or, after UseClassesAction has set pending, a FlagRequest of class-object ids.
 * Every programmatic change of the selector index is wrapped in the updating flag, so the
 * selector's listener skips its refresh and selection clearing.
 */
package com.zendeno.frontend.allocations.view;

import com.app.ui.menu.MenuBuilder;
import com.jidesoft.grid.Row;
import com.zendeno.core.comm.message.FilterRequest;
import com.zendeno.core.comm.message.FlagRequest;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.Message;
import com.zendeno.core.comm.messages.ClassStatsReply;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.heapdump.PackageStats;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.views.heapwalker.sections.classes.ClassHistogramColumns;
import com.zendeno.frontend.views.heapwalker.sections.classes.ClassHistogramModel;
import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.settings.HeapWalkerSettings;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.showsource.ShowBytecodeAction;
import com.zendeno.frontend.showsource.ShowSourceAction;
import com.zendeno.frontend.sortedtable.SelectableTreeTable;
import com.zendeno.frontend.sortedtable.SortMenuSection;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.sortedtable.TableSource;
import com.zendeno.frontend.sortedtable.ValueRow;
import com.zendeno.frontend.nodes.AltItemNode;
import com.zendeno.frontend.nodes.SummaryRowBase;
import com.zendeno.frontend.ui.AggregationLevelComboBox;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.view.actions.ControllerAction;
import com.zendeno.frontend.view.descriptions.ClassGroupDescription;
import com.zendeno.frontend.view.descriptions.EntityDescription;
import com.zendeno.frontend.view.descriptions.PackageDescription;
import com.zendeno.frontend.view.state.FlagState;
import com.ui.widgets.NoTooltipPopupMenu;
import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Serves as the heap view panel for classes and, through create, as the model factory that package
 * grouping calls for each package's children.
 */
public class ClassesView extends AbstractHeapViewPanel<ClassesView.ClassesPanel> implements TableSource, PackageStats.TableModelFactory  {

    public final static String CLASSES_TAB = "classes";
    private final static String VIEW_ID = "zendeno.views.heapwalker.classes";
    private static final Icon ICON = FrontendApplication.loadIcon("heap_classes_48.png");
    /**
     * Its selected level decides the whole view mode: PACKAGE means tree view, any other level
     * means flat table.
     */
    private AggregationLevelComboBox viewSelector;
    private SelectAction selectAction;
    private ShowSourceAction instanceAction;
    private ShowBytecodeAction referrerAction;
    private UseClassesAction useClassesAction;
    /**
     * Set only by ClassesPanel.applySelection and null until then or after a null selection;
     * SelectAction does nothing while it is null.
     */
    private ClassHeapStats[] selectedObjects;
    // Suppresses the refresh while the selector index is changed programmatically
    private boolean updating;

    public ClassesView(HeapViewPanel panel) {
        super(panel);
    }

    public String getViewName() {
        return VIEW_ID;
    }

    @Override
    public void updateUseEnabled(boolean anySelection) {
        super.updateUseEnabled(anySelection);
        boolean enabled;

        if (!isTreeView()) {
            enabled = false;
            int[] rows = getTable().getSelectedRows();
            ClassLookup<ClassInfo> classLookup = getView().getHeapWalker().getSectionPanel().getClassLookup();
            for (int row : rows) {
                ClassHeapStats object = (ClassHeapStats) getSortableModel().getRow(row);
                if (isClassInstance(object, classLookup)) {
                    enabled = true;
                    break;
                }
            }
        }
        else {
            enabled = true;
        }
        useClassesAction.setEnabled(anySelection && enabled);
    }

    /**
     * True only for objects of kind INSTANCE_OF_CLASS whose label is not java.lang.Class; the same
     * test filters the ids that SelectAction sends in pending mode.
     */
    private boolean isClassInstance(ClassHeapStats objectRef, ClassLookup<ClassInfo> classLookup) {
        if (objectRef.getKind() == ObjectKind.INSTANCE_OF_CLASS) {
            return !objectRef.getLabel(classLookup).equals("java.lang.Class");
        }
        return false;
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        super.setControlsEnabled(enabled);
        viewSelector.setEnabled(enabled);
    }

    public GroupingMode getGroupingMode() {
        return viewSelector.getSelectedLevel();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            ClassesPanel contentView = getContentView();
            contentView.refreshKeepingView();
        }
        // This runs whether the view is shown or hidden, and because resetFilter sets updating,
        // returning the selector to index 0 does not start another refresh here.
        resetFilter();
    }

    /**
     * Called back during package grouping with one package's classes; it builds a non-root
     * ClassHistogramModel, which createRow later reads through getTableModel to add that package's
     * child nodes.
     */
    public TableModel create(ArrayList<ClassHeapStats> classesList) {
        ClassesPanel contentView = getContentView();
        ClassHistogramModel model = contentView.createModel();
        contentView.applyRootState(model, classesList);
        return model;
    }

    @Override
    public ViewStateBase createViewState() {
        return new FlagState();
    }

    @Override
    public void saveViewState(ViewStateBase viewState) {
        // The selector index is the only flag stored, and restoreViewState reads it back.
        super.saveViewState(viewState);
        ((FlagState) viewState).setFlag(viewSelector.getSelectedIndex());
    }

    @Override
    public void restoreViewState(ViewStateBase viewState) {
        // The index is set silently so the listener does not refresh; the explicit refresh below
        // rebuilds the rows once before the superclass restores the rest. With a null state only
        // the refresh happens.
        if (viewState != null) {
            FlagState flagState = (FlagState) viewState;
            updating = true;
            viewSelector.setSelectedIndex(flagState.getFlag());
            updating = false;
        }
        refresh();
        super.restoreViewState(viewState);
    }

    @Override
    public void showGeneralHelp() {
        getView().getHeapWalker().getWalkerPanel().showTab(HeapWalkerSettings.SettingsSection.CLASSES);
    }

    @Override
    public void refreshOnEvent(ChartEvent event) {
        getContentView().refreshKeepingView();
    }

    @Override
    protected boolean isAutoUseAllowed() {
        // False only in tree view with a selection whose first element is a package row.
        return !isTreeView() || selectedObjects == null || !( selectedObjects[0] instanceof PackageStats );
    }

    @Override
    public synchronized void refresh() {
        ClassStatsReply reply = getView().getHeapWalker().getCurrentSettings().getClassList();
        refreshWith(reply);
    }

    /**
     * Shows the reply's classes grouped by the selected level, and the session's isOn flag is also
     * passed to the grouping. A null reply disables the controls and leaves the models unchanged.
     */
    public synchronized void refreshWith(ClassStatsReply reply) {
        refreshView();
        if (reply != null) {
            setControlsEnabled(true);
            GroupingMode aggregationLevel = getGroupingMode();
            // The grouping gets a fresh list instead of the reply's own collection.
            ArrayList classes = new ArrayList(reply.getElements());
            boolean merged = getView().getHeapWalker().getSession().isOn();
            ArrayList<ClassHeapStats> classesList = PackageStats.groupByPackageList(classes, aggregationLevel, getView().getHeapWalker().getSectionPanel().getClassLookup(), this, merged);
            SortableTableModel model;
            if (isTreeView()) {
                model = getTreeModel();
            }
            else {
                // The flat table's own model: getSortableModel gives the shown card's, which is
                // still the tree table's when the grouping has just left packages.
                model = (SortableTableModel) getTable().getModel();
            }
            model.setRows(classesList);
            // Only the package level also hands the rows to refreshRows (with -1) and switches the
            // status text to the tree table.
            if (aggregationLevel == GroupingMode.PACKAGE) {
                setStatusText("treeTable");
                getContentView().refreshRows(classesList, -1);
            }
            else {
                setStatusText("table");
            }
        }
        else {
            setControlsEnabled(false);
        }
    }

    private SortableTableModel getTreeModel() {
        // The tree table wraps a sortable model, and rows go to that inner delegate.
        return getExpandableModel().getDelegate();
    }

    @Override
    public Icon getIcon() {
        return ICON;
    }

    /**
     * Only the lead selected row counts: in the tree the row's item, in the table the model row at
     * the selected index. The result is null when there is no selection (index -1 or no row).
     */
    protected HeapObjectRef getSelectedObject() {
        HeapObjectRef object = null;
        if (isTreeView()) {
            SelectableTreeTable treeTableView = getTreeTable();
            SummaryRowBase row = (SummaryRowBase) treeTableView.getRowAt(treeTableView.getSelectedRow());
            if (row != null) {
                object = row.getItem();
            }
        }
        else {
            int selectedRow = getTable().getSelectedRow();
            if (selectedRow >= 0) {
                object = (HeapObjectRef) getSortableModel().getRow(selectedRow);
            }
        }
        return object;
    }

    protected boolean hasMultipleSelection() {
        // The tree table is checked in package mode and the flat table otherwise, because only the
        // visible one holds the selection.
        JTable table = isTreeView() ? getTreeTable() : getTable();
        return table.getSelectedRowCount() > 1;
    }

    public ProfilingSession getSource() {
        return getView().getHeapWalker().getModel().getSession();
    }

    public String getTitle() {
        // Null when nothing is selected; otherwise the selected object's label, resolved through
        // the section panel's class lookup.
        HeapObjectRef object = getSelectedObject();
        if (object == null) {
            return null;
        }
        return object.getLabel(getView().getHeapWalker().getSectionPanel().getClassLookup());
    }

    public String getKey() {
        return null;
    }

    public String getName() {
        return null;
    }

    /**
     * Switches the selector to index 1 without setting off the listener's refresh, shows the rows
     * of that grouping, then selects the given objects and makes the data button active.
     */
    public void selectObjects(ClassHeapStats[] associatedObjects) {
        updating = true;
        viewSelector.setSelectedIndex(1);
        updating = false;
        refresh();
        getContentView().applySelection(associatedObjects);
        // applySelection has just chosen the chrono or allocations button as the pending target,
        // and this replaces it with the classes button.
        setPendingSelection(getViewAction());
        refreshContent();
    }

    public UseClassesAction getUseClassesAction() {
        return useClassesAction;
    }

    /**
     * Resets the selector to index 0 and refreshes, then compares every model row with every given
     * instance using equals. Matches are collected and handed to applySelection. The method
     * returns false, leaving the selection state untouched, when nothing matched; an instance
     * given twice adds its row twice.
     */
    public boolean selectInstances(HeapObjectRef[] instances) {
        resetFilter();
        refresh();
        SortableTableModel model = getSortableModel();
        int count = model.getRowCount();
        ArrayList<ClassHeapStats> list = new ArrayList<ClassHeapStats>();
        for (int row = 0; row < count; row++) {
            ClassHeapStats classHeapStats = (ClassHeapStats) model.getRow(row);
            for (HeapObjectRef instance : instances) {
                if (classHeapStats.equals(instance)) {
                    list.add(classHeapStats);
                    // setSelectionInterval replaces the table selection each time, while list
                    // keeps every match.
                    getTable().getSelectionModel().setSelectionInterval(row, row);
                }
            }
        }
        if (list.size() == 0) {
            return false;
        }
        getContentView().applySelection(list.toArray(new ClassHeapStats[list.size()]));
        // As in selectObjects, this overrides the button that applySelection picked with the
        // classes button.
        setPendingSelection(getViewAction());
        refreshContent();
        return true;
    }

    public void resetFilter() {
        // Changes only the selector, with no refresh; callers that need fresh rows call refresh
        // afterwards, as selectInstances does.
        updating = true;
        viewSelector.setSelectedIndex(0);
        updating = false;
    }

    @Override
    protected void initAction() {
        super.initAction();
        selectAction = new SelectAction(this);
        SessionWindow profilerContext = getView().getHeapWalker().getModel();
        // Both the source and bytecode actions take the heap walker's session window as context
        // and this view as their table source.
        instanceAction = new ShowSourceAction(profilerContext, this);
        referrerAction = new ShowBytecodeAction(profilerContext, this);
        useClassesAction = new UseClassesAction();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        viewSelector = new AggregationLevelComboBox(false);
    }

    @Override
    protected void addButtons(Box box) {
        box.add(new ToolbarItem(viewSelector));
        box.add(Box.createHorizontalStrut(5));
        super.addButtons(box);
    }

    @Override
    protected void restoreUseButton() {
        super.restoreUseButton();
        // The listener is added here, after the selector exists, and acts only on user changes.
        // isTreeView is evaluated after the refresh, so the selection is cleared on the table of
        // the newly chosen mode.
        viewSelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!updating) {
                    refresh();
                    if (isTreeView()) {
                        getTreeTable().clearSelection();
                    }
                    else {
                        getTable().clearSelection();
                    }
                }
            }
        });
    }

    @Override
    protected HeapViewAction getViewAction() {
        // This classes button of the heap view panel is the pending target that selectObjects and
        // selectInstances set.
        HeapViewPanel heapViewPanel = getView();
        return heapViewPanel.getClassesButton();
    }

    @Override
    protected Action createUseAction() {
        return selectAction;
    }

    @Override
    protected ClassesPanel createContentView() {
        return new ClassesPanel(getView().getHeapWalker());
    }

    @Override
    protected JPopupMenu createPopupMenu() {
        JPopupMenu popupMenu = new NoTooltipPopupMenu();
        // The first item wraps the use action, which is SelectAction through createUseAction; the
        // menu texts replace the actions' own names.
        JMenuItem selectInstancesItem = new JMenuItem(getUseAction());
        selectInstancesItem.setText("Selected Instances");
        popupMenu.add( selectInstancesItem );
        JMenuItem useClassesItem = new JMenuItem( useClassesAction );
        useClassesItem.setText("Selected java.lang.Class Objects");
        popupMenu.add(useClassesItem);
        return popupMenu;
    }

    private void updateActions() {
        HeapObjectRef selectedObject = getSelectedObject();
        // Source and bytecode actions need exactly one selected row that is not a package row.
        boolean haveSelection = selectedObject != null && !( selectedObject instanceof PackageStats );
        boolean multipleSelection = hasMultipleSelection();
        instanceAction.setEnabled(haveSelection && !multipleSelection);
        referrerAction.setEnabled(haveSelection && !multipleSelection);
    }

    protected boolean isTreeView() {
        return getGroupingMode() == GroupingMode.PACKAGE;
    }

    /**
     * Points the pending selection at the data button and sets SelectAction's pending flag. The
     * flag stays set until SelectAction.actionPerformed runs past its null check and clears it.
     */
    public class UseClassesAction extends ToolbarAction {
        public UseClassesAction() {
            putValue(Action.NAME, "Use Selected java.lang.Class Objects");
        }

        public void actionPerformed(ActionEvent e) {
            ClassesView.this.setPendingSelection(ClassesView.this.getView().getDataButton());
            selectAction.pending = true;
            ClassesView.this.refreshContent();
        }
    }

    private class SelectAction extends ControllerAction {
        public boolean pending;

        public SelectAction(ClassesView controller) {
            super(controller);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Nothing happens until objects have been set through the panel's applySelection.
            if( selectedObjects == null ) {
                return;
            }

            super.actionPerformed(e);
            Message message;
            boolean packageSelected = false;
            EntityDescription entityDescription;

            // Package rows can exist only in package grouping, so in flat mode the selection is
            // always treated as classes.
            if( getGroupingMode() == GroupingMode.PACKAGE ) {
                int l = selectedObjects.length;
                for (int i = 0; i < l; i++) {
                    if( selectedObjects[i] instanceof PackageStats) {
                        packageSelected = true;
                        break;
                    }
                }
            }

            ClassHeapStats[] objectRefs;

            // Once any package is selected, only package entries count: their classes are expanded
            // and plain class rows in the same selection are dropped. For example, package A with
            // 3 classes plus class X gives objectRefs of A's 3 classes and a description of 1
            // package.
            if (packageSelected) {
                int l = selectedObjects.length;
                ArrayList<PackageStats> packages = new ArrayList<PackageStats>();
                ArrayList<ClassHeapStats> classes = new ArrayList<ClassHeapStats>();
                for (int i = 0; i < l; i++) {
                    ClassHeapStats objectRef = selectedObjects[i];
                    if (objectRef instanceof PackageStats) {
                        PackageStats packageObjectRef = (PackageStats) objectRef;
                        packages.add(packageObjectRef);
                        for (ClassHeapStats classRef : packageObjectRef.getClasses()) {
                            classes.add(classRef);
                        }
                    }
                }

                objectRefs = classes.toArray(new ClassHeapStats[classes.size()]);
                entityDescription = new PackageDescription(packages.toArray(new ClassHeapStats[packages.size()]), pending,
                        getView().getHeapWalker());
            }
            else {
                objectRefs = selectedObjects;
                entityDescription = new ClassGroupDescription(objectRefs, pending,
                        getView().getHeapWalker());
            }

            // In pending mode only objects passing isClassInstance contribute ids, so the id list
            // may be empty. Otherwise all objectRefs are sent as a filter for the current
            // snapshot.
            if (pending) {
                ClassLookup<ClassInfo> classLookup = getView().getHeapWalker().getSectionPanel().getClassLookup();
                List<Long> objectIds = new ArrayList<Long>();
                for (ClassHeapStats objectRef : objectRefs) {
                    if (isClassInstance(objectRef, classLookup)) {
                        objectIds.add(objectRef.getObjectId());
                    }
                }
                message = new FlagRequest(0, objectIds, false, true);
            }
            else {
                message = new FilterRequest(getSnapshotId(), Arrays.asList(objectRefs), false);
            }
            useResult(message, entityDescription);

            // Cleared after sending, so the next use is a normal filter unless UseClassesAction
            // sets the flag again.
            pending = false;
        }

    }

    /**
     * The content view built by createContentView; it owns the table, models and export, and it
     * writes the shared selection back into the outer view.
     */
    public class ClassesPanel extends ViewPanel<ClassHistogramModel> {

        private ClassesPanel(HeapWalkerView walker) {
            super(ClassesView.this, walker, false);
            initialize("Heap Walker - Classes");
        }

        public ShowSourceAction getInstanceAction() {
            return instanceAction;
        }

        public ShowBytecodeAction getReferrerAction() {
            return referrerAction;
        }

        @Override
        public void updateActions() {
            super.updateActions();
            ClassesView.this.updateActions();
        }

        @Override
        protected void afterBuild() {
            super.afterBuild();
            final JTable table = getTable();
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    if (!instanceAction.isEnabled() && table.getSelectedRow() > -1) {
                        instanceAction.setEnabled(true);
                        referrerAction.setEnabled(true);
                    }
                }
            });
        }

        @Override
        protected void configureMenu(MenuBuilder menuBuilder) {
            super.configureMenu(menuBuilder);
            menuBuilder.createItemLast( instanceAction, MenuBuilder.PRIORITY_MEDIUM );
            menuBuilder.createItemLast( referrerAction, MenuBuilder.PRIORITY_MEDIUM );
            menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        }

        @Override
        protected ClassHistogramModel createModel() {
            // Non-root models back each package's children through create, and createRootModel
            // builds the top-level one.
            return new ClassHistogramModel(this, false);
        }

        @Override
        protected void applyRootState(SortableTableModel model, ArrayList<?> rows) {
            super.applyRootState(model,rows);
        }

        @Override
        protected ClassHistogramModel createRootModel() {
            return new ClassHistogramModel(this, true);
        }

        @Override
        public SettingsBase getCurrentItem() {
            return getModel().getSession().getHeapWalkerConfig();
        }

        @Override
        protected String getSortLabel() {
            return "Classes";
        }

        @Override
        protected SortMenuSection createPopupMenu() {
            return new ClassHistogramColumns(this);
        }

        @Override
        protected void addInfoRows(List<ToolItem> rows) {
            addSummaryEntries(rows);
            super.addInfoRows(rows);
        }

        @Override
        protected synchronized boolean writeBody(PrintWriter out, File file) {
            super.writeBody(out, file);
            writeSelectionHtml(out, file);
            return true;
        }

        protected boolean supportsExport() {
            return true;
        }

        @Override
        public boolean applySelection(Object[] objects) {
            boolean res = objects != null;
            selectedObjects = (ClassHeapStats[]) objects;
            if (objects != null) {
                if (selectedObjects.length == 1 && selectedObjects[0].getInstanceCount() == 1) {
                    setPendingSelection(getView().getChronoButton());
                } else {
                    setPendingSelection(getView().getAllocationsButton());
                }
            } else {
                setPendingSelection(null);
            }
            updateActions();
            return res;
        }

        @Override
        protected Row createRow(Object objectRef, SortableTableModel model) {
            ClassHeapStats classHeapStats = (ClassHeapStats) objectRef;
            ValueRow summaryRow = new SummaryRowBase(classHeapStats, model);
            if (classHeapStats instanceof PackageStats) {
                PackageStats packageStats = (PackageStats) classHeapStats;
                SortableTableModel tableModel = (SortableTableModel) packageStats.getTableModel();
                for (ClassHeapStats classHeapStats1 : (ArrayList<ClassHeapStats>) (ArrayList) tableModel.getVisibleRows()) {
                    summaryRow.addChild(new AltItemNode(classHeapStats1, tableModel));
                }
            }
            return summaryRow;
        }

        @Override
        protected Object[] newRowArray(int size) {
            return new ClassHeapStats[size];
        }

        @Override
        protected boolean isRowMode() {
            return isTreeView();
        }

        public ClassesView getOuter() {
            return ClassesView.this;
        }
    }
}
