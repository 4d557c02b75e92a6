/*
 * Hosts the call graph for a CPU view as three cards: a record notice, a wait message and the
 * graph itself. A calculation either runs through the CallGraphWizard (calculate) or sends a
 * method-graph request built from the CPU toolbar (calculateCallGraph), whose ThreadDumpReply
 * comes back through dataAvailable. Both paths end in loadNodes, which fills the graph on a
 * background thread, copies the session's MethodGraphConfig into it and expands the chosen nodes,
 * then switches to the graph card on the event thread. callTreeData holds the latest reply and is
 * reused by addNodes to offer further nodes. The view listens for replies from afterBuild until
 * shutdown.
 */
package com.zendeno.frontend.callgraph;

import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ThreadFilterRequest;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.comm.messages.ThreadDumpReply;
import com.zendeno.core.heapdump.CallSummary;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.settings.CallGraphSettings;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings.views.MethodGraphConfig;
import com.zendeno.frontend.choices.MethodFilter;
import com.zendeno.frontend.choices.TimeMode;
import com.zendeno.frontend.views.card.CardPanelView;
import com.zendeno.frontend.views.card.MessagePanel;
import com.zendeno.frontend.views.card.RecordNoticePanel;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.views.ViewRegistry;
import com.zendeno.frontend.ui.views.calculate.CalculateHost;
import com.zendeno.frontend.calltree.ThreadFilterControls;
import com.zendeno.frontend.views.calculate.CalculateAction;
import com.zendeno.frontend.views.cpu.callgraph.actions.SecondaryAction;

