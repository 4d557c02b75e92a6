package com.zendeno.frontend.aggregation;

import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.frontend.AppContext;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.settings.AllObjectsSettings;
import com.zendeno.frontend.settings.ExportAction;
import com.zendeno.frontend.settings.view.choices.ViewType;
import com.zendeno.frontend.sortedtable.SortMenuSection;
import com.zendeno.frontend.views.FrontendModel;

import java.util.Set;

/**
 * This class implements the view for object statistics
 */
public class AllObjectsView extends AbstractAggregationView<ObjectSummaryModel> {

    /**
     * The preference key that identifies this view in stored settings.
     */
    private static final String ALL_OBJECTS_KEY = "zendeno.views.memory.allObjects";

    /**
     * Compute the default row limit for this view.
     *
     * @param context the application context
     *
     * @return the row limit
     */
    public static int computeRowLimit(AppContext context) {
        int maxRows = context.getMaxRows();

        // A limit above 10 is used unchanged; a smaller one is scaled by the allocation interval,
        // capped at 10.
        if (maxRows > 10) {
            return maxRows;
        }

        FrontendSessionController controller = context.getController();
        int allocInterval = controller.getAllocationEvery();
        // For example, maxRows 2 and an interval of 3 give min(10, 6) = 6; maxRows 5 and an
        // interval of 4 give 10.
        return Math.min(10, maxRows * allocInterval);
    }

    /**
     * Creates the all objects view.
     *
     * @param parentView the view in which this view is displayed
     */
    public AllObjectsView(FrontendModel parentView) {
        super(parentView);
        setTitle("All Objects");
    }

    @Override
    public String getPreferenceKey() {
        return ALL_OBJECTS_KEY;
    }

    public boolean isShowingView(String name) {
        return name.equals("allObjects") && isShowing();
    }

    @Override
    public void updateRecordState() {
        super.updateRecordState();
        // This view never shows a recording notice, so its controls are always enabled.
        setControlsEnabled(true);
    }

    @Override
    public String getViewName() {
        return "AllObjects";
    }

    @Override
    protected void loadData() {
        FrontendSessionController controller = getContext().getController();
        if (controller.isConnected() && !controller.isFrozen()) {
            prepareData();
            // Requests total heap usage, unlike the recorded view, which requests recorded heap
            // usage.
            controller.requestTotalHeapUsage();
        }
    }

    @Override
    public int getRowLimit() {
        return computeRowLimit(getContext());
    }

    public boolean isDefaultState() {
        return false;
    }

    @Override
    protected Set<ClassHeapStats> getObjects() {
        return getParentView().getAllObjects();
    }

    @Override
    protected Set<ClassHeapStats> getSelectedObjects() {
        return getParentView().getAllObjects();
    }

    @Override
    protected ExportAction createDataModel() {
        return new AllObjectsSettings(getContext());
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

    @Override
    protected ViewType getViewType() {
        return ViewType.ALL_OBJECTS;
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
