package com.zendeno.frontend.calltree2;

import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.frontend.callgraph.CallGraphView2;
import com.zendeno.frontend.calltree.AbstractCallTreeView;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.methodstats.MethodStatisticsTableModel;
import com.zendeno.frontend.methodstats.MethodStatisticsView;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.views.LiveSession;
import com.zendeno.frontend.window.ui.threadselector.ThreadStatusComboBox;
import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.view.Graph;

import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * With CPU recording switched on in a live session, the call tree and the hot spots show the
 * profiled program's BusyProgram.spin with a time and an invocation count, the call graph of spin
 * is laid out with its callers, and method statistics are recorded with their own button.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class CpuViewsTest {
    public static final String METHOD = "BusyProgram.spin";

    private static CpuView cpu;

    @BeforeAll
    static void startCpuRecording() throws Exception {
        cpu = recordCpu();
    }

    /** The CPU section of the live session, recording CPU data (switched on with Profiling > Record CPU Data). */
    public static CpuView recordCpu() throws Exception {
        LiveSession.start();
        CpuView section = LiveSession.section(CpuView.class);
        if (!LiveSession.onEdt(() -> section.getActions().isRecording())) {
            LiveSession.press(section.getActions(), false);
        }
        // the agent's next status confirms it
        LiveSession.waitFor(() -> section.getActions().isRecording(), 20000, "CPU recording on");
        return section;
    }

    /** Expands the tree's rows (loading lazy children) and returns the first node showing the text. */
    public static CallNode find(AbstractCallTreeView view, String text) {
        JTree tree = view.getTreeContainer().getTree();
        if (tree == null || !(tree.getModel().getRoot() instanceof DefaultMutableTreeNode)) {
            return null;
        }
        for (int row = 0; row < tree.getRowCount() && row < 500; row++) {
            tree.expandRow(row);
        }
        Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            Object node = nodes.nextElement();
            if (node instanceof CallNode && ((CallNode) node).getPlainText().contains(text)) {
                return (CallNode) node;
            }
        }
        return null;
    }

    /** Shows the view and waits until the CPU section's updates bring the method into it. */
    public static CallNode awaitNode(CpuView cpu, AbstractCallTreeView view) throws Exception {
        LiveSession.show(view);
        LiveSession.waitFor(() -> find(view, METHOD) != null, 60000, METHOD + " in " + view.getClass().getSimpleName());
        return LiveSession.onEdt(() -> find(view, METHOD));
    }

    @Test
    @Order(1)
    void callTreeAndHotSpotsShowTheMethodWithTimeAndInvocations() throws Exception {
        CallTreeView callTree = LiveSession.view(cpu, CallTreeView.class);
        CallNode inTree = awaitNode(cpu, callTree);
        assertTrue(inTree.getTime() > 0, "time of " + inTree.getPlainText());
        assertTrue(inTree.getEntry().getCount() > 0, "invocations of " + inTree.getPlainText());

        HotSpotView hotSpots = LiveSession.view(cpu, HotSpotView.class);
        CallNode hotSpot = awaitNode(cpu, hotSpots);
        // A hot spot is a top-level row: its own time, called at least once.
        assertEquals(1, hotSpot.getLevel());
        assertTrue(hotSpot.getSelfTime() > 0 || hotSpot.getTime() > 0);
        assertTrue(hotSpot.getEntry().getCount() > 0);
    }

    /**
     * Still through CpuView.selectThread, the method behind the controls: the call graph's own
     * Calculate wizard cannot be finished from the GUI yet (its options page offers no way on and
     * its pages do not switch), and the call tree's Show Call Graph is being joined elsewhere.
     */
    @Test
    @Order(2)
    void callGraphLaysOutTheMethodAndItsCallers() throws Exception {
        CallNode spin = awaitNode(cpu, LiveSession.view(cpu, CallTreeView.class));
        CallGraphView2 callGraph = LiveSession.view(cpu, CallGraphView2.class);
        LiveSession.show(callGraph);
        LiveSession.onEdt(() -> {
            cpu.selectThread(spin.getMethodInfo().getId());
            return null;
        });
        // The method and at least one caller, laid out: no two nodes share a place.
        LiveSession.waitFor(() -> isLaidOut(callGraph.getGraphModel().getGraph()), 60000, "the laid out call graph");
    }

    private static boolean isLaidOut(Graph graph) {
        Node2[] nodes = graph.getNodeArray();
        if (nodes.length < 2) {
            return false;
        }
        for (int i = 0; i < nodes.length; i++) {
            for (int j = i + 1; j < nodes.length; j++) {
                Figure a = graph.getFigure(nodes[i]);
                Figure b = graph.getFigure(nodes[j]);
                if (a.getX() == b.getX() && a.getY() == b.getY()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Method statistics come from the sampled stacks, a call ending when its frame leaves them:
     * stopping the recording brings the statistics table; with the sleeping state chosen in its
     * thread state filter it has a row of Thread.sleep, which BusyProgram's lock-waiter calls
     * between its turns at the lock (BusyProgram's own methods do not return while it runs),
     * called at least once.
     */
    @Test
    @Order(3)
    void methodStatisticsShowTheirTableWhenRecordingStops() throws Exception {
        MethodStatisticsView statistics = LiveSession.view(cpu, MethodStatisticsView.class);
        LiveSession.show(statistics);
        // "Press [ ] to record method statistics", then "... Press [ ] to stop recording"
        LiveSession.waitFor(() -> LiveSession.noticeAction(statistics) != null, 20000, "the record notice of method statistics");
        LiveSession.press(LiveSession.onEdt(() -> LiveSession.noticeAction(statistics)), false);
        assertTrue(LiveSession.onEdt(() -> !statistics.isSplitPaneEnabled()));
        Thread.sleep(2000);
        LiveSession.press(LiveSession.onEdt(() -> LiveSession.noticeAction(statistics)), false);
        LiveSession.waitFor(statistics::isSplitPaneEnabled, 60000, "the method statistics table");
        MethodStatisticsTableModel model = LiveSession.onEdt(() -> tableModel(statistics));
        assertEquals("Method", model.getColumnName(0));
        assertEquals("Inv.", model.getColumnName(2));
        LiveSession.onEdt(() -> {
            LiveSession.components(statistics, ThreadStatusComboBox.class).get(0).setSelectedItem(ThreadStatus2.SLEEPING);
            return null;
        });
        LiveSession.waitFor(() -> row(model, "Thread.sleep") >= 0, 20000, "Thread.sleep in the method statistics");
        int row = LiveSession.onEdt(() -> row(model, "Thread.sleep"));
        assertTrue(LiveSession.onEdt(() -> (Integer) model.getValueAt(row, 2)) > 0, "invocations of Thread.sleep");
    }

    private static int row(MethodStatisticsTableModel model, String method) {
        for (int r = 0; r < model.getRowCount(); r++) {
            if (String.valueOf(model.getValueAt(r, 0)).contains(method)) {
                return r;
            }
        }
        return -1;
    }

    private static MethodStatisticsTableModel tableModel(MethodStatisticsView statistics) {
        for (JTable table : LiveSession.components(statistics, JTable.class)) {
            if (table.getModel() instanceof MethodStatisticsTableModel) {
                return (MethodStatisticsTableModel) table.getModel();
            }
        }
        throw new AssertionError("no method statistics table");
    }
}
