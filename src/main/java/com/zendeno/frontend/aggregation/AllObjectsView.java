/*
 * Shows per-class statistics for the parent view's live heap objects as an aggregation table, with
 * no recording mode. A refresh asks the session controller for the total heap usage. The
 * auto-update period comes from computeRowLimit, using the session window's interval and the
 * controller's allocation setting. Table models are ObjectSummaryModel instances: a plain model
 * and a root model built in package mode.
 */
package com.zendeno.frontend.aggregation;

import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.AllObjectsSettings;
import com.zendeno.frontend.settings.ExportAction;
import com.zendeno.frontend.sortedtable.SortMenuSection;
import com.zendeno.frontend.views.FrontendModel;

import java.util.Set;

/**
 * This class implements the view for object statistics
 */
public class AllObjectsView extends AbstractAggregationView<ObjectSummaryModel> {

    private static final String ALL_OBJECTS_KEY = "zendeno.views.memory.allObjects";

    /**
     * Compute the auto-update period of the heap views in seconds.
     *
     * @param context the application context
     *
     * @return the period
     */
    public static int computeRowLimit(SessionWindow context) {
        // Intervals above 10 are returned unchanged; otherwise the interval is multiplied by the
        // allocation setting and capped at 10. Example: interval 3 and setting 2 give min(10, 6) =
        // 6; interval 5 and setting 4 give min(10, 20) = 10; interval 20 gives 20.
        int maxRows = context.getInterval();

        if (maxRows > 10) {
            return maxRows;
        }

        FrontendSessionController controller = context.getSessionController();
        int allocInterval = controller.getAllocationEvery();
        return Math.min(10, maxRows * allocInterval);
    }

    /**
     * Creates the all objects view.
     *
     * @param parentView the view in which this view is displayed
     */
    public AllObjectsView(FrontendModel parentView) {
        super(parentView);
        initialize("All Objects");
    }

    public String getPreferenceKey() {
        return ALL_OBJECTS_KEY;
    }

    public boolean isViewEnabled(String viewId) {
        return viewId.equals("allObjects") && isShowing();
    }

    @Override
    public void startView() {
        super.startView();
        setControlsEnabled(true);
    }

    @Override
    public String getExportName() {
        return "AllObjects";
    }

    @Override
    protected void loadData() {
        FrontendSessionController controller = getModel().getSessionController();
        // Data is requested only while connected and not frozen; otherwise the call does nothing.
        if (controller.isConnected() && !controller.isFrozen()) {
            controller.requestTotalHeapUsage();
        }
    }

    @Override
    public int getAutoUpdateSeconds() {
        // Uses the computeRowLimit formula, with the view's model as the session window.
        return computeRowLimit(getModel());
    }

    public boolean isDefaultState() {
        return false;
    }

    @Override
    protected Set<ClassHeapStats> getObjects() {
        // Both the displayed set and the selected set are the parent view's live objects.
        return getParentView().getLiveObjects();
    }

    @Override
    protected Set<ClassHeapStats> getSelectedObjects() {
        return getParentView().getLiveObjects();
    }

    @Override
    protected ExportAction createDataModel() {
        return new AllObjectsSettings(getModel());
    }

    @Override
    protected ObjectSummaryModel createModel() {
        return new ObjectSummaryModel(this, false);
    }

    @Override
    protected ObjectSummaryModel createRootModel() {
        return new ObjectSummaryModel(this, true);
    }

    @Override
    protected SortMenuSection createPopupMenu() {
        return new AggregationToolBarBase(this);
    }

    /**
     * The allocation mode to be recorded.
     *
     * @return returns always <code>null</code>
     */
    @Override
    protected ObjectScope getRecordingMode() {
        return null;
    }
}
