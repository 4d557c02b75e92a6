/*
 * Table of per-method call statistics for a profiling session. A card layout shows a prompt to
 * start recording, a prompt to stop it, or a split pane with the table above a
 * MethodDistributionGraph. Replies reach dataAvailable: a ready SessionStatusReply triggers a
 * statistics request, and a ListMessage is put into the table model through
 * FrontendApplication.invokeLater, which also switches to the split pane. Selecting a row enables
 * the details, source and bytecode actions and reloads the graph, while the thread-status combo
 * box rebuilds the rows and restores the selection. For snapshots the record action is disabled
 * and statistics are requested on refresh instead of recorded.
 */
package com.zendeno.frontend.methodstats;

import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.ListMessage;
import com.zendeno.core.comm.messages.SessionStatusReply;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.core.heapdump.SlotStats;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.views.SessionFrame;
import com.zendeno.frontend.methodstats.toolbar.AddExceptionalMethodAction;
import com.zendeno.frontend.methodstats.toolbar.StatisticsToggleAction;
import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.zendeno.frontend.sortedtable.SortMenuSection;
import com.zendeno.frontend.sortedtable.TableSource;
import com.zendeno.frontend.showsource.ShowBytecodeAction;
import com.zendeno.frontend.showsource.ShowSourceAction;
import com.zendeno.frontend.settings.MethodStatisticsSettings;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.trace.GlobalFiltersButton;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.window.ui.threadselector.ThreadStatusComboBox;
import com.zendeno.frontend.views.card.RecordNoticePanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class MethodStatisticsView extends AbstractTableView<SessionWindow, MethodStatisticsTableModel> implements DataAvailableListener {
    /**
     * Identifier returned by getViewId.
     */
    private static final String VIEW_ID = "zendeno.views.cpu.statistics";

    /**
     * The two prompt card names, also stored in state to tell which card is shown.
     */
    private static final String START_RECORDING_ACTION = "startStatsRecording";
    private static final String STOP_RECORDING_ACTION = "stopStatsRecording";

    private StatisticsToggleAction recordButton;

    private RecordNoticePanel startPrompt;
    private RecordNoticePanel stopPrompt;
    private ThreadStatusComboBox threadFilter;
    private GlobalFiltersButton summaryPanel;

    /**
     * Rows to show on the next snapshot refresh; refresh shows them once and then clears the
     * field.
     */
    private ArrayList<SlotStats> pendingMethods;

    private AddExceptionalMethodAction detailsAction;
    private ShowSourceAction drillDownAction;
    private ShowBytecodeAction exportAction;

    private MethodDistributionGraph distributionGraph;

    /**
     * Settings view returned by getSettingsView; created in buildComponents.
     */
    private MethodStatisticsSettings cpuChart;

    /** The card shown: the record prompt, the stop prompt or the table with the graph. */
    private String state = START_RECORDING_ACTION;

    /**
     * Static because it runs inside the constructor's super call, before any instance field
     * exists. It calls copy() on the CpuView's provider, casts the result to SessionFrame and
     * turns call recording on for it.
     */
    private static TreeModelHolder<SessionWindow> createSelectionHandler(CpuView cpuView) {
        SessionFrame frame = (SessionFrame)cpuView.getProvider().copy();
        frame.setCallRecording(true);
        return frame;
    }

    public MethodStatisticsView(CpuView cpuView) {
        super(cpuView, createSelectionHandler(cpuView));
        initialize("Method Statistics");
    }

    @Override
    public SettingsView getSettingsView() {
        return cpuChart;
    }

    public AddExceptionalMethodAction getDetailsAction() {
        return detailsAction;
    }

    public ShowSourceAction getDrillDownAction() {
        return drillDownAction;
    }

    public ShowBytecodeAction getBytecodeAction() {
        return exportAction;
    }

    /**
     * Returns null when no row is selected; the three name getters share this pattern through
     * getSelectedMethodInfo.
     */
    public String getSelectedClassName() {
        MethodInfo2 method = getSelectedMethodInfo();
        if(method == null) {
            return null;
        }
        return method.getOwningClass().getName();
    }

    public String getSelectedMethodName() {
        MethodInfo2 method = getSelectedMethodInfo();
        if(method == null) {
            return null;
        }
        return method.getMethodName();
    }

    public String getSelectedMethodSignature() {
        MethodInfo2 method = getSelectedMethodInfo();
        if(method == null) {
            return null;
        }
        return method.getMethodSignature();
    }

    public ProfilingSession getSource() {
        return getModel().getSession();
    }

    /** The selected method as the source of the show source / bytecode actions. */
    private class SelectedMethodSource implements TableSource {
        /**
         * Each getter reads the selection at call time, so the actions see the row selected when
         * they run, not the one selected at construction.
         */
        public String getTitle() {
            return getSelectedClassName();
        }

        public String getKey() {
            return getSelectedMethodName();
        }

        public String getName() {
            return getSelectedMethodSignature();
        }

        public ProfilingSession getSource() {
            return MethodStatisticsView.this.getSource();
        }
    }

    /**
     * The split pane is named by the string "splitPaneEnabled" in state but shown as SPLIT_CARD;
     * the prompt cards are shown under their own names.
     */
    private void setState(String card) {
        state = card;
        setCurrentCard("splitPaneEnabled".equals(card) ? SPLIT_CARD : card);
    }

    private String getState() {
        return state;
    }

    /**
     * Null when nothing is selected (selected row -1); otherwise the row's object from the data
     * model, cast to SlotStats.
     */
    public SlotStats getSelectedMethod() {
        int row = getTable().getSelectedRow();
        if(row < 0) {
            return null;
        }
        return (SlotStats)getDataModel().getRow(row); 
    }

    private MethodInfo2 getSelectedMethodInfo() {
        SlotStats method = getSelectedMethod();
        if(method == null) {
            return null;
        }
        // The method description is looked up in the main panel by the slot's timestamp.
        return getModel().getMainPanel().findMethod(method.getTimestamp());
    }

    public void clearRows() {
        getDataModel().clearRows();
    }

    @Override
    protected SortMenuSection createPopupMenu() {
        return new MethodStatisticsSummary(this);
    }

    @Override
    protected boolean isSelectOnPopup() {
        return true;
    }

    @Override
    public SettingsBase getCurrentItem() {
        return getModel().getSession().getMethodStatisticsSettings();
    }

    @Override
    protected String getSortLabel() {
        return "method statistics";
    }

    @Override
    protected void onItemChanged() {
    }

    @Override
    protected MethodStatisticsTableModel createModel() {
        return new MethodStatisticsTableModel(this);
    }

    @Override
    public String getViewId() {
        return VIEW_ID;
    }

    public ThreadStatus2 getThreadFilter() {
        // ALL is returned until buildComponents has created the combo box.
        return threadFilter == null ? ThreadStatus2.ALL : threadFilter.getSelectedStatus();
    }


    /**
     * Synchronized on the view, so replies are handled one at a time; other reply types are
     * ignored.
     */
    public synchronized void dataAvailable(DataAvailableEvent event) {
        BaseReply data = event.getData();
        if(data instanceof ListMessage) {
            handleRecordedData((ListMessage)data);
        }
        else if(data instanceof SessionStatusReply) {
            handleRecordingStatus((SessionStatusReply)data);
        }
    }

    private void handleRecordedData(ListMessage data) {
        showRecordedMethods(data.getItems());
    }

    private void showRecordedMethods(final ArrayList<SlotStats> methods) {
        FrontendApplication.invokeLater(new Runnable() {
            public void run() {
                setState("splitPaneEnabled");
                // The selection is cleared before the rows are replaced, so the old selected index
                // does not carry over to the new list.
                getTable().clearSelection();
                getDataModel().setRows(methods);
            }
        }); 
    }

    private void handleRecordingStatus(SessionStatusReply reply) {
        // Only a ready status leads to a statistics request; the table itself is filled only when
        // a ListMessage arrives.
        if(reply.isReady()) {
            FrontendSessionController controller = getModel().getSessionController();
            controller.requestMethodStatistics();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        FrontendSessionController controller = getModel().getSessionController();
        boolean snapshot = controller.isSnapshot();
        // A snapshot has no recording to wait for, so statistics are requested directly. If
        // pending rows exist, classes are requested and outstanding requests flushed, and those
        // rows are shown instead.
        if(snapshot) {
            if(pendingMethods != null) {
                controller.requestClasses();
                controller.flushPendingRequests();
                showRecordedMethods(pendingMethods);
                pendingMethods = null;
            }
            else {
                controller.requestMethodStatistics();
            }
        }
        else if (!recordButton.isRecording() && getDataModel().getRowCount() == 0) {
            setState(START_RECORDING_ACTION);
        }
        recordButton.setEnabled(!snapshot);
        // The graph is refreshed every time, whichever card is shown.
        distributionGraph.refreshContent();
    }

    /** An export (of a snapshot) asks for the statistics, as refresh does for the shown view. */
    @Override
    public boolean loadFormat(Properties properties, ExportTarget.ExportFormat format) {
        FrontendSessionController controller = getModel().getSessionController();
        controller.requestMethodStatistics();
        controller.flushPendingRequests();
        return super.loadFormat(properties, format);
    }

    @Override
    public void onHidden() {
        super.onHidden();
        getTable().clearSelection();
    }

    @Override
    public void showView() {
        super.showView();
        // Recording is possible only in a live session; suspendView disables the button until the
        // view is shown again.
        recordButton.setEnabled(!getModel().getSessionController().isSnapshot());
        // shown again with new View Filters: the rows are filtered with them
        getDataModel().refresh();
    }

    @Override
    public void suspendView() {
        super.suspendView();
        recordButton.setEnabled(false);
    }

    @Override
    protected boolean usesSplitPane() {
        return true;
    }

    @Override
    protected void beforeBuild() {
        // These actions must exist before the base class builds its menus and tool bars.
        TableSource selection = new SelectedMethodSource();
        detailsAction = new AddExceptionalMethodAction(this);
        // Both show actions share one SelectedMethodSource, so they act on whichever row is
        // selected when they run.
        drillDownAction = new ShowSourceAction(getModel(), selection);
        exportAction = new ShowBytecodeAction(getModel(), selection);
        // The record toggle is needed early because the prompt panels built in buildComponents,
        // the tool bar and the popup menu all reference it.
        recordButton = new StatisticsToggleAction(this);
        super.beforeBuild();
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();
        // Both prompts embed the same record action, so pressing it on either card toggles
        // recording.
        startPrompt = new RecordNoticePanel<SessionWindow>(this, recordButton, "Press", "to record method statistics");
        stopPrompt = new RecordNoticePanel<SessionWindow>(this, recordButton, "Method statistics is being recorded. Press", "to stop recording and show the recorded data.");
        threadFilter = new ThreadStatusComboBox(ThreadStatus2.ALL, false);
        summaryPanel = new GlobalFiltersButton(getModel(), getContentPanel(), true);
        distributionGraph = new MethodDistributionGraph(this);
        cpuChart = new MethodStatisticsSettings(getModel());
    }

    @Override
    public void onEvent(ChartEvent j) {
        super.onEvent(j);
        // Only events for the current session's statistics settings class are forwarded to the
        // graph; getCurrentItem needs a session here.
        if(getCurrentItem() != null && j.getClassName().equals(getCurrentItem().getClassName())) {
            distributionGraph.onEvent(j);
        }
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        // The prompt cards are registered under the same names setState passes to setCurrentCard.
        addCard(startPrompt, START_RECORDING_ACTION);
        addCard(stopPrompt, STOP_RECORDING_ACTION);
        JPanel contentPanel = getContentPanel();
        contentPanel.add(createStatusPanel(), "North");
        contentPanel.add(summaryPanel, "South");
        JPanel detailsPanel = getBottomPanel();
        detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(distributionGraph);
        JSplitPane splitPane = getSplitPane();
        // A resize weight of 1.0 gives all extra height to the upper pane, leaving the graph in
        // the bottom panel at its size; the divider starts 400 pixels down and can be collapsed
        // with the one-touch arrows.
        splitPane.setResizeWeight(1.0);
        splitPane.setDividerLocation(400);
        splitPane.setOneTouchExpandable(true);
    }

    @Override
    protected void afterBuild() {
        super.afterBuild();
        SessionWindow context = getModel();
        FrontendSessionController controller = context.getSessionController();
        // Registering for both reply types routes them into dataAvailable.
        controller.addListener(ListMessage.class, this);
        controller.addListener(SessionStatusReply.class, this);
        threadFilter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The selected row object is captured before the refresh because its index may
                // change when the filter rebuilds the rows.
                SlotStats selected = getSelectedMethod();
                getDataModel().refresh();
                updateHeaders();
                // restore the previous selection after the rows were rebuilt
                if(selected != null) {
                    int index = getDataModel().indexOf(selected);
                    if(index >= 0) {
                        getTable().getSelectionModel().setSelectionInterval(index, index);
                    }
                }
            }
        });
        getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // A non-empty selection goes through onEmptySelection(true), which enables the row
                // actions and loads the graph; a cleared selection only refreshes the graph
                // content.
                if(getTable().getSelectedRow() > -1) {
                    onEmptySelection(true);
                }
                else {
                    distributionGraph.refreshContent();
                }
            }
        });
    }

    private JPanel createStatusPanel() {
        // Two auto-sized columns: the caption and the thread filter combo box.
        JPanel statusPanel = new JPanel(new MigLayout("insets 3", "[][]", "[]"));
        statusPanel.add(new JLabel("Thread status:"));
        statusPanel.add(threadFilter);
        return statusPanel;
    }

    @Override
    protected void configureToolBar(ToolBarBuilder builder) {
        super.configureToolBar(builder);
        // The record button goes last in the low-priority tool bar group, followed by a spacer.
        builder.createButtonLast(recordButton, ToolBarBuilder.LOW);
        builder.addSpacerLast(ToolBarBuilder.LOW);
    }

    @Override
    protected void configureMenu(MenuBuilder popupMenu) {
        super.configureMenu(popupMenu);
        // The record item goes into the low-priority group, and the details, source and bytecode
        // items into the medium one, with separators between the blocks.
        popupMenu.createItemLast(recordButton, MenuBuilder.PRIORITY_LOW);
        popupMenu.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
        popupMenu.addSeparatorFirst(MenuBuilder.PRIORITY_MEDIUM);
        popupMenu.createItemLast(detailsAction, MenuBuilder.PRIORITY_MEDIUM);
        popupMenu.addSeparatorFirst(MenuBuilder.PRIORITY_MEDIUM);
        popupMenu.createItemLast(drillDownAction, MenuBuilder.PRIORITY_MEDIUM);
        popupMenu.createItemLast(exportAction, MenuBuilder.PRIORITY_MEDIUM);
        popupMenu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }

    @Override
    public boolean onTableClick(JTable table, MouseEvent event) {
        // A double click opens the source of the selected method and returns true instead of the
        // base result; other clicks fall through to the base class.
        if(event.getClickCount() == 2) {
            drillDownAction.actionPerformed(new ActionEvent(this, 0, null));
            return true;
        }
        return super.onTableClick(table, event);
    }

    @Override
    protected void onEmptySelection(boolean arg) {
        super.onEmptySelection(arg);
        // The three actions are enabled only when arg is true and a row is actually selected; the
        // graph is reloaded in every case.
        boolean hasItem = getTable().getSelectedRow() >= 0;
        detailsAction.setEnabled(arg && hasItem);
        drillDownAction.setEnabled(arg && hasItem);
        exportAction.setEnabled(arg && hasItem);
        distributionGraph.refreshDistribution();
    }

    public void setRecording(boolean recording) {
        // Starting a recording shows the stop prompt and drops old rows. Stopping leaves the card
        // alone, and the split pane appears once recorded rows reach showRecordedMethods. The
        // controller is told in both cases.
        if(recording) {
            setState(STOP_RECORDING_ACTION);
            getDataModel().clearRows();
        }
        getModel().getSessionController().setRecordMethodStatistics(recording);
    }

    public boolean isSplitPaneEnabled() {
        // True only while the split pane is the current state.
        return getState().equals("splitPaneEnabled");
    }


    @Override
    protected JTable getTable() {
        return super.getTable();
    }
}
