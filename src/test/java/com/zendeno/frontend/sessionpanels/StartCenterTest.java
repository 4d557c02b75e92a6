package com.zendeno.frontend.sessionpanels;

import static com.zendeno.frontend.sessiondialogs.SwingSteps.edt;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.find;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.later;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.pressLater;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.waitUntilClosed;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.window;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.heapwalker.HeapWalkerSteps;
import com.zendeno.frontend.heapwalker.HprofFixture;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * The start center that the program shows at its start closes with Close, and Start on its
 * snapshots tab opens a snapshot (an HPROF dump). Start on a session: GeneralSettingsTest.
 */
class StartCenterTest {

    @Test
    void closeClosesTheStartCenterAndStartOpensASnapshot() throws Exception {
        SwingSteps.startProgram();
        File hprof = HprofFixture.dump();
        ApplicationContext.getInstance().startApplication();
        Window startCenter = window("ZendeNo Start Center");
        pressLater(startCenter, "Close");
        waitUntilClosed(startCenter);
        SessionWindow main = FrontendApplication.getInstance().getMainWindow();
        assertTrue(edt(() -> main.getFrame().isShowing()));
        assertNull(edt(main::getSession));

        JMenuItem startCenterItem = edt(() -> HeapWalkerSteps.menuItem(main.getJMenuBar(), "Session", "Start Center"));
        later(startCenterItem::doClick);
        startCenter = window("ZendeNo Start Center");
        JTabbedPane tabs = find(startCenter, JTabbedPane.class);
        edt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Open Snapshots")));
        pressLater(startCenter, "Start");
        JFileChooser chooser = find(window("Open snapshot"), JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFile(hprof);
            chooser.approveSelection();
        });
        HeapWalkerSteps.press(window("HPROF options"), "OK");
        HeapWalkerView heapWalker = HeapWalkerSteps.heapWalker();
        HeapWalkerSteps.waitForView(heapWalker, "classes");
        HeapWalkerSteps.waitForRow(heapWalker, HprofFixture.Leaf.class.getName());
    }
}
