/*
 * Runs a two-phase dialog that creates a call graph: an options phase and a phase for picking the
 * first nodes. Entering the options phase refreshes and shows the options panel; entering the
 * method phase builds a ThreadFilterRequest from the options, sends it through the session
 * controller, shows a wait cursor and disables the options buttons. The reply comes back through
 * dataAvailable, which moves onto the Swing event thread, stores the reply in result, loads its
 * methods into the nodes panel at the chosen aggregation level, shows that panel and enables the
 * buttons again.
 */
package com.zendeno.frontend.callgraph;

import com.veltelin.wizard.phase.PhaseListener;
import com.veltelin.wizard.phase.WizardWindow;
import com.veltelin.wizard.phase.WizardPanel;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.ThreadFilterRequest;
import com.zendeno.core.comm.messages.ThreadDumpReply;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.ui.DialogUtil;

import java.awt.Cursor;

import javax.swing.SwingUtilities;

public class CallGraphWizard extends WizardPanel implements PhaseListener, DataAvailableListener {
    private static final int WIDTH2 = 650;
    private static final int HEIGHT2 = 480;
    private static final int HEADER_HEIGHT = 170;
    private static final String OPTIONS_KEY = "options";
    private static final String METHOD_KEY = "method";
    private static final String HELP_KEY = "zendeno.views.cpu.graph.wizard";

    private CallGraphView2 view;
    /**
     * Cleared on every phase change and set in cancel; read by callers through isAccepted.
     */
    private boolean accepted = false;
    private ThreadDumpReply result;
    private CallGraphOptionsPanel optionsPanel;
    private InitialNodesPanel nodesPanel;

    public CallGraphWizard(CallGraphView2 view) {
        super(null, "Create call graph");
        // The view is assigned before initPanels because the panels reach it through getView()
        // while they are built and refreshed.
        this.view = view;

        initPanels();
    }

    public void setVisible(boolean visible) {
        // Each showing starts from default selections and a normal cursor, clearing a wait cursor
        // left by an earlier pending request.
        if (visible) {
            optionsPanel.resetSelections();
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        super.setVisible(visible);
    }

    public boolean isAccepted() {
        return accepted;
    }

    public CallGraphView2 getView() {
        return view;
    }

    public void cancel() {
        accepted = true;
        // Buttons disabled while a request was pending are turned back on before the dialog
        // closes.
        optionsPanel.setButtonsEnabled(true);
        super.cancel();
    }

    public void dataAvailable(DataAvailableEvent event) {
        // Swing updates are handed to the event dispatch thread with invokeLater, whichever thread
        // delivers the event.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                result = (ThreadDumpReply)event.getData();
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                // The aggregation level is read from the options panel when the reply is handled
                // and used to label the nodes.
                nodesPanel.loadNodes(result.getMethodsById(), optionsPanel.getAggregationLevel());
                nodesPanel.refresh();
                nodesPanel.show();
                optionsPanel.setButtonsEnabled(true);
            }
        });
    }

    public CallGraphOptionsPanel getOptionsPanel() {
        return optionsPanel;
    }

    public InitialNodesPanel getNodesPanel() {
        return nodesPanel;
    }

    public void onPhaseChanged(String phaseName) {
        accepted = false;

        if (phaseName.equals(OPTIONS_KEY)) {
            optionsPanel.refresh();
            optionsPanel.show();
        }
        else if (phaseName.equals(METHOD_KEY)) {
            // Thread ids, aggregation level and thread status from the options page together form
            // the request; the answer comes back asynchronously through dataAvailable.
            ThreadFilterRequest message = new ThreadFilterRequest(optionsPanel.getThreadSelection().getThreadIds(), optionsPanel.getAggregationLevel(), optionsPanel.getThreadStatus());
            view.getModel().getSessionController().requestMethodGraph(message);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The options page stays blocked until the reply arrives or the wizard is cancelled.
            optionsPanel.setButtonsEnabled(false);
        }
    }

    protected void buildPhases() {
        // Phases are added in display order, and their keys must match the names compared in
        // onPhaseChanged.
        addSimplePhase(OPTIONS_KEY, "Select graph options");
        addSimplePhase(METHOD_KEY, "Select first node");
    }

    protected int getPreferredWidth() {
        return WIDTH2;
    }

    protected int getPreferredHeight() {
        return HEIGHT2;
    }

    protected int getSidebarWidth() {
        return HEADER_HEIGHT;
    }

    protected void onShow() {
        super.onShow();
        WizardWindow frame = getWizardWindow();
        DialogUtil.prepareForShow(frame);
        // Applies the saved window bounds after DialogUtil has prepared the frame.
        frame.setBounds(frame.getSavedBounds());
        FrontendApplication.registerHelp(getRootPane(), HELP_KEY);
    }

    protected void onHidden() {
        super.onHidden();
        DialogUtil.finishShow(getWizardWindow());
    }

    private void initPanels() {
        // Panels are created and added in page order: options first, then nodes.
        optionsPanel = new CallGraphOptionsPanel(this);
        nodesPanel = new InitialNodesPanel(this);
        addPanel(optionsPanel);
        addPanel(nodesPanel);
    }

    public ThreadDumpReply getResult() {
        return result;
    }
}
