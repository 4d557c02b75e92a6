/*
 * Shows per-class statistics for recorded allocations, switchable through a liveness mode between
 * live, garbage-collected and combined objects. The mode is stored in viewMode, chosen through a
 * GC mode control on the toolbar and menu, and read by getObjects and by ViewModeSummaryModel's
 * lookup and totals; a viewMode property event updates the controls and refreshes the view. Until
 * allocations have been recorded, a live session shows a notice card with the controls disabled,
 * and a record event switches to the table card. Build hooks create the actions before the base
 * setup, add the menu and toolbar items, and register for record status changes.
 */
package com.zendeno.frontend.aggregation;

import com.ui.widgets.MenuToolbarAction;
import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.heapdump.PackageStats;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.settings.ExportAction;
import com.zendeno.frontend.settings.RecordedObjectsTableFilter;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.views.card.RecordNoticePanel;
import com.zendeno.frontend.sortedtable.SortMenuSection;
import com.zendeno.frontend.views.FrontendModel;
import com.zendeno.frontend.views.memory.actions.ClearAction;
import com.zendeno.frontend.views.memory.actions.GcModeControl;
import com.zendeno.frontend.views.memory.actions.RecordAction;
import com.zendeno.frontend.views.memory.recording.RecordStatus;
import com.zendeno.frontend.views.memory.actions.SnapshotAction;
import com.zendeno.frontend.allocationviews.AllocationsViewBase;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;

public class RecordedObjectsView extends AbstractAggregationView<ViewModeSummaryModel> {

    private static final String RECORDED_OBJECTS_KEY = "zendeno.views.memory.recordedObjects";
    private static final String RECORD_NOTICE_KEY = "recordNotice";

    /**
     * Toolbar action whose menu is a GC mode control; its active item follows viewMode.
     */
    private MenuToolbarAction livenessAction;
    private RecordAction recordAction;
    private ClearAction clearAction;
    private SnapshotAction snapshotAction;

    private JMenuItem recordMenuItem;
    private AbstractButton recordButton;
    /**
     * Created in configureMenu, so it is null until the menu is built.
     */
    private GcModeControl gcModeControl;

    /**
     * Liveness mode of the view, LIVE by default; record controls are visible only when it is not
     * LIVE.
     */
    private ObjectScope viewMode = ObjectScope.LIVE;
    private RecordNoticePanel recordNotice;

    public RecordedObjectsView(FrontendModel parentView) {
        super(parentView);
        initialize("Recorded Objects");
    }

    public String getPreferenceKey() {
        return RECORDED_OBJECTS_KEY;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (gcModeControl != null) gcModeControl.setEnabled(enabled);
    }

    public RecordAction getRecordAction() {
        return recordAction;
    }

    public MenuToolbarAction getLivenessAction() {
        return livenessAction;
    }

    public ClearAction getClearAction() {
        return clearAction;
    }

    public SnapshotAction getSnapshotAction() {
        return snapshotAction;
    }

    @Override
    public ObjectScope getRecordingMode() {
        return viewMode;
    }

    public boolean isViewEnabled(String viewId) {
        return viewId.equals("heapUsage") && isShowing();
    }

    /**
     * Selects the current selection in the parent's list view, in the current liveness mode;
     * selectAll does the same with the tree view.
     */
    public void selectRecorded() {
        selectInView(getParentView().getListView());
    }

    public void selectAll() {
        selectInView(getParentView().getTreeView());
    }

    @Override
    public String getExportName() {
        return "RecordedObjects";
    }

