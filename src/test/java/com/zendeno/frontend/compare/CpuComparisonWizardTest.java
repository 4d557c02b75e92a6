package com.zendeno.frontend.compare;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.comparison.ComparisonRow;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison3.ComparisonAction;
import com.zendeno.frontend.comparison3.CpuComparisonAction;
import com.zendeno.frontend.comparison3.MemoryComparisonAction;
import com.zendeno.frontend.comparisons.common.values.ViewFilterPanel;
import com.zendeno.frontend.comparisons.values.ValueDelta;
import com.zendeno.frontend.export.SnapshotFiles;
import com.zendeno.frontend.heapwalker.HprofFixture;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.views.LiveSession;
import com.zendeno.frontend.views.selection.SelectionDialog;
import com.zendeno.frontend.views.comparisons.common.trees.ComparisonModelBase;
import com.zendeno.frontend.views.comparisons.common.trees.ComparisonRowBase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.Position;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Two snapshots selected in the comparison window are compared in the CPU comparison wizard: the
 * call tree comparison that opens as a new tab shows how much the program's method grew; so does
 * the allocation tree comparison chosen in the memory comparison wizard (the method allocates).
 * Finish on the memory comparison wizard's first page compares two HPROF dumps.
 */
class CpuComparisonWizardTest
{
    /**
     * Opens the first two files in the application's comparison window and selects them. Only
     * snapshots[0] and snapshots[1] are used, so fewer than two files throw before anything opens.
     * It runs on the event thread because it touches the window's list.
     */
    static ComparisonFrontend open(File... snapshots) throws Exception
    {
        TestHome.init();
        FrontendApplication.initialize();
        FrontendApplication.loadSettings();
        return LiveSession.onEdt(() -> {
            ComparisonFrontend window = FrontendApplication.getInstance().getComparisonFrontend();
            window.openSnapshot(snapshots[0]);
            window.openSnapshot(snapshots[1]);
            int listed = window.getSnapshotPanel().getList().getModel().getSize();
            // The two snapshots just opened are the last two list entries. Entries from earlier
            // tests in the same window stay unselected.
            window.getSnapshotPanel().getList().setSelectionInterval(listed - 2, listed - 1);
            return window;
        });
    }

    /**
     * Null stands for the CPU wizard with its first page left as it is. The text stands for the
     * memory wizard with that radio button chosen.
     */
    @Test
    void comparesTheSelectedSnapshotsInTheWizard() throws Exception
    {
        File dir = new File(TestHome.init(), "snapshots");
        dir.mkdirs();
        final ComparisonFrontend frontend = open(SnapshotFiles.save(dir, "first.jps", "second.jps"));
        for (String choice : new String[] {null, "Allocation tree comparison"})
        {
            // New comparisons are appended, so the tab made by this pass sits at index "tabs".
            int tabs = frontend.getComparisons().getComparisons().size();
            // This uses invokeLater, not invokeAndWait, so the test thread can go on to wait for
            // the wizard while the action is still showing it.
            SwingUtilities.invokeLater(() -> {
                for (ComparisonAction action : frontend.getComparisonActions())
                {
                    if ((choice == null ? CpuComparisonAction.class : MemoryComparisonAction.class).isInstance(action))
                    {
                        action.actionPerformed(null);
                    }
                }
            });
            Window wizard = TestHome.waitForWindow(window -> window instanceof JDialog);
            assertNotNull(wizard, "the comparison wizard");
            if (choice != null)
            {
                final AbstractButton radio = button(wizard, choice);
                // This waits for the click, so the choice is in effect before Finish is looked up
                // and pressed.
                SwingUtilities.invokeAndWait(() -> radio.doClick());
            }
            final AbstractButton finish = button(wizard, "Finish");
            SwingUtilities.invokeLater(() -> finish.doClick());
            // Finish runs the comparison. The tab count going up by one is the only sign that it
            // has ended, so the wait is bounded at 60 s.
            LiveSession.waitFor(() -> frontend.getComparisons().getComparisons().size() == tabs + 1, 60000, "the comparison tab");

            Comparison comparison = frontend.getComparisons().getComparisons().get(tabs);
            // Both the call tree and the allocation tree comparison have a tree model, searched
            // here by a substring of the row description.
            ComparisonRowBase compute = find(((ComparisonModelBase)comparison.getView()).getRoot(), "ProfiledProgram.compute");
            assertNotNull(compute, "the program's method in the comparison");
            // A positive difference means the second snapshot holds more of the method than the
            // first.
            assertTrue(compute.getValueDelta().getDifference() > 0, compute.toString());
        }
    }