import javax.swing.JComponent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class CallGraphView2 extends CardPanelView<SessionWindow> implements DataAvailableListener, ViewRegistry, CalculateHost
{
   private static final String VIEW_ID = "zendeno.views.cpu.graph";
   private static final String RECORD_NOTICE_STATE = "recordNotice";
   private static final String WAIT_STATE = "wait";
   private static final String GRAPH_STATE = "graph";

   private CalculateAction calculateAction;
   private SecondaryAction secondaryAction;
   private RecordNoticePanel recordPanel;
   private MessagePanel waitPanel;
   private CallGraphView graphModel;
   private CallGraphWizard filterDialog;
   private MethodSelectionPanel addNodesDialog;
   private ThreadDumpReply callTreeData;
   /**
    * selectedId, selectedObject, selectedFilter and selectedType are stored by calculateCallGraph
    * and replayed by dataAvailable when the reply arrives.
    */
   private Long selectedId;
   private Object selectedObject;
   private ThreadStatus2 selectedFilter;
   private GroupingMode selectedType;
   /**
    * Stays null when the application settings are read-only, so getSettingsView and updateGraph
    * may pass null on.
    */
   private CallGraphSettings toolbar;

   public CallGraphView2(CpuView owner)
   {
      super(owner);
      initialize("Call Graph");
   }

   @Override
   public String getViewId()
   {
      return VIEW_ID;
   }

   public void setViewOption(boolean setting)
   {
      getOptions().setShowSignature(setting);
   }

   public boolean isViewOption()
   {
      return getOptions().isShowSignature();
   }

   public CalculateAction getCalculateAction()
   {
      return calculateAction;
   }

   public CallGraphView getGraphModel()
   {
      return graphModel;
   }

   public SecondaryAction getSecondaryAction()
   {
      return secondaryAction;
   }

   @Override
   public void refresh()
   {
      super.refresh();

      // Away from the graph card no graph settings apply, so the settings view is cleared.
      if (getCurrentCardName().equals(GRAPH_STATE) == false)
         updateSettingsView(null);
   }

   @Override
   public boolean isViewEnabled(String viewId)
   {
      // Answers true only for the "threads" id, and only while this view is on screen.
      return viewId.equals("threads") && isShowing();
   }

   @Override
   public void dataAvailable(DataAvailableEvent event)
   {
      // Replies may arrive off the event thread; the work is moved onto it before touching fields
      // and the graph.
      SwingUtilities.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            callTreeData = (ThreadDumpReply) event.getData();
            CallSummary callSummary = callTreeData.getMethodsById().get(selectedId);
            CallSummary[] nodes;

            // The reply may not contain the requested method id; the graph is then loaded with no
            // nodes to expand.
            if (callSummary != null)
               nodes = new CallSummary[] { callSummary };
            else
               nodes = new CallSummary[0];

            graphModel.clearGraph();
            loadNodes(nodes, selectedType, selectedObject, selectedFilter);
         }
      });
   }

   @Override
   public synchronized void onEvent(ChartEvent event)
   {
      MethodGraphConfig config = getOptions();
      
      if (config == null)
         return;
      
      String curView = event.getMessage();
      
      // Events for another session key are ignored.
      if (curView.equals(config.getSessionKey()) == false)
         return;

      FrontendSessionController connection = getModel().getSessionController();

      // Options are copied into the graph only while the session is connected, but the signature
      // toggle is synced either way.
      if (connection.isConnected())
         syncOptions();

      graphModel.getVisibilityAction().getModel().setSelected(config.isShowSignature());
   }

   @Override
   public void onHidden()
   {
      super.onHidden();
      graphModel.resetGraph();
      // loadNodes enables the secondary action again once a graph has been loaded.
      secondaryAction.setEnabled(false);
   }

   @Override
   public void update()
   {
      super.update();
      
      SessionWindow frontend = getModel();

      // The record notice is shown only when live data is not being recorded and the session is
      // not a snapshot.
      // setCurrentCard calls update again, so the card is set only when it changes.
      if (!getCpuView().getActions().isRecording() && !getCpuView().getActions().wasRecorded() && !frontend.getSessionController().isSnapshot())
      {
         if (!RECORD_NOTICE_STATE.equals(getCurrentCard()))
            setCurrentCard(RECORD_NOTICE_STATE);
         calculateAction.setEnabled(false);
      }
      else
      {
         // Otherwise the "enabled" card is shown and calculation is allowed.
         if (!"enabled".equals(getCurrentCard()))
            setCurrentCard("enabled");
         calculateAction.setEnabled(true);
      }
   }

   @Override
   public void onShown()
   {
      super.onShown();
      if (isShowing())
         refreshContent();
   }

   @Override
   public void stopView()
   {
      super.stopView();
      calculateAction.setEnabled(false);

      if (filterDialog != null)
      {
         // A wizard still open when the view stops is cancelled.
         if (filterDialog.isVisible())
            filterDialog.cancel();
      }
   }

   @Override
   public SettingsView getSettingsView()
   {
      return toolbar;
   }

   public String getTypeName()
   {
      return "call graph";
   }

   public boolean isNewCalculation()
   {
      // True until a reply has been stored, by dataAvailable or by accepting the wizard.
      return callTreeData == null;
   }

   public boolean calculate()
   {
      if (filterDialog == null)
         filterDialog = new CallGraphWizard(this);

      FrontendSessionController connectionAdapter = getModel().getSessionController();

      // the wizard receives thread dump replies instead of this view while it is shown
      connectionAdapter.removeListener(ThreadDumpReply.class, this);
      // While the wizard is shown it, not this view, receives thread dump replies; right after
      // showInFrame returns the routing is switched back.
      connectionAdapter.addListener(ThreadDumpReply.class, filterDialog);
      filterDialog.showInFrame(getModel().getFrame());
      connectionAdapter.removeListener(ThreadDumpReply.class, filterDialog);
      connectionAdapter.addListener(ThreadDumpReply.class, this);

      // isAccepted() is true only after the wizard was cancelled (CallGraphWizard.cancel); Finish
      // clears it.
      if (filterDialog.isAccepted() == false)
      {
         callTreeData = filterDialog.getResult();

         CallSummary[] nodes = filterDialog.getNodesPanel().getSelectedNodes();
         CallGraphOptionsPanel optionsPanel = filterDialog.getOptionsPanel();

         // The wizard's chosen nodes are loaded with the aggregation level, thread and thread
         // status taken from its options panel.
         loadNodes(nodes, optionsPanel.getAggregationLevel(), optionsPanel.getSelectedThread(), optionsPanel.getThreadStatus());
      }

      // Returns true whether or not a graph was loaded.
      return true;
   }

   public void calculateCallGraph(Long id)
   {
      // The wait card is shown and both actions stay disabled until loadNodes finishes with the
      // reply.
      showCard(WAIT_STATE);
      calculateAction.setEnabled(false);
      secondaryAction.setEnabled(false);

      CpuView view = getCpuView();

      view.refreshChart();

      ThreadFilterControls controls = view.getToolbar();
      // The request carries the ids from the CPU view's thread filter plus the toolbar's view mode
      // and thread status.
      ThreadFilterRequest request = new ThreadFilterRequest(view.getThreadFilter().getThreadIds(), controls.getViewMode(),
            controls.getThreadStatus());

      // The selections are stored before the request is sent so dataAvailable can replay them with
      // the reply.
      selectedId = id;
      selectedObject = controls.getSelectedThread();
      selectedFilter = controls.getThreadStatus();
      selectedType = controls.getViewMode();
      getModel().getSessionController().requestMethodGraph(request);
   }

   public void addNodes()
   {
      if (addNodesDialog == null)
      {
         // The dialog is built once and reused; its provider reads the thread status selected in
         // the graph's selection panel at the time it is asked.
         addNodesDialog = new MethodSelectionPanel(getModel(), "Add Nodes To Graph", new CallGraphNodesPanel.SettingsProvider()
         {
            @Override
            public ThreadStatus2 getSettings()
            {
               return graphModel.getSelectionPanel().getSelectedThreadStatus();
            }
         });
      }

      // The dialog lists nodes from the last stored reply at the graph's current aggregation
      // level.
      addNodesDialog.showResult(callTreeData, graphModel.getAggregationLevel());
      addNodesDialog.setVisible(true);

      // Only a confirmed choice is expanded into the graph.
      if (addNodesDialog.isConfirmed())
         addNodesToModel(addNodesDialog.getSelectedNodes());
   }

   @Override
   protected RecordNoticePanel createEmptyPanel()
   {
      return new RecordNoticePanel<SessionWindow>(this, calculateAction, "No graph has been calculated. Press",
            "to prepare a new call graph");
   }

   @Override
   protected void beforeBuild()
   {
      super.beforeBuild();
      // Both actions are created here; configureMenu, configureToolBar, createEmptyPanel and
      // update all use them.
      calculateAction = new CalculateAction(this);
      secondaryAction = new SecondaryAction(this);
   }

   @Override
   protected void configureMenu(MenuBuilder builder)
   {
      super.configureMenu(builder);
      builder.createItemLast(calculateAction, MenuBuilder.PRIORITY_MEDIUM);
      builder.createItemLast(secondaryAction, MenuBuilder.PRIORITY_MEDIUM);
      builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
   }

   @Override
   protected void configureToolBar(ToolBarBuilder toolBarBuilder)
   {
      super.configureToolBar(toolBarBuilder);
      toolBarBuilder.createButtonLast(calculateAction, ToolBarBuilder.MIDDLE);
      toolBarBuilder.createButtonLast(secondaryAction, ToolBarBuilder.MIDDLE);
   }

   @Override
   public void onEnabledChanged(boolean enabled)
   {
      super.onEnabledChanged(enabled);
      // Calculation is offered only while the view is enabled and the session is connected.
      calculateAction.setEnabled(enabled && getModel().getSessionController().isConnected());
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt)
   {
      // A "record" change whose new value is true switches to the "enabled" card; every other
      // property event goes to the superclass.
      if (evt.getPropertyName().equals("record") && (Boolean) evt.getNewValue())
         setCurrentCard("enabled");
      else
         super.propertyChange(evt);
   }

   @Override
   protected void buildComponents()
   {
      super.buildComponents();

      recordPanel = new RecordNoticePanel<SessionWindow>(this, getCpuView().getActions(), "Press",
            "to record CPU data");
      waitPanel = new MessagePanel<SessionWindow>(this, "Preparing call graph ...");
      graphModel = new CallGraphView(this);

      if (!FrontendApplication.getSettings().isReadOnly())
         toolbar = new CallGraphSettings(getModel());
   }

   @Override
   protected void layoutComponents()
   {
      super.layoutComponents();

      // The three card keys here are the names that showCard, setCurrentCard and
      // getCurrentCardName compare against.
      addCard((JComponent) recordPanel, RECORD_NOTICE_STATE);
      addCard(waitPanel, WAIT_STATE);
      addCard(graphModel, GRAPH_STATE);
   }

   @Override
   protected void afterBuild()
   {
      super.afterBuild();

      // Paired with shutdown, which removes exactly these two registrations.
      getModel().getSessionController().addListener(ThreadDumpReply.class, this);
      getCpuView().getActions().addPropertyChangeListener(this);
   }

   /** Detaches the view from the session's replies and the CPU actions (the graph is closed). */
   public void shutdown()
   {
      getModel().getSessionController().removeListener(ThreadDumpReply.class, this);
      getCpuView().getActions().removePropertyChangeListener(this);
   }

   public CpuView getCpuView()
   {
      return (CpuView) getParentTabs();
   }

   /** The section whose data the call graph's node lists read (the CPU section). */
   public com.zendeno.frontend.views.BaseView getDataSource()
   {
      return getCpuView();
   }

   private void loadNodes(final CallSummary[] selectedNodes, final GroupingMode aggregation,
         final Object node, final ThreadStatus2 threadStatus)
   {
      // The wait card is shown on the caller's thread before the background work begins.
      showCard(WAIT_STATE);
      new Thread()
      {
         @Override
         public void run()
         {
            // Loading, option syncing and node expansion run on a new thread; only the final
            // enabling of actions and the card switch go back to the event thread.
            graphModel.load(callTreeData, aggregation, node, threadStatus);
            syncOptions();
            addNodesToModel(selectedNodes);

            FrontendApplication.runOnEventThread(new Runnable()
            {
               @Override
               public void run()
               {
                  secondaryAction.setEnabled(true);
                  calculateAction.setEnabled(true);
                  showCard(GRAPH_STATE);
               }
            });
         }
      }.start();
   }
   
   /**
    * Collects the method id of each summary in array order, keeping duplicates, and asks the graph
    * to expand them; an empty array expands nothing.
    */
   private void addNodesToModel(CallSummary[] selectedNodes)
   {
      List<Long> selection = new ArrayList<Long>();

      for (CallSummary callTreeNode : selectedNodes)
         selection.add(callTreeNode.getMethodId());

      graphModel.expandSelection(selection);
   }

   private void syncOptions()
   {
      MethodGraphConfig config = getOptions();

      // MethodFilter.ALL means all nodes are shown, TimeMode.CUMULATED means total time is used,
      // and with the percentage threshold switched off the threshold is 0 (a configured 5 becomes
      // 0).
      boolean showAllNodes = (config.getColorScaleBase() == MethodFilter.ALL);
      boolean useTotalTime = (config.getColorInformation() == TimeMode.CUMULATED);
      float thresholdPercent = (config.isUsePercentageThreshold() ? config.getPercentageThreshold() : 0);
      boolean showAverage = config.isShowAverageTimes();
      // True when any of the four settings differs from what the graph already holds.
      boolean modelChanged = ((showAllNodes == graphModel.getShowAllNodes() && useTotalTime == graphModel
            .getUseTotalTime() && thresholdPercent == graphModel.getThresholdPercent() && showAverage == graphModel.getShowAverage()) == false);

      // The graph is redrawn only on a change, so repeated calls with the same config cost
      // nothing.
      if (modelChanged)
      {
         graphModel.setShowAllNodes(showAllNodes);
         graphModel.setUseTotalTime(useTotalTime);
         graphModel.setThresholdPercent(thresholdPercent);
         graphModel.setShowAverage(showAverage);
         graphModel.refreshView();
      }
   }

   private MethodGraphConfig getOptions()
   {
      // onEvent checks this for null before use; syncOptions does not.
      return getModel().getSession().getMethodGraphConfig();
   }

   public void updateGraph()
   {
      updateSettingsView(toolbar);
   }

}
