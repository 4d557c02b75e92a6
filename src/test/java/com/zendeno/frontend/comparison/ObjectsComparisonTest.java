package com.zendeno.frontend.comparison;

import static com.zendeno.frontend.heapwalker.HeapWalkerSteps.call;
import static com.zendeno.frontend.heapwalker.HeapWalkerSteps.menuItem;
import static com.zendeno.frontend.heapwalker.HeapWalkerSteps.pressIconLater;
import static com.zendeno.frontend.heapwalker.HeapWalkerSteps.waitUntil;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.edt;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.find;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.press;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.pressLater;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.comparisons.values.ValueDelta;
import com.zendeno.frontend.export.SnapshotFiles;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.ui.AggregationLevelComboBox;
import com.zendeno.frontend.views.LiveSession;

import nativeagent.ProfiledProgram;

import org.junit.jupiter.api.Test;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * Two snapshots of the profiled program, saved one after the other, are compared in the snapshot
 * comparison window that the start center opens: the objects comparison of all objects shows that
 * the class whose objects the program keeps adding has grown.
 */
class ObjectsComparisonTest
{
    private static final String GROWN = ProfiledProgram.Grown.class.getName();

    @Test
    void theAllObjectsComparisonOfTwoSnapshotsShowsTheClassThatGrew() throws Exception
    {
        File dir = new File(TestHome.init(), "snapshots");
        dir.mkdirs();
        File[] snapshots = SnapshotFiles.save(dir, "first.jps", "second.jps");
        // the program's start: the start center, Open Snapshots, a single snapshot opened in the main window
        SwingSteps.startProgram();
        ApplicationContext.getInstance().getSettings().setSetupHasRun(true);
        ApplicationContext.getInstance().startApplication();
        Window start = SwingSteps.window("ZendeNo Start Center");
        JTabbedPane startTabs = find(start, JTabbedPane.class);
        edt(() -> startTabs.setSelectedIndex(startTabs.indexOfTab("Open Snapshots")));
        pressLater(start, "Start");
        SwingSteps.chooseFile("Open snapshot", snapshots[0]);
        SessionWindow main = FrontendApplication.getInstance().getMainWindow();
        waitUntil("the snapshot is open", () -> call(() -> main.getSessionController().isConnected()));
        // Session / Start Center over the snapshot: compare multiple snapshots in this window
        Window center = SwingSteps.startCenterFromMenu(main);
        JTabbedPane tabs = find(center, JTabbedPane.class);
        edt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Open Snapshots")));
        press(center, "Compare multiple snapshots");
        pressLater(center, "Start");
        press(SwingSteps.window("ZendeNo"), "This Window");
        AtomicReference<ComparisonFrontend> window = new AtomicReference<ComparisonFrontend>();
        waitUntil("the comparison window", () -> call(() -> {
            for (FrontendView view : FrontendApplication.getInstance().getWindows())
            {
                if (view instanceof ComparisonFrontend && view.getFrame().isShowing())
                {
                    window.set((ComparisonFrontend)view);
                }
            }
            return window.get() != null;
        }));
        ComparisonFrontend comparisons = window.get();

        pressIconLater(comparisons.getFrame(), "Add snapshot files to the list of compared snapshots");
        JFileChooser chooser = find(SwingSteps.window("Open"), JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFiles(snapshots);
            chooser.approveSelection();
        });
        waitUntil("both snapshots are listed", () -> call(() -> comparisons.getSnapshotPanel().getList().getModel().getSize() == 2));
        edt(() -> comparisons.getSnapshotPanel().getList().setSelectionInterval(0, 1));

        objectsComparison(comparisons, GroupingMode.CLASS);

        waitUntil("the class that grew in the comparison", () -> call(() -> grownCount(comparisons) != null));
        ValueDelta grown = edt(() -> grownCount(comparisons));
        assertTrue(grown.getDifference() > 0, GROWN + ": " + grown);

        // the same comparison by packages: Compare Allocation Hot Spots of the grown class's package opens the
        // hot spot comparison with that package selected for both snapshots
        objectsComparison(comparisons, GroupingMode.PACKAGE);
        String pkg = ProfiledProgram.class.getPackage().getName();
        waitUntil("the package of the class that grew, selected", () -> call(() -> select(comparisons, pkg)));
        JMenuItem compare = menuItem(comparisons.getFrame().getJMenuBar(), "View", "Compare Allocation Hot Spots");
        assertTrue(edt(compare::isEnabled), "Compare Allocation Hot Spots is enabled");
        SwingSteps.later(compare::doClick);
        Window hotSpots = TestHome.waitForWindow(w -> w instanceof JDialog && w.isShowing());
        press(hotSpots, "Next");
        // the next page reads the snapshots
        press(hotSpots, "Next");
        JTextComponent first = SwingSteps.field(hotSpots, "First snapshot:");
        JTextComponent second = SwingSteps.field(hotSpots, "Second snapshot:");
        assertEquals(pkg + ".*", edt(() -> first.getText()));
        assertEquals(pkg + ".*", edt(() -> second.getText()));
        press(hotSpots, "Cancel");
    }

    /** Creates an objects comparison of all objects of the two snapshots at the aggregation level, through the memory comparison wizard. */
    private static void objectsComparison(ComparisonFrontend comparisons, GroupingMode level) throws Exception
    {
        pressIconLater(comparisons.getFrame(), "Create a new memory comparison");
        Window wizard = TestHome.waitForWindow(w -> w instanceof JDialog && w.isShowing());
        press(wizard, "Objects comparison");
        press(wizard, "Next");
        // the next page reads the snapshots
        press(wizard, "Next");
        press(wizard, "All objects");
        press(wizard, "Next");
        AggregationLevelComboBox levels = find(wizard, AggregationLevelComboBox.class);
        edt(() -> levels.setSelectedItem(level));
        pressLater(wizard, "Finish");
    }

    /** Selects the row of the name in the comparison table on screen, as a click on it does; false if there is none. */
    private static boolean select(ComparisonFrontend window, String name)
    {
        for (JTable table : LiveSession.components(window.getFrame(), JTable.class))
        {
            for (int row = 0; table.isShowing() && row < table.getRowCount(); row++)
            {
                if (String.valueOf(table.getValueAt(row, 0)).equals(name))
                {
                    table.setRowSelectionInterval(row, row);
                    return true;
                }
            }
        }
        return false;
    }

    /** The instance count of the grown class in the comparison table on screen, or null. */
    private static ValueDelta grownCount(ComparisonFrontend window)
    {
        for (JTable table : LiveSession.components(window.getFrame(), JTable.class))
        {
            for (int row = 0; table.isShowing() && row < table.getRowCount(); row++)
            {
                if (String.valueOf(table.getValueAt(row, 0)).equals(GROWN) && table.getValueAt(row, 1) instanceof ValueDelta)
                {
                    return (ValueDelta)table.getValueAt(row, 1);
                }
            }
        }
        return null;
    }
}