    /**
     * The objects comparison that Finish on the first page runs is the one of the pages' defaults:
     * for HPROF dumps, of the heap snapshot objects (the scope of all objects, which HPROF dumps do
     * not have, gave no comparison): it lists the classes whose instance count differs.
     */
    @Test
    void finishOnTheFirstPageComparesTwoHprofDumps() throws Exception
    {
        // The default dump and dump(6) give the three and six instances asserted below.
        File first = HprofFixture.dump();
        final ComparisonFrontend frontend = open(first, HprofFixture.dump(6));
        int tabs = frontend.getComparisons().getComparisons().size();
        for (ComparisonAction action : frontend.getComparisonActions())
        {
            if (action instanceof MemoryComparisonAction)
            {
                // A disabled action fails here, instead of surfacing later as a wait for a wizard
                // that never shows.
                assertTrue(LiveSession.onEdt(action::isEnabled));
                SwingUtilities.invokeLater(() -> action.actionPerformed(null));
            }
        }
        // Only a dialog that is showing counts, so a wizard closed earlier is not picked up.
        Window wizard = TestHome.waitForWindow(window -> window instanceof JDialog && window.isShowing());
        final AbstractButton objects = button(wizard, "Objects comparison");
        SwingUtilities.invokeAndWait(() -> objects.doClick());
        final AbstractButton finish = button(wizard, "Finish");
        // Finish is expected to be enabled on the first page itself, with no page of the wizard
        // visited.
        assertTrue(LiveSession.onEdt(finish::isEnabled));
        SwingUtilities.invokeLater(() -> finish.doClick());
        LiveSession.waitFor(() -> frontend.getComparisons().getComparisons().size() == tabs + 1, 60000, "the comparison tab");
        Comparison comparison = frontend.getComparisons().getComparisons().get(tabs);
        assertEquals("Objects comparison", LiveSession.onEdt(comparison::getTitle));
        // the class whose instances grew from three to six, with its difference
        ValueDelta leaves = LiveSession.onEdt(() -> {
            for (Object row : table((Container)comparison.getView()).getVisibleRows())
            {
                if (((ComparisonRow)row).getTitle().equals(HprofFixture.Leaf.class.getName()))
                {
                    return ((ComparisonRow)row).getInstanceCounts();
                }
            }
            return null;
        });
        assertNotNull(leaves, "the fixture's leaves in the comparison");
        // The counts go from 3 to 6: the base is 3 and the difference is 3.
        assertEquals(3, leaves.getBase());
        assertEquals(3, leaves.getDifference());
    }

