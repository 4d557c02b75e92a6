/*
 * Shows a heap walker object set as an allocation-time histogram in which the user drags out time
 * intervals and turns them into a new object selection. The inner ChronoTimeTable owns the
 * AllocationTimeHistogram chart widget. onShow pushes the heap walker's current counters into it
 * through showData, and the header shows the unrecorded count taken from the same reply.
 * ShowIntervalsAction reads the chart's intervals, builds labels and ranges from them and passes
 * both to useResult. View state carries the interval list through NodeListState, and the restoring
 * flag marks the next showData call as a restore.
 */
package com.zendeno.frontend.allocations.view;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.core.comm.message.CompositeMessage;
import com.zendeno.core.comm.messages.CounterListReply;
import com.zendeno.core.heapdump.IntPair;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.HeapWalkerSettings;
import com.zendeno.frontend.settings.ViewSettingsDialog;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings.views.ChartViewSettings;
import com.zendeno.frontend.settings.views.TimeViewConfig;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.chart.BookmarkManager;
import com.zendeno.frontend.chart.ChartPopupMenu;
import com.zendeno.frontend.chart.IntRange;
import com.zendeno.frontend.chart.TimelineBase;
import com.zendeno.frontend.chart.AbstractGraphPanel;
import com.zendeno.frontend.views.HeapWalkerView;
import com.zendeno.frontend.views.SessionFrame;
import com.zendeno.frontend.trace.BookmarkSupport;
import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.zendeno.frontend.view.descriptions.TimePeriodDescription;
import com.zendeno.frontend.view.actions.ControllerAction;
import com.zendeno.frontend.heapwalker.chrono.AllocationTimeHistogram;
import com.zendeno.frontend.heapwalker.chrono.ChronoTablePanel;
import com.zendeno.frontend.heapwalker.chrono.SelectBookmarksAction;
import com.zendeno.frontend.view.state.NodeListState;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HeapChronoView extends BaseTreeView
{
    //~ Static Fields/Initializers -----------------------------------------------------------------

    public static final String               NAME      = "chrono";
    public static final String               VIEW_ID   = "zendeno.views.heapwalker.chrono";
    public static final Icon                 ICON      = FrontendApplication.loadIcon("heap_chrono_48.png");

    /**
     * Shared fallback config that ChronoTimeTable.getViewConfig returns when the session has no
     * profiling session.
     */
    private static final ChartViewSettings NO_DATA = new ChartViewSettings(null);

    //~ Instance fields ----------------------------------------------------------------------------

    private ShowIntervalsAction   useAction;
    private ChronoTimeTable       chronoTable;
    private JLabel                unrecordedLabel;

    /**
     * Set by restoreViewState and read by the next showData, which passes it to setData and then
     * resets it, so only the load right after a restore is flagged.
     */
    private boolean               restoring;

    //~ Constructors -------------------------------------------------------------------------------

    public static TreeModelHolder<SessionWindow> createChronoView(HeapWalkerView heapWalkerView)
    {
        // The provider's copy is cast to SessionFrame, so the provider must produce one; call
        // recording is switched on before the frame is returned as the model holder.
        SessionFrame sessionFrame = (SessionFrame) heapWalkerView.getProvider().copy();
        sessionFrame.setCallRecording(true);
        return sessionFrame;
    }

    public HeapChronoView(HeapViewPanel walkerPanel)
    {
        super(walkerPanel, true);
    }

    //~ Methods ------------------------------------------------------------------------------------

    public ChronoTimeTable getChronoTable()
    {
        return chronoTable;
    }

    @Override
    public String getTitle()
    {
        return VIEW_ID;
    }

    @Override
    public void setUseEnabled(boolean useEnabled) {
        super.setUseEnabled(useEnabled);
    }

    @Override
    public synchronized void onShow()
    {
        // The counters may be null, and showData handles that by clearing the chart and showing
        // zero.
        showData(getView().getHeapWalker().getCurrentSettings().getCounters());
    }

    public synchronized void showData(CounterListReply data)
    {
        // A null reply clears the chart and resets the unrecorded count to 0.
        if (data == null) {
            chronoTable.getChartWidget().setData(null, false);
            setUnrecordedCount(0);
        } else {
            chronoTable.getChartWidget().setData(data, restoring);
            // The unrecorded count in the header is the second value of the first item in the
            // reply.
            setUnrecordedCount(data.getItems().get(0).getSecond());
        }

        // The flag is reset after every call, including the null case, so a restore affects only
        // one load.
        restoring = false;
    }

    @Override
    public ViewStateBase createViewState()
    {
        return new NodeListState();
    }

    @Override
    public void saveViewState(ViewStateBase selection)
    {
        super.saveViewState(selection);
        // The cast holds because createViewState produces a NodeListState; the intervals are put
        // into a new list, so the saved state holds its own list object.
        NodeListState s = (NodeListState) selection;
        s.setNodes(new ArrayList<IntRange>(chronoTable.getChartWidget().getIntervals()));
    }

    @Override
    public void restoreViewState(ViewStateBase selection)
    {
        if (selection != null) {
            NodeListState s = (NodeListState) selection;
            // Intervals are set before onShow, so the data load below runs with restoring set to
            // true.
            chronoTable.getChartWidget().setIntervals(new ArrayList<IntRange>(s.getNodes()));
            restoring = true;
        }

        // onShow runs even when selection is null, which reloads the counters without restoring
        // any intervals.
        onShow();
        chronoTable.refreshPanel();
        super.restoreViewState(selection);
    }

    @Override
    public void clearPendingSelection(boolean restore)
    {
        super.clearPendingSelection(restore);
        // Clearing a pending selection also disables the use action.
        updateUseEnabled(false);
    }

    @Override
    public void showGeneralHelp()
    {
        // Help for this view opens the CHRONO section of the heap walker's walker panel.
        getView().getHeapWalker().getWalkerPanel().showTab(HeapWalkerSettings.SettingsSection.CHRONO);
    }

    @Override
    public void refreshOnEvent(ChartEvent ev) {
        super.refreshOnEvent(ev);
        // Chart events reach the table only after the base view has handled them.
        chronoTable.onEvent(ev);
    }

    @Override
    public Icon getIcon() {
        return ICON;
    }

    @Override
    protected HeapViewAction getViewAction()
    {
        return getView().getSnapshotButton();
    }

    @Override
    protected Action createUseAction()
    {
        // Returns the instance built in initAction, and null if initAction has not run yet.
        return useAction;
    }

    @Override
    protected JPanel createContentPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(getBackground());
        panel.add(createHeaderPanel(), BorderLayout.NORTH);
        // chronoTable and the header's unrecordedLabel are created in initComponents, which must
        // run before this panel is built.
        panel.add(chronoTable, BorderLayout.CENTER);
        return panel;
    }

    @Override
    protected void initAction()
    {
        super.initAction();
        // createUseAction hands out this same instance.
        useAction = new ShowIntervalsAction(this);
    }

    @Override
    protected void initComponents()
    {
        super.initComponents();
        // The heap walker's parent tabs are cast to HeapWalkerView and passed on as the timeline's
        // view.
        HeapWalkerView view = (HeapWalkerView) getView().getHeapWalker().getParentTabs();
        chronoTable = new ChronoTimeTable(view);
        unrecordedLabel = new JLabel("");
        // The use menu button is hidden for this view.
        getUseMenuButton().setVisible(false);
    }

    @Override
    protected void restoreUseButton() {
        super.restoreUseButton();
        // The use button mirrors the renderer's "enabled" property: each change of that property
        // copies the renderer's current state onto the button, and other property changes are
        // ignored.
        chronoTable.getRenderer().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("enabled")) {
                    getUseButton().setEnabled(chronoTable.getRenderer().isEnabled());
                }
            }
        });
    }

    @Override
    protected MenuBuilder getSelectionData()
    {
        return chronoTable.getMenuBuilder();
    }

    @Override
    public Action getSelectAction()
    {
        return chronoTable.getSelectionHelper();
    }

    @Override
    protected void addButtons(Box buttonBox) {
        super.addButtons(buttonBox);
        // A 5-pixel gap separates the base buttons from the histogram's own controls.
        buttonBox.add(Box.createHorizontalStrut(5));
        chronoTable.getChartWidget().addControls(buttonBox);
    }

    private JPanel createHeaderPanel()
    {
        JPanel headerPanel = new JPanel(new GridBagLayout());
        headerPanel.setBackground(getBackground());
        // One constraints object is reused for all three labels, so settings carry over; the hint
        // in the second row keeps weightx 1.0 and horizontal fill from the count label.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        // The 5-pixel right inset separates the bold caption from the count.
        c.insets = new Insets(0, 0, 0, 5);

        JLabel label = new JLabel("Unrecorded objects:");
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        headerPanel.add(label, c);

        c.gridx = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        headerPanel.add(unrecordedLabel, c);

        // In the second row, gridwidth 2 makes the hint span both the caption column and the count
        // column.
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 2;
        headerPanel.add(new JLabel("Click and drag to select objects"), c);

        return headerPanel;
    }

    private void setUnrecordedCount(int unrecordedCount) {
        unrecordedLabel.setText(String.valueOf(unrecordedCount));
    }

    //~ Inner Classes ------------------------------------------------------------------------------

    private class ShowIntervalsAction extends ControllerAction
    {
        public ShowIntervalsAction(HeapChronoView owner)
        {
            super(owner);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The action is guarded by the use button's state and does nothing while the button is
            // disabled.
            if (!HeapChronoView.this.getUseButton().isEnabled()) {
                return;
            }
            super.actionPerformed(e);
            AllocationTimeHistogram model = chronoTable.getChartWidget();
            List<IntRange> intervals = model.getIntervals();
            // labels and resultIntervals are filled in the same order, so index i in each refers
            // to the same interval.
            String[] labels = new String[intervals.size()];
            List<IntPair> resultIntervals = new ArrayList<IntPair>(intervals.size());
            int i = 0;
            for (IntRange interval : intervals) {
                // The start is clamped at 0 for the label only. An interval with min -5 and max 40
                // is labelled from formatValue(0) to formatValue(40), while createRange still
                // receives the unclamped interval.
                labels[i] = "from " + model.formatValue(Math.max(0, interval.getMin()), 0) + " to " +
                        model.formatValue(interval.getMax(), 0);
                resultIntervals.add(model.createRange(interval));
                i++;
            }

            TimePeriodDescription description = new TimePeriodDescription(labels, HeapChronoView.this.getView().getHeapWalker());
            // The message pairs the object count with the ranges, and the description carrying the
            // labels goes to useResult alongside it.
            CompositeMessage message = new CompositeMessage(HeapChronoView.this.getObjectCount(), resultIntervals);
            HeapChronoView.this.useResult(message, description);
        }
    }

    /**
     * Timeline table that hosts the allocation-time histogram for the owning view and supplies its
     * config, export columns, popup menu and the bookmark-based select action.
     */
    public class ChronoTimeTable extends
        TimelineBase<SessionWindow, AllocationTimeHistogram>
    {
        private SelectBookmarksAction selectionHelper;

        //~ Constructors ---------------------------------------------------------------------------

        public ChronoTimeTable(HeapWalkerView view)
        {
            super(view);
            // The title passed to initialize is fixed and does not depend on the current class.
            initialize("Heap Walker - Time");
        }

        //~ Methods ----------------------------------------------------------------------------

        public SelectBookmarksAction getSelectionHelper() {
            // Null until createActions has run.
            return selectionHelper;
        }

        @Override
        public TimeViewConfig getViewConfig()
        {
            SessionWindow session = getFrontend();
            ProfilingSession profilingSession = session.getProfilingSession();
            if (profilingSession == null) {
                // Without a profiling session, the shared NO_DATA settings are returned instead of
                // null.
                return NO_DATA;
            }
            return profilingSession.getTimeViewConfig();
        }

        @Override
        protected BookmarkManager createBookmarkManager()
        {
            return new BookmarkSupport(this);
        }

        /**
         * Nothing is prepared here, because data reaches the chart widget through
         * HeapChronoView.showData.
         */
        @Override
        protected void prepareData()
        {
        }

        @Override
        protected AllocationTimeHistogram createChartWidget()
        {
            return new AllocationTimeHistogram(this);
        }

        @Override
        protected ViewSettingsDialog createSettingsDialog()
        {
            return null;
        }

        @Override
        protected void fillHeaderRow(List<String> names)
        {
            // These are the header columns for table export, and hasMoreRows supplies the matching
            // row values.
            names.add("Time");
            names.add("Count");
        }

        @Override
        protected boolean hasMoreRows(int row, List<String> values)
        {
            // Values for an export row come from the histogram bin at that index, and the
            // histogram's boolean result is returned unchanged.
            return getChartWidget().getBinValues(row, values);
        }

        @Override
        protected boolean supportsFormat(ExportTarget.ExportFormat exportFormat) {
            // CSV export is offered even when the superclass would refuse.
            return super.supportsFormat(exportFormat) || (exportFormat instanceof ExportTarget.CsvFormat);
        }

        @Override
        protected String getDisplayName()
        {
            // Requires a current object set of a single class; otherwise this throws.
            com.zendeno.frontend.views.heapwalker.HeapWalkerView walker = HeapChronoView.this.getView().getHeapWalker();
            // The class is looked up in the section panel by the current set's value.
            return walker.getSectionPanel().findClass(walker.getCurrentSet().getValue()).getClassName();
        }

        @Override
        protected ChartPopupMenu createPopupMenu()
        {
            // The popup menu is a ChronoTablePanel bound to this table.
            return new ChronoTablePanel(this);
        }

        public HeapChronoView getOwner()
        {
            return HeapChronoView.this;
        }

        @Override
        public AbstractGraphPanel.IntervalMode getIntervalMode()
        {
            // Several intervals may be selected at once, which is why ShowIntervalsAction iterates
            // over a list.
            return AbstractGraphPanel.IntervalMode.MULTIPLE_INTERVALS;
        }

        protected boolean isEditable()
        {
            return false;
        }

        @Override
        protected void createActions() {
            super.createActions();
            // Created after the superclass actions. Both getSelectionHelper and
            // HeapChronoView.getSelectAction return this instance.
            selectionHelper = new SelectBookmarksAction(this);
        }
    }
}
