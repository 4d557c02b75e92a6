package com.zendeno.frontend.sessionpanels;

import static com.zendeno.frontend.sessiondialogs.SwingSteps.chooseFile;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.edt;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.find;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.pressLater;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.window;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.heapwalker.HeapWalkerSteps;
import com.zendeno.frontend.heapwalker.HprofFixture;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

import java.awt.Window;
import java.io.File;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * The start center that the program shows at its start closes with Close, and Start on its
 * snapshots tab opens a snapshot (an HPROF dump). Start on a session: GeneralSettingsTest.
 */
class StartCenterTest {

    @Test
    void closeClosesTheStartCenterAndStartOpensASnapshot() throws Exception {
        // The dump is written before the program starts.
        File hprof = HprofFixture.dump();
        SessionWindow main = SwingSteps.closeStartCenterAtStart();
        assertTrue(edt(() -> main.getFrame().isShowing()));
        // Closing the start center at start leaves the main window without a session.
        assertNull(edt(main::getSession));

        Window startCenter = SwingSteps.startCenterFromMenu(main);
        JTabbedPane tabs = find(startCenter, JTabbedPane.class);
        // The tab is chosen by its title.
        edt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Open Snapshots")));
        // Start opens a modal file chooser, so it is pressed later.
        pressLater(startCenter, "Start");
        chooseFile("Open snapshot", hprof);
        HeapWalkerSteps.press(window("HPROF options"), "OK");
        HeapWalkerView heapWalker = HeapWalkerSteps.heapWalker();
        HeapWalkerSteps.waitForView(heapWalker, "classes");
        // Loading is finished once the fixture's class shows up as a row.
        HeapWalkerSteps.waitForRow(heapWalker, HprofFixture.Leaf.class.getName());
    }
}