    private void selectInView(AllocationsViewBase other) {
        HeapObjectRef objectRef = getSelectedObject();

        // With nothing selected, the other view is left as it is and is not brought forward.
        if (objectRef == null) {
            return;
        }

        // At package level a package entry is selected by its label; any other entry is selected
        // as a single class.
        if (getAggregationLevel() == GroupingMode.PACKAGE && objectRef instanceof PackageStats) {
            PackageStats stats = (PackageStats) objectRef;
            other.selectPackage(stats.getLabel(null), viewMode);
        } else {
            other.selectClasses(new HeapObjectRef[] {objectRef}, viewMode);
        }
        getParentView().selectView(other);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // A viewMode event keeps the GC mode control, the sort toolbar, the liveness action and
        // its menu in step with the new mode, and shows the record item and button only outside
        // LIVE.
        if (event.getPropertyName().equals("viewMode")) {
            viewMode = (ObjectScope)event.getNewValue();
            int position = gcModeControl.selectMode(viewMode);
            ((AggregationToolBar)getSortMenu()).setRecordingMode(viewMode);

            livenessAction.activateItem(position);
            ((GcModeControl)livenessAction.getMenu()).selectMode(viewMode);
            boolean recordVisible = viewMode != ObjectScope.LIVE;
            recordMenuItem.setVisible(recordVisible);
            recordButton.setVisible(recordVisible);

            if (isShowing()) {
                refreshView();
            }
        } 
        else if (event.getPropertyName().equals("resetGC")) {
            getModel().getSessionController().markHeapUsageDirty();
            setActive(true);
            loadData();
        } 
        else if (event.getPropertyName().equals("record") && (Boolean) event.getNewValue()) { 
        	setCurrentCard("enabled");
        	setControlsEnabled(true);
        }
        else {
            super.propertyChange(event);
        }
    }

    @Override
    public int getAutoUpdateSeconds() {
        // Unlike AllObjectsView, this view uses the session interval unchanged.
        return getModel().getInterval();
    }

    @Override
    protected void setControlsEnabled(boolean enabled) {
        super.setControlsEnabled(enabled);

        FrontendSessionController controller = getModel().getSessionController();
        boolean snapshot = controller.isSnapshot();

        livenessAction.setEnabled(enabled);
        // Recording is not offered for snapshots, even when the controls are enabled.
        recordAction.setEnabled(!snapshot && enabled);
    }

    @Override
    protected void onEmptySelection(boolean controllerOnline) {
        super.onEmptySelection(controllerOnline);

        // Clearing and snapshotting need an online, connected session.
        boolean modifyEnabled = controllerOnline && getModel().getSessionController().isConnected();

        if (modifyEnabled) {
            HeapObjectRef objectRef = getSelectedObject();

            if (getAggregationLevel() == GroupingMode.PACKAGE) {
                if (objectRef instanceof PackageStats) {
                    PackageStats packageStats = (PackageStats) objectRef;
                    String packageLabel = packageStats.getLabel(null);
                    // Array entries and default package entries cannot be cleared or snapshotted.
                    modifyEnabled = !PackageStats.isArrayKey(packageLabel) && !PackageStats.isDefaultPackageKey(packageLabel);
                }
            }
        }
        clearAction.setEnabled(modifyEnabled);
        snapshotAction.setEnabled(modifyEnabled);
    }

    @Override
    public void startView() {
        super.startView();
        FrontendSessionController context = getModel().getSessionController();
        // The notice is not needed once allocations have been recorded in this session.
        boolean noticeSuppressed = getParentView().getSummaryView().wasRecorded();
        // A snapshot never shows the notice; a live session shows it, with the controls disabled,
        // until something has been recorded.
        boolean cannotRecord = !noticeSuppressed && !context.isSnapshot();
        if (cannotRecord) {
            setCurrentCard(RECORD_NOTICE_KEY);
            setControlsEnabled(false);
        }
        else {
            setCurrentCard("enabled");
            setControlsEnabled(true);
        }
    }

    public boolean isDefaultState() {
        return true;
    }

    @Override
    protected void loadData() {
        FrontendSessionController controller = getModel().getSessionController();
        if (controller.isConnected() && !controller.isFrozen()) {
            // Requests the full heap usage data, whereas AllObjectsView requests only the total
            // heap usage.
            controller.requestHeapUsage();
        }
    }

    @Override
    protected Set<ClassHeapStats> getObjects() {
        FrontendModel parentView = getParentView();
        // GCED shows deallocations, ALL shows allocations merged with deallocations, and any other
        // mode shows allocations.
        if (viewMode == ObjectScope.GCED) {
            return parentView.getDeallocations();
        }
        else if (viewMode == ObjectScope.ALL) {
            return ClassHeapStats.merge(parentView.getAllocations(), parentView.getDeallocations());
        }
        else {
            return parentView.getAllocations();
        }
    }

    @Override
    protected Set<ClassHeapStats> getSelectedObjects() {
        // Selection always works on the allocations, whatever the liveness mode.
        return getParentView().getAllocations();
    }

    @Override
    protected ExportAction createDataModel() {
        return new RecordedObjectsTableFilter(getModel());
    }