    /** A package typed into the comparison's "View filters:" field, then Return, leaves only its classes. */
    @Test
    void aViewFilterTypedIntoTheComparisonNarrowsItsRows() throws Exception
    {
        final ComparisonFrontend frontend = open(HprofFixture.dump(3), HprofFixture.dump(6));
        int tabs = frontend.getComparisons().getComparisons().size();
        final AbstractButton finish = button(memoryWizard(frontend, "Objects comparison"), "Finish");
        SwingUtilities.invokeLater(() -> finish.doClick());
        LiveSession.waitFor(() -> frontend.getComparisons().getComparisons().size() == tabs + 1, 60000, "the comparison tab");
        Container view = (Container)frontend.getComparisons().getComparisons().get(tabs).getView();
        String filter = HprofFixture.Leaf.class.getPackage().getName();
        // Typing, applying, reading and clearing all happen in one event-thread task, so no other
        // event runs between them.
        List<String> names = LiveSession.onEdt(() -> {
            JTextField field = filterField(view);
            field.setText(filter);
            // postActionEvent acts as Return. Without it, the typed text is not applied to the
            // rows.
            field.postActionEvent();
            List<String> shown = table(view).getVisibleRows().stream().map(row -> ((ComparisonRow)row).getTitle()).collect(Collectors.toList());
            // the filters are the window's: cleared, as a user clears them, for the comparisons opened later
            field.setText("");
            field.postActionEvent();
            return shown;
        });
        // The fixture's class must be listed, and every row must lie in the typed package.
        assertTrue(names.contains(HprofFixture.Leaf.class.getName()) && names.stream().allMatch(name -> name.startsWith(filter)), names.toString());
    }

    /**
     * The filters are the window's: a filter typed into the allocation hot spot comparison shows in
     * the field of the objects comparison, made before it, once its tab is selected; its rows match it.
     */
    @Test
    void aViewFilterTypedIntoOneTabShowsInTheTabSelectedNext() throws Exception
    {
        File dir = new File(TestHome.init(), "snapshots");
        dir.mkdirs();
        final ComparisonFrontend frontend = open(SnapshotFiles.save(dir, "older.jps", "newer.jps"));
        // The objects comparison is made first, so opening the hot spot comparison afterwards
        // leaves the objects tab unselected.
        Container objects = (Container)compare(frontend, MemoryComparisonAction.class, "Objects comparison").getView();
        JTextField typed = filterField((Container)compare(frontend, MemoryComparisonAction.class, "Allocation hot spot comparison").getView());
        // This is the package of the profiled program's classes.
        String filter = "nativeagent";
        List<String> shown = LiveSession.onEdt(() -> {
            assertTrue(typed.isEnabled());
            typed.setText(filter);
            typed.postActionEvent();
            // the objects comparison's tab (its view stands in a placeholder)
            JTabbedPane pane = (JTabbedPane)SwingUtilities.getAncestorOfClass(JTabbedPane.class, objects);
            int tab = pane.indexOfComponent(objects.getParent());
            // The objects tab must not already be selected, so selecting it is a real change of
            // tab.
            assertTrue(pane.isEnabledAt(tab) && tab != pane.getSelectedIndex());
            pane.setSelectedIndex(tab);
            List<String> result = table(objects).getVisibleRows().stream().map(row -> ((ComparisonRow)row).getTitle()).collect(Collectors.toList());
            // The field's text goes first, so one list carries both the filter shown and the rows.
            result.add(0, filterField(objects).getText());
            // cleared, as a user clears it, for the comparisons opened later
            filterField(objects).setText("");
            filterField(objects).postActionEvent();
            return result;
        });
        assertEquals(filter, shown.get(0));
        // A size above 1 means at least one row besides the filter text, and every row matches the
        // filter.
        assertTrue(shown.size() > 1 && shown.stream().allMatch(name -> name.startsWith(filter)), shown.toString());
    }

    /**
     * Returns the first text field of the first filter panel in the view. An empty result list
     * throws IndexOutOfBoundsException.
     */
    private static JTextField filterField(Container view)
    {
        return LiveSession.components(LiveSession.components(view, ViewFilterPanel.class).get(0), JTextField.class).get(0);
    }

    /**
     * The allocation comparisons of two HPROF dumps end as those of snapshots without recorded
     * allocations: the event thread no longer waits for good for replies the dump's reader never gave.
     */
    @Test
    @Timeout(120)
    void finishComparesTheAllocationsOfTwoHprofDumps() throws Exception
    {
        // The timeout ends the test if the event thread never returns from a comparison.
        final ComparisonFrontend frontend = open(HprofFixture.dump(), HprofFixture.dump(6));
        for (String choice : new String[] {"Allocation hot spot comparison", "Allocation tree comparison"})
        {
            int tabs = frontend.getComparisons().getComparisons().size();
            Window wizard = memoryWizard(frontend, choice);
            final AbstractButton finish = button(wizard, "Finish");
            SwingUtilities.invokeLater(() -> finish.doClick());
            LiveSession.waitFor(() -> frontend.getComparisons().getComparisons().size() == tabs + 1, 60000, "the comparison tab");
            assertEquals(choice, LiveSession.onEdt(frontend.getComparisons().getComparisons().get(tabs)::getTitle));
        }
    }

