package com.zendeno.frontend.heapwalker;

import static com.zendeno.frontend.heapwalker.HeapWalkerSteps.call;
import static com.zendeno.frontend.heapwalker.HeapWalkerSteps.press;
import static com.zendeno.frontend.heapwalker.HeapWalkerSteps.pressIcon;
import static com.zendeno.frontend.heapwalker.HeapWalkerSteps.pressIconLater;
import static com.zendeno.frontend.heapwalker.HeapWalkerSteps.pressLater;
import static com.zendeno.frontend.heapwalker.HeapWalkerSteps.waitForRow;
import static com.zendeno.frontend.heapwalker.HeapWalkerSteps.waitForView;
import static com.zendeno.frontend.heapwalker.HeapWalkerSteps.waitUntil;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.edt;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.find;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.later;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.app.ui.swing.treetable.CompositeTreeCellRenderer;
import com.app.ui.swing.treetable.TreeTable2;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.biggest.PercentageFooter;
import com.zendeno.frontend.classviewer.SourceEditor;
import com.zendeno.frontend.common.ui.panel.TreePanelFactoryBase;
import com.zendeno.frontend.graph.layout.actions.GraphView;
import com.zendeno.frontend.heapwalker.HeapWalkerSteps.TableRow;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.sortedtable.SelectableTreeTable;
import com.zendeno.frontend.views.LiveSession;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeCursor;
import com.welneria.obf.graph.view.Graph;
import com.welneria.graph.view.Figure;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.gjt.jclasslib.browser.BrowserComponent;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The heap walker on an HPROF dump made on this machine (see HprofFixture: one Holder with three
 * Leaf objects and a big byte array, every Leaf referencing the Holder back), used as a new user
 * would: File/Open, the views, selection steps, references, paths to GC roots, the class viewer
 * and the browsing history.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HeapWalkerHprofTest {
    private static final String HOLDER = HprofFixture.Holder.class.getName();
    private static final String LEAF = HprofFixture.Leaf.class.getName();
    private static final String PERSON = HprofFixture.Person.class.getName();
    private static final String PATH_TO_ROOT = "Show a path to garbage collector roots for the selected object.";
    private static final String BACKWARD = "Go one step backward in the heap walker browsing history";
    private static final String FORWARD = "Go one step forward in the heap walker browsing history";
    private static final String START_VIEW = "Go to to the classes view of the heap walker and set the current object set to all objects on the heap";

    private static HeapWalkerView heapWalker;

    /** The dump opened through File/Open, once for all tests. */
    private static synchronized HeapWalkerView opened() throws Exception {
        if (heapWalker == null) {
            heapWalker = HeapWalkerSteps.openHprof(HprofFixture.dump());
        }
        return heapWalker;
    }

    /** Back at the classes view of all objects, as the start view button does. */
    private static HeapWalkerView atStart() throws Exception {
        HeapWalkerView hw = opened();
        if (edt(() -> hw.getCurrentSet() != hw.getSnapshotSet())) {
            pressIcon(window(), START_VIEW);
        } else if (!"classes".equals(edt(() -> hw.getViewPanel().getCurrentViewKey()))) {
            press(hw, "Classes");
        }
        waitForView(hw, "classes");
        waitUntil("all objects are the current set", () -> call(() -> hw.getCurrentSet() == hw.getSnapshotSet()));
        return hw;
    }

    private static Component window() throws Exception {
        SessionWindow main = HeapWalkerSteps.mainWindow();
        return edt(main::getRootPane);
    }

    /**
     * Selects the class in the classes view, uses its instances and shows them in the references
     * view with the given mode.
     */
    private static void stepToInstances(HeapWalkerView hw, String className, String referenceMode) throws Exception {
        waitForRow(hw, className).select();
        pressLater(hw, "Use Selected");
        Window dialog = SwingSteps.window("New Object Set");
        press(dialog, "References");
        edt(() -> combo(dialog, referenceMode).setSelectedItem(item(combo(dialog, referenceMode), referenceMode)));
        press(dialog, "OK");
        waitForView(hw, "references");
        waitUntil("the instances of " + className + " are the current set",
            () -> call(() -> hw.getCurrentSet() != hw.getSnapshotSet()));
    }

    private static void referenceMode(HeapWalkerView hw, String mode) throws Exception {
        waitUntil("the view mode list is enabled", () -> call(() -> combo(hw, mode).isEnabled()));
        edt(() -> combo(hw, mode).setSelectedItem(item(combo(hw, mode), mode)));
    }

    @SuppressWarnings("rawtypes")
    private static JComboBox combo(Component root, String itemText) {
        if (root instanceof JComboBox && root.isShowing() && item((JComboBox) root, itemText) != null) {
            return (JComboBox) root;
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                JComboBox found = combo(child, itemText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    private static Object item(JComboBox box, String text) {
        for (int i = 0; i < box.getItemCount(); i++) {
            if (String.valueOf(box.getItemAt(i)).equals(text)) {
                return box.getItemAt(i);
            }
        }
        return null;
    }

    /** The rows of the showing trees below root, as their nodes read. */
    private static List<String> treeRows(Component root) throws Exception {
        return edt(() -> {
            List<String> rows = new ArrayList<String>();
            collectTreeRows(root, rows);
            return rows;
        });
    }

    private static void collectTreeRows(Component c, List<String> rows) {
        if (c instanceof JTree && c.isShowing()) {
            JTree tree = (JTree) c;
            for (int row = 0; row < tree.getRowCount(); row++) {
                rows.add(String.valueOf(tree.getPathForRow(row).getLastPathComponent()));
            }
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collectTreeRows(child, rows);
            }
        }
    }

    private static boolean anyContains(List<String> texts, String... parts) {
        for (String text : texts) {
            boolean all = true;
            for (String part : parts) {
                all &= text.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static List<String> labels(Component root) throws Exception {
        return edt(() -> {
            List<String> texts = new ArrayList<String>();
            collectLabels(root, texts);
            return texts;
        });
    }

    private static void collectLabels(Component c, List<String> texts) {
        if (c instanceof JLabel && c.isShowing() && ((JLabel) c).getText() != null) {
            texts.add(((JLabel) c).getText());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collectLabels(child, texts);
            }
        }
    }

    private static List<String> graphNodes(GraphView<?> view) throws Exception {
        return edt(() -> {
            List<String> nodes = new ArrayList<String>();
            Graph graph = view.getGraph();
            for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
                nodes.add(graph.nodeRealizerOf(c.node()).getLabel().getText());
            }
            return nodes;
        });
    }

    @Test
    @Order(1)
    void fileOpenOpensTheDumpIntoTheHeapWalker() throws Exception {
        HeapWalkerView hw = opened();
        File dump = HprofFixture.dump();
        assertTrue(edt(() -> HeapWalkerSteps.mainWindow().getFrame().getTitle()).startsWith(dump.getName()));
        assertTrue(edt(() -> hw.getSession().isHprofSnapshot()));
        assertTrue(edt(() -> hw.getCurrentSet().getTotalCount()) > 1000, "all objects of the dump");
        // the JVM's size of a Leaf (a 12-byte header, an int and a compressed reference): 24 bytes
        String leaves = waitForRow(hw, LEAF).text();
        assertTrue(leaves.startsWith(LEAF + " | 3 | 72"), leaves);
        assertTrue(waitForRow(hw, HOLDER).text().startsWith(HOLDER + " | 1 | "));
        assertTrue(anyContains(labels(hw), "objects in", "classes"), "the object set is described");
    }

    @Test
    @Order(2)
    void theClassesAllocationsBiggestObjectsAndReferencesViewsListTheDump() throws Exception {
        HeapWalkerView hw = atStart();

        press(hw, "Biggest Objects");
        waitForView(hw, "biggestObjects");
        waitUntil("the holder is the biggest object", () -> {
            try {
                List<String> rows = treeRows(hw);
                return !rows.isEmpty() && rows.get(0).contains(HOLDER);
            } catch (Exception e) {
                return false;
            }
        });
        // Tree map shows the biggest objects as a tree map, Tree the tree again.
        referenceMode(hw, "Tree map");
        find(hw, TreePanelFactoryBase.class);
        // its footer gives the share of the heap that the map shows
        PercentageFooter footer = find(hw, PercentageFooter.class);
        waitUntil("the map's share of the heap", () -> call(() -> !labels(footer).get(1).matches("0([.,]0)?")));
        referenceMode(hw, "Tree");
        waitUntil("the tree again", () -> call(() -> SwingSteps.search(hw, TreePanelFactoryBase.class, p -> true) == null && !treeRows(hw).isEmpty()));
        // and the tree map again, with the objects in it
        referenceMode(hw, "Tree map");
        waitUntil("the objects in the map again", () -> call(() -> find(hw, TreePanelFactoryBase.class).getPanel().getRoot().getChildCount() > 0));
        referenceMode(hw, "Tree");

        press(hw, "Allocations");
        waitForView(hw, "allocationshprofNotice");
        assertTrue(anyContains(labels(hw), "not available when viewing HPROF snapshots"));

        press(hw, "References");
        waitForView(hw, "referencesselectionNotice");
        assertTrue(anyContains(labels(hw), "Please select a class"));

        press(hw, "Classes");
        waitForView(hw, "classes");
        assertTrue(waitForRow(hw, "java.lang.String").text().startsWith("java.lang.String | "));

        // grouped by packages, then by classes again: the classes are listed again
        referenceMode(hw, "Packages ");
        waitUntil("the packages are listed", () -> call(() -> SwingSteps.search(hw, SelectableTreeTable.class, t -> t.isShowing() && t.getRowCount() > 0) != null));
        referenceMode(hw, "Classes ");
        assertTrue(waitForRow(hw, LEAF).text().startsWith(LEAF + " | 3 | 72"));
    }

    /**
     * One walk as a user takes it: the class's instances with their outgoing and incoming
     * references, the cumulated references, a path to a GC root, the reference graph and the biggest
     * objects of the set; each control is used once the step before has answered (the view mode
     * list stayed disabled and the view tabs did not switch after the outgoing references).
     */
    @Test
    @Order(3)
    void aClassStepsToItsInstancesTheirReferencesAPathToAGcRootTheGraphAndTheBiggestObjects() throws Exception {
        HeapWalkerView hw = atStart();
        stepToInstances(hw, LEAF, "Tree of outgoing references");
        assertEquals(3, (int) edt(() -> hw.getCurrentSet().getTotalCount()));
        assertTrue(anyContains(labels(hw), "3 instances of " + LEAF));
        waitUntil("the leaf's reference to its holder is shown", () -> call(() -> anyContains(treeRows(hw), "owner")));
        // the tree opens below its first level: the holder's references with the Right key, the leaves' with a double-click
        JTree outgoing = find(hw, JTree.class, t -> t.getRowCount() == 1);
        edt(() -> {
            outgoing.setSelectionRow(0);
            outgoing.dispatchEvent(new KeyEvent(outgoing, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
        });
        waitUntil("the holder's references are shown", () -> call(() -> anyContains(treeRows(hw), "leaves")));
        edt(() -> {
            Rectangle row = outgoing.getRowBounds(outgoing.getRowCount() - 1);
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                outgoing.dispatchEvent(new MouseEvent(outgoing, id, System.currentTimeMillis(), 0, row.x + 5, row.y + 5, 2, false, MouseEvent.BUTTON1));
            }
        });
        waitUntil("the holder's leaves are shown", () -> call(() -> anyContains(treeRows(hw), "element")));

        referenceMode(hw, "Tree of incoming references");
        waitUntil("the leaf array holds the leaf", () -> call(() -> anyContains(treeRows(hw), "element of", LEAF + "[]")));

        press(hw, "Next");
        waitUntil("the second leaf is shown", () -> call(() -> anyContains(labels(hw), "Object 2 of 3")));
        waitUntil("its incoming references are shown", () -> call(() -> anyContains(treeRows(hw), "element of", LEAF + "[]")));

        referenceMode(hw, "Cumulated outgoing references");
        // All three leaves reference the same holder: one object of 24 bytes.
        String owner = waitForRow(hw, "field owner of " + LEAF).text();
        assertTrue(owner.startsWith("field owner of " + LEAF + " | 1 | 24"), owner);

        referenceMode(hw, "Tree of incoming references");
        waitUntil("the incoming references are shown", () -> call(() -> anyContains(treeRows(hw), "element of")));
        pressIconLater(hw, PATH_TO_ROOT);
        press(SwingSteps.window("Path To GC Root Options"), "OK");
        waitUntil("the path leads through the holder to the static field", () -> call(() -> {
            List<String> rows = treeRows(hw);
            return anyContains(rows, "leaves", "of " + HOLDER) && anyContains(rows, "holder", "of " + HprofFixture.class.getName());
        }));

        referenceMode(hw, "Reference graph");
        @SuppressWarnings("rawtypes")
        GraphView graph = find(hw, GraphView.class, g -> true);
        waitUntil("the leaf is in the graph", () -> call(() -> anyContains(graphNodes(graph), LEAF)));
        assertFalse(anyContains(graphNodes(graph), "class " + HprofFixture.class.getName()));
        // a click on the outer half of the "+" at the holder's right side adds what the holder references: its big array
        waitUntil("the holder is in the graph", () -> call(() -> anyContains(graphNodes(graph), HOLDER)));
        edt(() -> {
            for (NodeCursor c = graph.getGraph().nodes(); c.ok(); c.next()) {
                Figure holder = graph.getGraph().nodeRealizerOf(c.node());
                if (holder.getLabel().getText().contains(HOLDER)) {
                    Component canvas = graph.getGraphComponent().getCanvasComponent();
                    canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                        graph.getGraphComponent().getPixelX(holder.getX() + holder.getWidth() + 3), graph.getGraphComponent().getPixelY(holder.getCenterY()), 1, false, MouseEvent.BUTTON1));
                }
            }
        });
        waitUntil("the holder's big array is in the graph", () -> call(() -> anyContains(graphNodes(graph), "byte")));
        edt(() -> {
            Node2 main = graph.getGraph().firstNode();
            graph.select(main);
        });
        pressIconLater(hw, PATH_TO_ROOT);
        press(SwingSteps.window("Path To GC Root Options"), "OK");
        waitUntil("the graph shows the path to the class", () -> call(() -> {
            List<String> nodes = graphNodes(graph);
            return anyContains(nodes, HOLDER) && anyContains(nodes, "class " + HprofFixture.class.getName());
        }));
        referenceMode(hw, "Tree of outgoing references");
        waitUntil("the outgoing references are shown again", () -> call(() -> anyContains(treeRows(hw), "owner")));

        press(hw, "Biggest Objects");
        waitForView(hw, "biggestObjects");
        waitUntil("the leaves are the biggest objects of the set", () -> call(() -> anyContains(treeRows(hw), LEAF)));
    }

    @Test
    @Order(4)
    void theBiggestObjectsShowTheirShareAndTheClassViewerShowsTheBytecodeAndSourceOfAClass() throws Exception {
        HeapWalkerView hw = atStart();
        // The class files of the dumped program: the session's class path, as for a session whose
        // program runs from them.
        String classes = new File(HprofFixture.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        edt(() -> hw.getModel().getSession().getClassPaths().add(classes));

        // Show Bytecode of an object of the biggest objects view shows its class, in no new window.
        int windows = edt(() -> FrontendApplication.getInstance().getWindows().size());
        press(hw, "Biggest Objects");
        waitForView(hw, "biggestObjects");
        Predicate<JTree> holderFirst = t -> t.getRowCount() > 0 && String.valueOf(t.getPathForRow(0).getLastPathComponent()).contains(HOLDER);
        JTree biggest = find(hw, JTree.class, holderFirst);
        edt(() -> biggest.setSelectionRow(0));
        // its retained size with its share of the heap
        String retained = edt(() -> {
            CompositeTreeCellRenderer row = ((TreeTable2) biggest).getRenderer();
            row.getTreeCellRendererComponent(biggest, biggest.getPathForRow(0).getLastPathComponent(), true, false, true, 0, false);
            return ((JLabel) row.getColumnRenderer(1)).getText();
        });
        Matcher share = Pattern.compile("\\((\\d+) %\\)").matcher(retained);
        assertTrue(share.find() && Integer.parseInt(share.group(1)) > 0 && Integer.parseInt(share.group(1)) <= 100, retained);
        // its context menu ends with the view settings, as the classes view's does
        assertTrue(edt(HeapWalkerSteps.contextMenuItem(biggest, edt(() -> biggest.getRowBounds(0).getLocation()), "View Settings")::isEnabled));
        JMenuItem showBytecode = HeapWalkerSteps.contextMenuItem(biggest, edt(() -> biggest.getRowBounds(0).getLocation()), "Show Bytecode");
        assertTrue(edt(showBytecode::isEnabled));
        later(showBytecode::doClick);
        Window objectViewer = TestHomeWindows.frameStartingWith(HOLDER);
        BrowserComponent objectBrowser = find(objectViewer, BrowserComponent.class, b -> true);
        waitUntil("the class file is shown", () -> call(() -> objectBrowser.getDetailText().contains("This class: " + HOLDER.replace('.', '/'))));
        assertEquals(windows, (int) edt(() -> FrontendApplication.getInstance().getWindows().size()));
        edt(() -> objectViewer.setVisible(false));

        press(hw, "Classes");
        waitForView(hw, "classes");
        TableRow holder = waitForRow(hw, HOLDER);
        holder.select();
        holder.choose("Show Bytecode");
        Window viewer = TestHomeWindows.frameStartingWith(HOLDER);
        BrowserComponent browser = find(viewer, BrowserComponent.class, b -> true);
        waitUntil("the class file is shown", () -> call(() -> browser.getDetailText().contains("This class: " + HOLDER.replace('.', '/'))));

        JTree tree = find(browser, JTree.class, t -> true);
        edt(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                if ("Methods".equals(String.valueOf(tree.getPathForRow(row).getLastPathComponent()))) {
                    tree.expandRow(row);
                }
            }
            for (int row = 0; row < tree.getRowCount(); row++) {
                TreePath path = tree.getPathForRow(row);
                if (String.valueOf(path.getLastPathComponent()).startsWith("<init>")) {
                    tree.setSelectionPath(path);
                }
            }
        });
        String code = edt(browser::getDetailText);
        assertTrue(code.contains("invokespecial"), code);
        assertTrue(code.contains("newarray"), code);
        assertTrue(code.contains("putfield"), code);
        edt(() -> viewer.setVisible(false));

        // Show Source of the object shows the source of its class from the session's source path, in no new window.
        press(hw, "Biggest Objects");
        waitForView(hw, "biggestObjects");
        JTree objects = find(hw, JTree.class, holderFirst);
        edt(() -> objects.setSelectionRow(0));
        edt(() -> hw.getModel().getSession().getSourcePaths().add(new File("src/test/java").getAbsolutePath()));
        JMenuItem showSource = HeapWalkerSteps.contextMenuItem(objects, edt(() -> objects.getRowBounds(0).getLocation()), "Show Source");
        assertTrue(edt(showSource::isEnabled));
        later(showSource::doClick);
        Window sourceViewer = TestHomeWindows.frameStartingWith(HprofFixture.class.getName() + " (");
        SourceEditor source = find(sourceViewer, SourceEditor.class, e -> true);
        waitUntil("the source is shown", () -> call(() -> source.getText().contains("public static class Holder")));
        assertEquals(windows, (int) edt(() -> FrontendApplication.getInstance().getWindows().size()));
        edt(() -> sourceViewer.setVisible(false));
    }

    @Test
    @Order(5)
    void theHeapSnapshotOptionsAndTheHistoryOfSelectionSteps() throws Exception {
        HeapWalkerView hw = atStart();

        // The options asked for before a heap snapshot is taken.
        HeapSnapshotOptions snapshotOptions = edt(() -> new HeapSnapshotOptions(hw.getModel()));
        later(() -> snapshotOptions.setViewVisible(true));
        Window optionsWindow = SwingSteps.window("Heap Snapshot Options");
        JTabbedPane tabs = find(optionsWindow, JTabbedPane.class, t -> true);
        assertEquals("Heap Dump Options", edt(() -> tabs.getTitleAt(tabs.getSelectedIndex())));
        edt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Overhead Options")));
        JCheckBox remove = find(optionsWindow, JCheckBox.class, b -> b.getText().startsWith("Remove"));
        JCheckBox retained = find(optionsWindow, JCheckBox.class, b -> b.getText().equals("Calculate retained sizes"));
        assertTrue(edt(retained::isEnabled));
        edt(() -> remove.doClick());
        assertFalse(edt(retained::isEnabled), "retained sizes need the removal of unreferenced objects");
        press(optionsWindow, "OK");
        waitUntil("the options are closed", () -> call(() -> !optionsWindow.isShowing()));
        assertTrue(edt(() -> snapshotOptions.getWindow().isConfirmed()));
        assertFalse(edt(snapshotOptions::isRemoveUnreferencedSelected));

        // Back and forward through the selection steps.
        int all = edt(() -> hw.getCurrentSet().getTotalCount());
        stepToInstances(hw, HOLDER, "Reference graph");
        assertEquals(1, (int) edt(() -> hw.getCurrentSet().getTotalCount()));
        assertTrue(anyContains(labels(hw), "2 selection steps"));

        pressIcon(window(), BACKWARD);
        waitForView(hw, "classes");
        assertEquals(all, (int) edt(() -> hw.getCurrentSet().getTotalCount()));

        pressIcon(window(), FORWARD);
        waitForView(hw, "references");
        assertEquals(1, (int) edt(() -> hw.getCurrentSet().getTotalCount()));

        pressIcon(window(), "Show all selection steps that lead to the current object set");
        waitUntil("the selection steps are listed", () -> call(() -> anyContains(labels(hw), "Selection step 1")
            && anyContains(labels(hw), "1 instance of " + HOLDER)));
        pressIcon(window(), "Show all selection steps that lead to the current object set");
    }

    @Test
    @Order(6)
    void theTreeOfOutgoingReferencesShowsTheTextOfAStringField() throws Exception {
        HeapWalkerView hw = atStart();
        stepToInstances(hw, PERSON, "Tree of outgoing references");
        JTree outgoing = find(hw, JTree.class, t -> t.getRowCount() == 1);
        // the row as the tree draws it: the texts of its renderer's labels
        waitUntil("the name field shows its text", () -> call(() -> {
            Component row = outgoing.getCellRenderer().getTreeCellRendererComponent(outgoing,
                outgoing.getPathForRow(0).getLastPathComponent(), false, false, true, 0, false);
            StringBuilder text = new StringBuilder();
            for (JLabel label : LiveSession.components((Container) row, JLabel.class)) {
                text.append(label.getText());
            }
            return text.toString().contains("name") && text.toString().contains("[alice]");
        }));
    }

    @Test
    @Order(7)
    void theReferencesTabOfViewSettingsSetsThePrimaryMeasure() throws Exception {
        atStart();
        // the View Settings button of the main window's tool bar
        javax.swing.AbstractButton viewSettings = find(window(), javax.swing.AbstractButton.class,
            b -> java.util.Arrays.stream(b.getActionListeners()).anyMatch(com.zendeno.frontend.actions2.ViewSettingsAction.class::isInstance));
        assertTrue(edt(viewSettings::isEnabled), "View Settings is enabled");
        later(viewSettings::doClick);
        Window dialog = SwingSteps.window("Heap Walker View Settings");
        JTabbedPane tabs = find(dialog, JTabbedPane.class, t -> t.indexOfTab("References") >= 0);
        edt(() -> tabs.setSelectedIndex(tabs.indexOfTab("References")));
        SwingSteps.press(tabs, "Shallow size");
        SwingSteps.press(dialog, "OK");
        SwingSteps.waitUntilClosed(dialog);
        assertEquals(com.zendeno.frontend.choices.CountMode.SIZE,
            edt(() -> HeapWalkerSteps.mainWindow().getConfigs().getHeapWalkerReferencesView().getPrimaryMeasure()));
    }

    /** Windows of the test display. */
    private static final class TestHomeWindows {
        static Window frameStartingWith(String title) throws Exception {
            Window found = com.zendeno.frontend.TestHome.waitForWindow(
                w -> w instanceof Frame && ((Frame) w).getTitle() != null && ((Frame) w).getTitle().startsWith(title));
            if (found == null) {
                throw new AssertionError("no window \"" + title + "...\"");
            }
            return found;
        }
    }
}