    @Override
    protected void configureMenu(MenuBuilder builder) {
        super.configureMenu(builder);
        builder.createItemLast(clearAction, MenuBuilder.PRIORITY_LOW);
        builder.createItemLast(snapshotAction, MenuBuilder.PRIORITY_LOW);
        // The GC mode control is bound to the liveness action here, so setEnabled, propertyChange
        // and applyLiveness can use it only after the menu is built.
        gcModeControl = new GcModeControl(livenessAction, this);
        gcModeControl.setIcon(FrontendApplication.GC_ICON);
        builder.addItemLast(gcModeControl, MenuBuilder.PRIORITY_MEDIUM);
        recordMenuItem = builder.createItemLast(recordAction, MenuBuilder.PRIORITY_MEDIUM);
        // The initial visibility follows viewMode; later changes come through viewMode property
        // events.
        recordMenuItem.setVisible(viewMode != ObjectScope.LIVE);
        builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }

    @Override
    protected void configureToolBar(ToolBarBuilder builder) {
        super.configureToolBar(builder);
        builder.createButtonLast(livenessAction, ToolBarBuilder.MIDDLE);
        recordButton = builder.createButtonLast(recordAction, ToolBarBuilder.HIGH);
        recordButton.setVisible(viewMode != ObjectScope.LIVE);
    }

    @Override
    protected ViewModeSummaryModel createModel() {
        return new ViewModeSummaryModel(this, false);
    }

    @Override
    protected ViewModeSummaryModel createRootModel() {
        return new ViewModeSummaryModel(this, true);
    }

    @Override
    protected SortMenuSection createPopupMenu() {
        return new AggregationToolBar(this);
    }

    @Override
    protected void beforeBuild() {
        // The liveness action gets its own GC mode control as its menu, one not bound to an
        // action.
        livenessAction = new MenuToolbarAction(new GcModeControl(null, this), 0);
        livenessAction.putValue(Action.SHORT_DESCRIPTION, "Change the liveness mode for this view");
        recordAction = new RecordAction();
        // This view listens to the record action, so its record events reach propertyChange.
        recordAction.addPropertyChangeListener(this);
        clearAction = new ClearAction(this);
        snapshotAction = new SnapshotAction(this);
        // The superclass setup runs after the actions exist, so that steps depending on them
        // can find them.
        super.beforeBuild();
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();
        RecordStatus recordStatus = getParentView().getSummaryView();
        recordNotice = new RecordNoticePanel(this, recordStatus, "Press", "to record allocation data");
        onItemChanged();
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        // Registered under the key that startView uses to show the notice.
        addCard(recordNotice, RECORD_NOTICE_KEY);
    }

    @Override
    protected void afterBuild() {
        super.afterBuild();

        // listen to changes in the record status
        RecordStatus recordStatus = getParentView().getSummaryView();
        // Record status changes, such as the record event, arrive in propertyChange.
        recordStatus.addPropertyChangeListener(this);
    }

    @Override
    protected void addInfoRows(List<ToolItem> data) {
        super.addInfoRows(data);
        data.add(new ToolItem("Garbage collector mode", gcModeControl.getControl()));
    }

    @Override
    protected void addFormatOption(List<Descriptor2> parameters) {
        super.addFormatOption(parameters);
        parameters.add(livenessOption);
    }

    @Override
    public boolean loadFormat(Properties p, ExportTarget.ExportFormat format) {
        // The liveness mode is applied before the base format; an unknown code stops loading and
        // returns false. A missing property passes null to ObjectScope.fromCode.
        if (!applyLiveness(p.getProperty("liveness", null))) {
            return false;
        }
        return super.loadFormat(p, format);
    }

    /**
     * Apply the liveness mode to this view.
     *
     * @param livenessCode the code of a liveness mode
     *
     * @return <code>true</code> if the liveness mode was applied, <code>false</code> otherwise
     */
    private boolean applyLiveness(String livenessCode) {
        ObjectScope livenessMode = ObjectScope.fromCode(livenessCode);
        // A code that ObjectScope.fromCode does not know returns false here and leaves viewMode
        // unchanged.
        if (livenessMode == null) {
            System.err.println("Cound not find liveness mode with name \"" + livenessCode + "\"");
            return false;
        }

        gcModeControl.selectMode(livenessMode);
        viewMode = livenessMode;
        return true;
    }
}