    /**
     * Finish with one snapshot as both, for a comparison of two different ones, keeps the wizard
     * open with the message that Next shows.
     */
    @Test
    void finishWithOneSnapshotTwiceShowsTheMessage() throws Exception
    {
        // Selecting only the first entry hands the wizard the same snapshot for both sides.
        final ComparisonFrontend frontend = open(HprofFixture.dump(), HprofFixture.dump());
        LiveSession.onEdt(() -> {
            frontend.getSnapshotPanel().getList().setSelectedIndex(0);
            return null;
        });
        Window wizard = memoryWizard(frontend, "Objects comparison");
        final AbstractButton finish = button(wizard, "Finish");
        // Waiting for the click lets the checks below see the wizard as Finish left it.
        SwingUtilities.invokeAndWait(() -> finish.doClick());
        assertTrue(LiveSession.onEdt(() -> wizard.isShowing() && LiveSession.components(wizard, JLabel.class).stream()
            .anyMatch(label -> "Please select two different snapshots.".equals(label.getText()))));
        // Finish left the wizard open, so Cancel closes it.
        SwingUtilities.invokeAndWait(() -> button(wizard, "Cancel").doClick());
    }

    /**
     * The class, then the package, chosen with "..." and OK on the class selection page is the one
     * compared: the allocation hot spot comparison holds the main thread's method that makes the
     * objects of the program's class, not the worker's that makes arrays.
     */
    @Test
    void comparesTheAllocationsOfTheClassOrPackageChosenInTheSelectionDialog() throws Exception
    {
        File dir = new File(TestHome.init(), "snapshots");
        dir.mkdirs();
        final ComparisonFrontend frontend = open(SnapshotFiles.save(dir, "before.jps", "after.jps"));
        // First pass: the class, chosen inside its expanded package. Second pass: the package
        // alone.
        for (String[] path : new String[][] {{"nativeagent", "ProfiledProgram$Grown"}, {"nativeagent"}})
        {
            int tabs = frontend.getComparisons().getComparisons().size();
            Window wizard = memoryWizard(frontend, "Allocation hot spot comparison");
            // Two Next presses reach the class selection page. Only then can its radio button be
            // pressed, so the order matters.
            for (String press : new String[] {"Next >", "Next >", "Allocations for a selected class or package:"})
            {
                SwingUtilities.invokeAndWait(() -> button(wizard, press).doClick());
            }
            // This uses invokeLater, so the test thread is free to wait for the selection dialog.
            SwingUtilities.invokeLater(() -> button(wizard, "...").doClick());
            Window dialog = TestHome.waitForWindow(window -> window instanceof SelectionDialog);
            assertNotNull(dialog, "the class selection dialog");
            final AbstractButton ok = LiveSession.onEdt(() -> {
                JTree tree = LiveSession.components(dialog, JTree.class).get(0);
                for (String name : path)
                {
                    // getNextMatch searches from row 0 by prefix. After the package row is
                    // expanded, its class row becomes findable on the next pass.
                    TreePath row = tree.getNextMatch(name, 0, Position.Bias.Forward);
                    tree.expandPath(row);
                    tree.setSelectionPath(row);
                }
                return button(dialog, "OK");
            });
            // OK is expected to be enabled once a row is selected.
            assertTrue(LiveSession.onEdt(ok::isEnabled));
            SwingUtilities.invokeAndWait(() -> ok.doClick());
            SwingUtilities.invokeLater(() -> button(wizard, "Finish").doClick());
            LiveSession.waitFor(() -> frontend.getComparisons().getComparisons().size() == tabs + 1, 60000, "the comparison tab");
            String hotSpots = LiveSession.onEdt(() -> {
                SortableTableModel rows = table((Container)frontend.getComparisons().getComparisons().get(tabs).getView());
                StringBuilder text = new StringBuilder();
                for (int row = 0; row < rows.getRowCount(); row++)
                {
                    // Column 0 holds the hot spot method names.
                    text.append(rows.getValueAt(row, 0)).append('\n');
                }
                return text.toString();
            });
            // Only main makes the class's objects, so compute must be absent for both the class
            // and the package.
            assertTrue(hotSpots.contains("ProfiledProgram.main") && !hotSpots.contains("ProfiledProgram.compute"), hotSpots);
        }
    }

