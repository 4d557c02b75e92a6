package com.zendeno.frontend.aggregation;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.frontend.allocationviews.AllocationOptionsPanel;
import com.zendeno.frontend.allocationviews.AllocationTreeView;
import com.zendeno.frontend.allocationviews.AllocationsViewBase;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.calltree2.CpuViewsTest;
import com.zendeno.frontend.heapwalker.HeapWalkerSteps;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.sortedtable.SelectableTreeTable;
import com.zendeno.frontend.ui.AggregationLevelComboBox;
import com.zendeno.frontend.views.FrontendModel;
import com.zendeno.frontend.views.LiveSession;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.views.heapwalker.sections.allocations.AllocationViewType;
import com.zendeno.frontend.views.memory.allocations.SegmentCoordinates;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The memory views of a live session of BusyProgram (the stand-in agent, stubs/nativeagent, answers): all
 * objects lists the program's classes with instance counts and sizes and sorts by a column;
 * while allocations are recorded (from the JVM's allocation samples, switched on with the
 * view's record button), recorded objects lists the program's long[] arrays with a count and
 * size, and the allocation call tree and hot spots of that row show the method that allocates them.
 */
class MemoryViewsTest {

    @Test
    void allObjectsListsClassesWithCountsAndSizesAndSortsByAColumn() throws Exception {
        AllObjectsView all = allObjects();
        JTable table = LiveSession.onEdt(() -> shownTable(all));

        // BusyProgram keeps up to 200 arrays of 1024 longs
        ClassHeapStats longs = LiveSession.onEdt(() -> model(table).getObjectAt(row(table, "long[]")));
        assertTrue(longs.getInstanceCount() > 0, "long[] instances");
        assertTrue(longs.getSize() >= 8 * 1024, "long[] size " + longs.getSize());
        assertEquals("Instance Count", table.getColumnName(1));
        assertEquals("Size", table.getColumnName(2));

        // sorted by the size column, then by the name column
        LiveSession.onEdt(() -> { all.sortByColumn(2); return null; });
        List<Long> sizes = LiveSession.onEdt(() -> {
            List<Long> values = new ArrayList<Long>();
            for (int r = 0; r < table.getRowCount(); r++) {
                values.add(model(table).getObjectAt(r).getSize());
            }
            return values;
        });
        assertTrue(ordered(sizes), "rows ordered by size: " + sizes.subList(0, 5));
        assertTrue(!sizes.get(0).equals(sizes.get(sizes.size() - 1)), "different sizes");
        LiveSession.onEdt(() -> { all.sortByColumn(0); return null; });
        List<String> names = LiveSession.onEdt(() -> {
            List<String> values = new ArrayList<String>();
            for (int r = 0; r < table.getRowCount(); r++) {
                values.add(String.valueOf(table.getModel().getValueAt(r, 0)));
            }
            return values;
        });
        assertTrue(ordered(names), "rows ordered by name: " + names.subList(0, 5));
    }

    @Test
    void recordedObjectsAndAllocationViewsShowTheProgramsAllocations() throws Exception {
        LiveSession.start();
        FrontendModel memory = LiveSession.section(FrontendModel.class);
        RecordedObjectsView recorded = LiveSession.view(memory, RecordedObjectsView.class);
        LiveSession.show(recorded);
        // before recording the view asks for it: "Press [ ] to record allocation data"
        LiveSession.waitFor(() -> LiveSession.noticeAction(recorded) != null, 20000, "the record notice of recorded objects");
        LiveSession.press(LiveSession.onEdt(() -> LiveSession.noticeAction(recorded)), false);
        LiveSession.waitFor(() -> memory.getSummaryView().isRecording(), 20000, "allocation recording on");
        // the JVM samples an allocation when a thread starts a new allocation buffer, as each does
        // after a garbage collection (Run GC)
        LiveSession.press(LiveSession.start().getRunGcAction(), false);
        LiveSession.waitFor(() -> shownTable(recorded) != null && row(shownTable(recorded), "long[]") >= 0, 60000, "long[] in recorded objects");
        ClassHeapStats longs = LiveSession.onEdt(() -> model(shownTable(recorded)).getObjectAt(row(shownTable(recorded), "long[]")));
        assertTrue(longs.getInstanceCount() > 0 && longs.getSize() > 0, "recorded long[]: " + longs.getInstanceCount() + ", " + longs.getSize());
        // counts and sizes estimate the same allocations: an array of 1024 longs takes 8208 bytes
        assertEquals(8208, longs.getSize() / longs.getInstanceCount(), 2000, "size per recorded long[]");
        // the row's context menu lists Show Allocation Hot Spots and Get Current Data, once each
        JTable rows = LiveSession.onEdt(() -> shownTable(recorded));
        JMenuItem hotSpots = HeapWalkerSteps.contextMenuItem(rows, rows.getCellRect(row(rows, "long[]"), 0, true).getLocation(), "Show Allocation Hot Spots");
        for (String item : new String[] {"Show Allocation Hot Spots", "Get Current Data"}) {
            assertEquals(1L, (long) LiveSession.onEdt(() -> LiveSession.components(hotSpots.getParent(), JMenuItem.class).stream().filter(c -> item.equals(c.getText())).count()), item);
        }

        // BusyProgram.main allocates them: a node of the allocation call tree and a hot spot, shown
        // when their tab is opened (all classes), and for the selected row with "Show Allocation
        // Call Tree" and "Show Allocation Hot Spots"
        Class<?>[] views = {AllocationTreeView.class, SegmentCoordinates.class};
        for (Class<?> type : views) {
            AllocationsViewBase allocations = (AllocationsViewBase) LiveSession.view(memory, type);
            LiveSession.show(allocations);
            LiveSession.waitFor(() -> CpuViewsTest.find(allocations.getView(), "BusyProgram.main") != null, 30000,
                "BusyProgram.main in the opened " + type.getSimpleName());
            assertEquals("All classes", LiveSession.onEdt(() -> LiveSession.components(allocations, AllocationOptionsPanel.class).get(0).getObjectText()));
        }
        Action[] shows = {recorded.getClearAction(), recorded.getSnapshotAction()};
        for (int i = 0; i < shows.length; i++) {
            AllocationsViewBase allocations = (AllocationsViewBase) LiveSession.view(memory, views[i]);
            LiveSession.show(recorded);
            LiveSession.onEdt(() -> {
                JTable table = shownTable(recorded);
                table.setRowSelectionInterval(row(table, "long[]"), row(table, "long[]"));
                return null;
            });
            LiveSession.press(shows[i], false);
            LiveSession.waitFor(() -> allocations.isShowing() && CpuViewsTest.find(allocations.getView(), "BusyProgram.main") != null,
                30000, "BusyProgram.main in " + views[i].getSimpleName());
            CallNode main = LiveSession.onEdt(() -> CpuViewsTest.find(allocations.getView(), "BusyProgram.main"));
            assertTrue(main.getTime() > 0 && main.getEntry().getCount() > 0, main.getPlainText());
        }
        // Show Selection In Heap Walker on the hot spot shows it among the allocation hot spots of a new heap snapshot
        AllocationsViewBase spots = (AllocationsViewBase) LiveSession.view(memory, SegmentCoordinates.class);
        LiveSession.waitFor(() -> {
            spots.getView().getTreeContainer().getTree().setSelectionPath(new TreePath(CpuViewsTest.find(spots.getView(), "BusyProgram.main").getPath()));
            return spots.getView().getCallTreeMenu().isEnabled();
        }, 20000, "the hot spot selected");
        LiveSession.press(spots.getView().getCallTreeMenu(), true);
        takeHeapSnapshot();
        HeapViewPanel heap = LiveSession.section(com.zendeno.frontend.views.HeapWalkerView.class).getHeapWalker().getViewPanel();
        LiveSession.waitFor(() -> heap.getAllocationsView().getSelectedViewType() == AllocationViewType.HOTSPOTS, 60000, "the allocation hot spots of the heap snapshot");
        // the cumulated allocation tree chosen there and shown with Allocations answers, and the type can be chosen again
        JComboBox<?> type = LiveSession.onEdt(() -> LiveSession.components(heap.getAllocationsView(), JComboBox.class).stream().filter(c -> c.getItemAt(0) instanceof AllocationViewType).findFirst().get());
        LiveSession.waitFor(type::isEnabled, 30000, "the allocation view type enabled");
        LiveSession.onEdt(() -> { type.setSelectedItem(AllocationViewType.CUMULATED_TREE); return null; });
        LiveSession.press(heap.getAllocationsButton(), false);
        LiveSession.waitFor(type::isEnabled, 30000, "the allocation view type enabled with the allocation tree");
        LiveSession.press(memory.getSummaryView(), false);
        LiveSession.waitFor(() -> !memory.getSummaryView().isRecording(), 20000, "allocation recording off");
    }

    @Test
    void aViewFilterFiltersAllObjectsAndTheSessionStaysConnected() throws Exception {
        AllObjectsView all = allObjects();
        // a package typed into View Filters, then Return
        LiveSession.viewFilter(all, "com.zendeno.frontend.");
        LiveSession.waitFor(() -> row(shownTable(all), "long[]") < 0, 20000, "all objects filtered");
        List<String> names = LiveSession.onEdt(() -> {
            List<String> values = new ArrayList<String>();
            for (int r = 0; r < shownTable(all).getRowCount(); r++) {
                values.add(String.valueOf(shownTable(all).getModel().getValueAt(r, 0)));
            }
            return values;
        });
        assertTrue(!names.isEmpty() && names.stream().allMatch(name -> name.startsWith("com.zendeno.frontend.")), names.toString());
        assertTrue(LiveSession.start().getSessionController().isConnected(), "the session is connected");
        LiveSession.viewFilter(all, "");
        LiveSession.waitFor(() -> row(shownTable(all), "long[]") >= 0, 20000, "all objects unfiltered");
    }

    /**
     * Show Selection In Heap Walker on a class of the program in all objects, with no heap snapshot
     * taken yet, takes one (the heap snapshot options answered with OK) and selects the class there,
     * and Use Selected makes its instances the current object set, as many as all objects showed.
     */
    @Test
    void showSelectionInHeapWalkerSelectsTheInstancesOfAClassOfTheProgram() throws Exception {
        AllObjectsView all = allObjects();
        String lock = "com.zendeno.frontend.views.BusyProgram$Lock";
        long count = LiveSession.onEdt(() -> model(shownTable(all)).getObjectAt(row(shownTable(all), lock)).getInstanceCount());
        HeapWalkerView hw = LiveSession.section(com.zendeno.frontend.views.HeapWalkerView.class).getHeapWalker();
        JTable table = LiveSession.onEdt(() -> shownTable(all));
        JMenuItem show = HeapWalkerSteps.contextMenuItem(table, table.getCellRect(row(table, lock), 0, true).getLocation(), "Show Selection In Heap Walker");
        SwingSteps.later(show::doClick);
        takeHeapSnapshot();
        HeapWalkerSteps.TableRow selected = HeapWalkerSteps.waitForRow(hw, lock);
        HeapWalkerSteps.waitUntil(lock + " selected", () -> HeapWalkerSteps.call(() -> selected.table.isRowSelected(selected.row)));
        HeapWalkerSteps.pressLater(hw, "Use Selected");
        Window newSet = TestHome.waitForWindow(TestHome.titled("New Object Set"));
        if (newSet != null) {
            HeapWalkerSteps.press(newSet, "OK");
        }
        HeapWalkerSteps.waitUntil("the instances are the current set", () -> HeapWalkerSteps.call(() -> hw.getCurrentSet() != hw.getSnapshotSet()));
        assertEquals(count, (long) LiveSession.onEdt(() -> hw.getCurrentSet().getTotalCount()));

        // With the heap walker's classes of all objects grouped by packages, the class is selected
        // in the current heap snapshot as well, and a package of all objects is shown there among
        // the packages.
        LiveSession.press(hw.getClassesAction(), false);
        HeapWalkerSteps.waitUntil("all objects are the current set", () -> HeapWalkerSteps.call(() -> hw.getCurrentSet() == hw.getSnapshotSet()));
        HeapWalkerSteps.waitForView(hw, "classes");
        grouping(hw, GroupingMode.PACKAGE);
        showInCurrentSnapshot(all, lock);
        HeapWalkerSteps.TableRow again = HeapWalkerSteps.waitForRow(hw, lock);
        HeapWalkerSteps.waitUntil(lock + " selected again", () -> HeapWalkerSteps.call(() -> again.table.isRowSelected(again.row)));
        String pkg = "com.zendeno.frontend.views";
        LiveSession.show(all);
        grouping(all, GroupingMode.PACKAGE);
        LiveSession.waitFor(() -> shownTree(all) != null && row(shownTree(all), pkg) >= 0, 20000, "the packages in all objects");
        showInCurrentSnapshot(all, pkg);
        LiveSession.waitFor(() -> shownTree(hw) != null && row(shownTree(hw), pkg) >= 0, 20000, "the package among the packages of the heap walker");
        grouping(hw, GroupingMode.CLASS);
        LiveSession.show(all);
        grouping(all, GroupingMode.CLASS);
    }

    /** Takes the heap snapshot that Show Selection In Heap Walker asks for: a new one where one was taken before. */
    private static void takeHeapSnapshot() throws Exception {
        Window asked = TestHome.waitForWindow(w -> TestHome.titled("Heap Snapshot Options").test(w) || SwingSteps.search(w, JButton.class, b -> "Show In New".equals(b.getText())) != null);
        if (!TestHome.titled("Heap Snapshot Options").test(asked)) {
            HeapWalkerSteps.press(asked, "Show In New");
        }
        HeapWalkerSteps.press(SwingSteps.window("Heap Snapshot Options"), "OK");
    }

    /** Chooses the level in the shown list of aggregation levels of the view. */
    private static void grouping(java.awt.Container view, GroupingMode level) throws Exception {
        LiveSession.onEdt(() -> {
            for (AggregationLevelComboBox box : LiveSession.components(view, AggregationLevelComboBox.class)) {
                if (box.isShowing()) {
                    box.setSelectedItem(level);
                }
            }
            return null;
        });
    }

    /** Show Selection In Heap Walker on the row of all objects, shown in the current heap snapshot. */
    private static void showInCurrentSnapshot(AllObjectsView all, String name) throws Exception {
        LiveSession.show(all);
        JTable table = LiveSession.onEdt(() -> shownTable(all) != null ? shownTable(all) : shownTree(all));
        int r = LiveSession.onEdt(() -> row(table, name));
        LiveSession.onEdt(() -> { table.setRowSelectionInterval(r, r); return null; });
        JMenuItem show = HeapWalkerSteps.contextMenuItem(table, table.getCellRect(r, 0, true).getLocation(), "Show Selection In Heap Walker");
        SwingSteps.later(show::doClick);
        // "A heap snapshot has already been taken": shown in the current one
        SwingSteps.answerMessage();
    }

    /** The tree table of packages that is on screen. */
    private static JTable shownTree(java.awt.Container view) {
        return SwingSteps.search(view, SelectableTreeTable.class, t -> t.isShowing());
    }

    /** All objects of the live session, shown once it lists the program's classes with its long[] arrays. */
    private static AllObjectsView allObjects() throws Exception {
        LiveSession.start();
        AllObjectsView all = LiveSession.view(LiveSession.section(FrontendModel.class), AllObjectsView.class);
        LiveSession.show(all);
        LiveSession.waitFor(() -> shownTable(all) != null && shownTable(all).getRowCount() > 10 && row(shownTable(all), "long[]") >= 0, 60000,
            "the classes of the program in all objects");
        return all;
    }

    /** The table of the view that is on screen (the flat table of the classes level). */
    static JTable shownTable(java.awt.Container view) {
        for (JTable table : LiveSession.components(view, JTable.class)) {
            if (table.isShowing() && table.getModel() instanceof ObjectSummaryModel) {
                return table;
            }
        }
        return null;
    }

    private static ObjectSummaryModel model(JTable table) {
        return (ObjectSummaryModel) table.getModel();
    }

    /** The row whose class name is the given one (array brackets may be written "[ ]"). */
    private static int row(JTable table, String name) {
        for (int r = 0; r < table.getRowCount(); r++) {
            if (String.valueOf(table.getModel().getValueAt(r, 0)).replace(" ", "").equals(name)) {
                return r;
            }
        }
        return -1;
    }

    /** Ascending or descending throughout. */
    private static <T extends Comparable<T>> boolean ordered(List<T> values) {
        boolean ascending = true;
        boolean descending = true;
        for (int i = 1; i < values.size(); i++) {
            int c = values.get(i - 1).compareTo(values.get(i));
            ascending &= c <= 0;
            descending &= c >= 0;
        }
        return ascending || descending;
    }
}
