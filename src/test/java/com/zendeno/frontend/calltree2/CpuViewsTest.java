package com.zendeno.frontend.calltree2;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.heapdump.CallSummary;
import com.zendeno.frontend.actions2.ViewSettingsAction;
import com.zendeno.frontend.aggregation.AllObjectsView;
import com.zendeno.frontend.callgraph.CallGraphView2;
import com.zendeno.frontend.callgraph.NodeTableModel;
import com.zendeno.frontend.calltree.AbstractCallTreeView;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.choices.TimeUnit;
import com.zendeno.frontend.cpu.timeview.actions.ShowCallGraphAction;
import com.zendeno.frontend.methodstats.MethodStatisticsTableModel;
import com.zendeno.frontend.methodstats.MethodStatisticsView;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.ui.AggregationLevelComboBox;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.views.BusyProgram;
import com.zendeno.frontend.views.FrontendModel;
import com.zendeno.frontend.views.LiveSession;
import com.zendeno.frontend.window.ui.threadselector.ThreadStatusComboBox;
import com.app.ui.swing.treetable.CompositeTreeCellRenderer;
import com.app.ui.swing.treetable.TreeTable2;
import com.ui.widgets.DigitField;
import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.view.Graph;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * With CPU recording switched on in a live session, the call tree and the hot spots show the
 * profiled program's BusyProgram.spin with a time and an invocation count, Show Call Graph lays out
 * the call graph of spin with its callers, the view settings of both trees change them, and method
 * statistics are recorded with their own button.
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
        // Expand Fully on its top-level caller shows spin's row, its name whole in the method column.
        JTree tree = LiveSession.onEdt(() -> callTree.getTreeContainer().getTree());
        LiveSession.onEdt(() -> {
            TreePath top = new TreePath(Arrays.copyOf(inTree.getPath(), 2));
            tree.collapsePath(top);
            tree.setSelectionPath(top);
            return null;
        });
        LiveSession.press(callTree.getColumnsHelper(), false);
        LiveSession.onEdt(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                Object node = tree.getPathForRow(row).getLastPathComponent();
                if (node instanceof CallNode && ((CallNode) node).getPlainText().contains(METHOD)) {
                    assertNameWhole(callTree, (CallNode) node);
                    return null;
                }
            }
            throw new AssertionError(METHOD + " is not shown after Expand Fully");
        });

        HotSpotView hotSpots = LiveSession.view(cpu, HotSpotView.class);
        CallNode hotSpot = awaitNode(cpu, hotSpots);
        // A hot spot is a top-level row: its own time, called at least once.
        assertEquals(1, hotSpot.getLevel());
        assertTrue(hotSpot.getSelfTime() > 0 || hotSpot.getTime() > 0);
        assertTrue(hotSpot.getEntry().getCount() > 0);
        LiveSession.onEdt(() -> {
            assertNameWhole(hotSpots, hotSpot);
            return null;
        });
    }

    /** Show Call Graph, pressed on spin selected in the call tree, lays out spin with its callers, each in a box as wide as its label. */
    @Test
    @Order(2)
    void showCallGraphOnAMethodOfTheCallTreeLaysOutItsCallGraph() throws Exception {
        CallTreeView callTree = LiveSession.view(cpu, CallTreeView.class);
        awaitNode(cpu, callTree);
        AbstractButton showGraph = toolbarButton(ShowCallGraphAction.class);
        LiveSession.onEdt(() -> {
            JTree tree = callTree.getTreeContainer().getTree();
            tree.setSelectionPath(new TreePath(find(callTree, METHOD).getPath()));
            assertTrue(showGraph.isEnabled(), "Show Call Graph is enabled on a tree with calls");
            showGraph.doClick();
            return null;
        });
        CallGraphView2 callGraph = LiveSession.view(cpu, CallGraphView2.class);
        LiveSession.waitFor(callGraph::isShowing, 20000, "the call graph view");
        // The method and at least one caller, laid out: no two nodes share a place.
        LiveSession.waitFor(() -> isLaidOut(callGraph.getGraphModel().getGraph()), 60000, "the laid out call graph");
        // Each box is as wide as the lines of its label, and no two boxes overlap.
        LiveSession.onEdt(() -> {
            Graph graph = callGraph.getGraphModel().getGraph();
            for (Node2 node : graph.getNodeArray()) {
                Figure box = graph.getFigure(node);
                for (String line : box.getText().split("\n")) {
                    assertTrue(box.getWidth() >= callGraph.getFontMetrics(box.getLabel().getFont()).stringWidth(line), line + " in " + box.getWidth());
                }
                for (Node2 other : graph.getNodeArray()) {
                    Figure b = graph.getFigure(other);
                    assertTrue(other == node || !box.intersects(b.getX(), b.getY(), b.getWidth(), b.getHeight()), box.getText() + " overlaps " + b.getText());
                }
            }
            return null;
        });
    }

    /**
     * The call graph view's Calculate opens its wizard: Next asks for the methods with the options
     * chosen (All states; spin with its own time as inherent time), Finish stays disabled until a method is
     * chosen, and Finish on spin lays out a new call graph of spin, headed by the options.
     */
    @Test
    @Order(3)
    void theCallGraphWizardLaysOutTheGraphOfTheChosenMethod() throws Exception {
        awaitNode(cpu, LiveSession.view(cpu, CallTreeView.class));
        CallGraphView2 callGraph = LiveSession.view(cpu, CallGraphView2.class);
        LiveSession.show(callGraph);
        List<Node2> before = LiveSession.onEdt(() -> Arrays.asList(callGraph.getGraphModel().getGraph().getNodeArray()));
        LiveSession.press(callGraph.getCalculateAction(), true);
        Window wizard = SwingSteps.window("Create call graph");
        LiveSession.onEdt(() -> {
            SwingSteps.find(wizard, ThreadStatusComboBox.class).setSelectedItem(ThreadStatus2.ALL);
            return null;
        });
        SwingSteps.press(wizard, "Next");
        JTable nodes = SwingSteps.find(wizard, JTable.class, t -> t.getModel() instanceof NodeTableModel);
        LiveSession.waitFor(() -> row(nodes, METHOD) >= 0, 20000, METHOD + " in the wizard's nodes");
        // spin's own time is its inherent time (it calls nothing)
        assertTrue(LiveSession.onEdt(() -> ((CallSummary) ((NodeTableModel) nodes.getModel()).getRow(row(nodes, METHOD))).getInherited()) > 0);
        JButton finish = SwingSteps.button(wizard, JButton.class, "Finish");
        assertFalse(LiveSession.onEdt(finish::isEnabled), "Finish before a method is chosen");
        LiveSession.onEdt(() -> {
            nodes.setRowSelectionInterval(row(nodes, METHOD), row(nodes, METHOD));
            return null;
        });
        SwingSteps.press(wizard, "Finish");
        SwingSteps.waitUntilClosed(wizard);
        LiveSession.waitFor(() -> {
            Graph graph = callGraph.getGraphModel().getGraph();
            return isLaidOut(graph) && Arrays.stream(graph.getNodeArray()).noneMatch(before::contains)
                    && Arrays.stream(graph.getNodeArray()).anyMatch(n -> graph.getFigure(n).getText().contains("spin"));
        }, 60000, "the laid out call graph of spin");
        SwingSteps.find(callGraph, JLabel.class, label -> String.valueOf(label.getText()).contains("threads: All thread groups, thread status: All states"));
        // Add Nodes lists spin each time it is opened, also after a Cancel
        for (int i = 0; i < 2; i++) {
            LiveSession.press(callGraph.getSecondaryAction(), true);
            Window add = SwingSteps.window("Add Nodes To Graph");
            JTable methods = SwingSteps.find(add, JTable.class, t -> t.getModel() instanceof NodeTableModel);
            assertTrue(LiveSession.onEdt(() -> row(methods, METHOD)) >= 0, METHOD + " in Add Nodes, opened " + (i + 1) + " times");
            SwingSteps.press(add, "Cancel");
            SwingSteps.waitUntilClosed(add);
        }
    }

    private static int row(JTable table, String text) {
        for (int r = 0; r < table.getRowCount(); r++) {
            if (String.valueOf(table.getValueAt(r, 0)).contains(text)) {
                return r;
            }
        }
        return -1;
    }

    /**
     * View Settings opens the settings of the call tree and of the hot spots: the time scale
     * chosen there shows spin's time in microseconds, Relative its share of its caller (the rows
     * going on updating), and the session keeps the scale. A threshold that is no number is
     * refused with a message, and nothing is kept until it is mended.
     */
    @Test
    @Order(4)
    void viewSettingsChangeTheTimeScaleOfCallTreeAndHotSpotsAndTheSessionKeepsIt() throws Exception {
        ProfilingSession session = LiveSession.start().getSession();
        CallTreeView callTree = LiveSession.view(cpu, CallTreeView.class);
        awaitNode(cpu, callTree);
        assertFalse(LiveSession.onEdt(() -> timeOf(callTree)).contains("\u00b5s"));
        Window dialog = openViewSettings("Call Tree View Settings");
        SwingSteps.press(dialog, "Microseconds");
        SwingSteps.press(dialog, "Relative");
        SwingSteps.press(dialog, "Hide calls");
        DigitField threshold = SwingSteps.find(dialog, DigitField.class);
        LiveSession.onEdt(() -> {
            threshold.setText("");
            return null;
        });
        SwingSteps.pressLater(dialog, "OK");
        assertEquals("Please enter a decimal number.", SwingSteps.answerMessage());
        assertTrue(LiveSession.onEdt(dialog::isShowing));
        assertEquals(TimeUnit.AUTOMATIC, session.getCallTreeConfig().getScale());
        LiveSession.onEdt(() -> {
            threshold.setText("0.5");
            return null;
        });
        SwingSteps.press(dialog, "OK");
        SwingSteps.waitUntilClosed(dialog);
        LiveSession.waitFor(() -> timeOf(callTree).contains("\u00b5s"), 20000, "spin's time in microseconds");
        // Relative: spin's share of its caller, which calls nothing else, and the rows go on updating
        String shown = LiveSession.onEdt(() -> timeOf(callTree));
        LiveSession.waitFor(() -> !timeOf(callTree).equals(shown) && timeOf(callTree).matches(".*\\((99|100) %\\)"), 20000, "spin's share of its caller");
        assertEquals(TimeUnit.MICROSECONDS, session.getCallTreeConfig().getScale());
        assertEquals(0.5f, session.getCallTreeConfig().getPercentageThreshold());

        HotSpotView hotSpots = LiveSession.view(cpu, HotSpotView.class);
        awaitNode(cpu, hotSpots);
        assertFalse(LiveSession.onEdt(() -> timeOf(hotSpots)).contains("\u00b5s"));
        dialog = openViewSettings("Hot Spot View Settings");
        SwingSteps.press(dialog, "Microseconds");
        SwingSteps.press(dialog, "OK");
        SwingSteps.waitUntilClosed(dialog);
        LiveSession.waitFor(() -> timeOf(hotSpots).contains("\u00b5s"), 20000, "the hot spot's time in microseconds");
        assertEquals(TimeUnit.MICROSECONDS, session.getHotSpotConfig().getScale());
    }

    /** Presses View Settings in the main window's tool bar; returns the dialog it opens. */
    private static Window openViewSettings(String title) throws Exception {
        AbstractButton viewSettings = toolbarButton(ViewSettingsAction.class);
        assertTrue(LiveSession.onEdt(viewSettings::isEnabled), "View Settings is enabled");
        SwingSteps.later(viewSettings::doClick);
        return SwingSteps.window(title);
    }

    /** spin's time as its row in the view draws it. */
    private static String timeOf(AbstractCallTreeView view) {
        JTree tree = view.getTreeContainer().getTree();
        find(view, METHOD); // expands the rows down to spin's
        for (int row = 0; row < tree.getRowCount(); row++) {
            Object node = tree.getPathForRow(row).getLastPathComponent();
            if (node instanceof CallNode && ((CallNode) node).getPlainText().contains(METHOD)) {
                return column(view, (CallNode) node, 1).getText();
            }
        }
        return "";
    }

    private static void assertNameWhole(AbstractCallTreeView view, CallNode node) {
        JLabel name = column(view, node, 0);
        assertTrue(name.getWidth() >= name.getFontMetrics(name.getFont()).stringWidth(name.getText()), name.getText() + " in " + name.getWidth() + " pixels");
    }

    /** The label of the column as the node's row in the view draws it. */
    private static JLabel column(AbstractCallTreeView view, CallNode node, int column) {
        JTree tree = view.getTreeContainer().getTree();
        CompositeTreeCellRenderer renderer = (CompositeTreeCellRenderer) tree.getCellRenderer();
        renderer.getTreeCellRendererComponent(tree, node, false, false, node.isLeaf(), tree.getRowForPath(new TreePath(node.getPath())), false);
        // laid out for the row, as the tree paints it (the last painted row's layout stays otherwise)
        renderer.setSize(renderer.getPreferredSize());
        renderer.doLayout();
        return (JLabel) renderer.getColumnRenderer(column);
    }

    /** The showing button of the main window's tool bar that an action of the class listens to. */
    private static AbstractButton toolbarButton(Class<?> action) throws Exception {
        return LiveSession.onEdt(() -> {
            for (AbstractButton button : LiveSession.components(LiveSession.start().getFrame(), AbstractButton.class)) {
                if (Arrays.stream(button.getActionListeners()).anyMatch(action::isInstance) && button.isShowing()) {
                    return button;
                }
            }
            throw new AssertionError("no button of " + action.getSimpleName());
        });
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
    @Order(5)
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

    /** spin's row, nested in the call tree, draws each column after the tree column under its header, in full. */
    @Test
    @Order(6)
    void theColumnsOfANestedRowStandUnderTheirHeaders() throws Exception {
        CallTreeView callTree = LiveSession.view(cpu, CallTreeView.class);
        CallNode spin = awaitNode(cpu, callTree);
        LiveSession.onEdt(() -> {
            JTree tree = callTree.getTreeContainer().getTree();
            JTable table = ((TreeTable2) tree).getTable();
            tree.makeVisible(new TreePath(spin.getPath()));
            int x = tree.getPathBounds(new TreePath(spin.getPath())).x;
            assertTrue(spin.getLevel() > 2, "depth of " + spin.getPlainText());
            for (int c = 2; c < table.getColumnCount(); c++) {
                JLabel label = column(callTree, spin, table.getColumnModel().getColumn(c).getModelIndex());
                Rectangle header = table.getTableHeader().getHeaderRect(c);
                assertTrue(Math.abs(x + label.getX() - header.x) <= 2 && label.getWidth() < header.width, label.getText() + " at " + (x + label.getX()) + " under " + header);
            }
            return null;
        });
    }

    /** The call tree's Packages aggregation level lists BusyProgram's package by its name, with its time. */
    @Test
    @Order(7)
    void thePackagesLevelListsTheProgramsPackagesByName() throws Exception {
        CallTreeView callTree = LiveSession.view(cpu, CallTreeView.class);
        awaitNode(cpu, callTree);
        AggregationLevelComboBox level = LiveSession.onEdt(() -> LiveSession.components(callTree, AggregationLevelComboBox.class).get(0));
        LiveSession.onEdt(() -> { level.setSelectedItem(GroupingMode.PACKAGE); return null; });
        String name = BusyProgram.class.getPackage().getName();
        LiveSession.waitFor(() -> find(callTree, name) != null, 30000, name + " at the Packages level");
        CallNode node = LiveSession.onEdt(() -> find(callTree, name));
        assertTrue(node.getTime() > 0, node.getPlainText());
        LiveSession.onEdt(() -> { level.setSelectedItem(GroupingMode.METHOD); return null; });
    }

    /**
     * The program's package typed into View Filters (of all objects), then Return: the call tree
     * shows only its classes, the JDK's Thread.run above the program's threads left out, and the
     * method statistics recorded before no JDK method (Thread.sleep).
     */
    @Test
    @Order(8)
    void aViewFilterNarrowsTheCallTreeToTheFilteredClasses() throws Exception {
        CallTreeView callTree = LiveSession.view(cpu, CallTreeView.class);
        awaitNode(cpu, callTree);
        AllObjectsView all = LiveSession.view(LiveSession.section(FrontendModel.class), AllObjectsView.class);
        LiveSession.show(all);
        LiveSession.viewFilter(all, "com.zendeno.");
        try {
            LiveSession.show(callTree);
            LiveSession.waitFor(() -> find(callTree, METHOD) != null && topLevel(callTree).stream().allMatch(row -> row.startsWith("com.zendeno.")),
                20000, "only the program's classes in the call tree");
            MethodStatisticsView statistics = LiveSession.view(cpu, MethodStatisticsView.class);
            LiveSession.show(statistics);
            LiveSession.waitFor(() -> row(tableModel(statistics), "Thread.sleep") < 0, 20000, "no Thread.sleep in the method statistics");
        } finally {
            LiveSession.viewFilter(all, "");
        }
    }

    /** The texts of the tree's top-level rows. */
    public static List<String> topLevel(AbstractCallTreeView view) {
        JTree tree = view.getTreeContainer().getTree();
        return tree == null || !(tree.getModel().getRoot() instanceof DefaultMutableTreeNode) ? Collections.emptyList()
            : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).children()).stream().map(node -> ((CallNode) node).getPlainText()).collect(Collectors.toList());
    }

    /**
     * The mouse resting on the name of a top-level row that is wider than its column shows that
     * row's name whole over the row, and the rows keep their names.
     */
    @Test
    @Order(9)
    void aNameWiderThanItsColumnIsShownWholeUnderTheMouse() throws Exception {
        CallTreeView callTree = LiveSession.view(cpu, CallTreeView.class);
        awaitNode(cpu, callTree);
        LiveSession.onEdt(() -> {
            TreeTable2 tree = (TreeTable2) callTree.getTreeContainer().getTree();
            assertTrue(tree.getRowCount() > 1, "rows of the call tree");
            TableColumn method = tree.getTable().getColumnModel().getColumn(1);
            int width = method.getWidth();
            // the column narrowed as a drag of the header's border does
            method.setWidth(40);
            try {
                String name = column(callTree, (CallNode) tree.getPathForRow(0).getLastPathComponent(), 0).getText();
                Rectangle row = tree.getRowBounds(0);
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, row.x + 10, row.y + row.height / 2, 0, false));
                tree.paint(new BufferedImage(tree.getWidth(), tree.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
                CompositeTreeCellRenderer renderer = (CompositeTreeCellRenderer) tree.getCellRenderer();
                assertEquals(name, ((JLabel) renderer.getColumnRenderer(0)).getText());
                assertSame(renderer, renderer.getColumnRenderer(0).getParent(), "the name column in the rows");
            } finally {
                method.setWidth(width);
            }
            return null;
        });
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