    /** The comparison chosen in the wizard of the window's enabled action of the type, by Finish. */
    static Comparison compare(ComparisonFrontend frontend, Class<? extends ComparisonAction> type, String choice) throws Exception
    {
        int tabs = SwingSteps.edt(() -> frontend.getComparisons().getComparisons().size());
        for (ComparisonAction action : frontend.getComparisonActions())
        {
            if (type.isInstance(action))
            {
                assertTrue(SwingSteps.edt(action::isEnabled));
                SwingSteps.later(() -> action.actionPerformed(null));
            }
        }
        Window wizard = TestHome.waitForWindow(window -> window instanceof JDialog && window.isShowing());
        for (String text : new String[] {choice, "Finish"})
        {
            AbstractButton button = SwingSteps.button(wizard, AbstractButton.class, text);
            assertTrue(SwingSteps.edt(button::isEnabled), text);
            SwingSteps.later(button::doClick);
        }
        LiveSession.waitFor(() -> frontend.getComparisons().getComparisons().size() == tabs + 1, 60000, choice);
        return SwingSteps.edt(() -> frontend.getComparisons().getComparisons().get(tabs));
    }

    /** The memory comparison wizard, opened by its enabled action, with the given comparison chosen. */
    private static Window memoryWizard(ComparisonFrontend frontend, String choice) throws Exception
    {
        for (ComparisonAction action : frontend.getComparisonActions())
        {
            if (action instanceof MemoryComparisonAction)
            {
                assertTrue(LiveSession.onEdt(action::isEnabled));
                SwingUtilities.invokeLater(() -> action.actionPerformed(null));
            }
        }
        Window wizard = TestHome.waitForWindow(window -> window instanceof JDialog && window.isShowing());
        final AbstractButton radio = button(wizard, choice);
        SwingUtilities.invokeAndWait(() -> radio.doClick());
        return wizard;
    }

    /**
     * Depth-first search that returns the first row whose description contains the method, or
     * null. Because it matches a substring, a longer name also matches.
     */
    private static ComparisonRowBase find(TreeNode node, String method)
    {
        if (node instanceof ComparisonRowBase && ((ComparisonRowBase)node).getDescription().contains(method))
        {
            return (ComparisonRowBase)node;
        }
        for (int i = 0; i < node.getChildCount(); i++)
        {
            ComparisonRowBase found = find(node.getChildAt(i), method);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first table with a SortableTableModel, depth-first in component order, or null
     * when there is none.
     */
    private static SortableTableModel table(Container container)
    {
        for (Component child : container.getComponents())
        {
            SortableTableModel found = child instanceof JTable && ((JTable)child).getModel() instanceof SortableTableModel
                ? (SortableTableModel)((JTable)child).getModel() : child instanceof Container ? table((Container)child) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first button whose text equals the given text exactly, depth-first, or null. The
     * text must not be null.
     */
    private static AbstractButton button(Container container, String text)
    {
        for (Component child : container.getComponents())
        {
            if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText()))
            {
                return (AbstractButton)child;
            }
            if (child instanceof Container)
            {
                AbstractButton found = button((Container)child, text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
