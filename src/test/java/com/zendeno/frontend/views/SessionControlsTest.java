package com.zendeno.frontend.views;

import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;

import javax.swing.Action;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * Profiling > Freeze Session and Stop Session of a live session: freezing stops the views' updates
 * and the same item unfreezes them; stopping ends the program, after which the session can be
 * started again and neither freezing nor recording is offered.
 */
class SessionControlsTest {

    @Test
    void freezeUnfreezeAndStopTheSession() throws Exception {
        SessionWindow window = LiveSession.start();
        FrontendSessionController controller = window.getSessionController();

        LiveSession.press(window.getFreezeAction(), false);
        LiveSession.waitFor(controller::isFrozen, 10000, "the session frozen");
        assertEquals("Unfreeze Session", name(window.getFreezeAction()));
        LiveSession.press(window.getFreezeAction(), false);
        LiveSession.waitFor(() -> !controller.isFrozen(), 10000, "the session unfrozen");
        assertEquals("Freeze Session", name(window.getFreezeAction()));

        assertEquals("Stop Session", name(window.getAttachDetachAction()));
        LiveSession.press(window.getAttachDetachAction(), false);
        LiveSession.waitFor(() -> !controller.isConnected(), 30000, "the session stopped");
        assertEquals("Start Program", name(window.getAttachDetachAction()));
        assertFalse(LiveSession.onEdt(() -> window.getFreezeAction().isEnabled()), "Freeze after the stop");
        CpuView cpu = LiveSession.section(CpuView.class);
        assertFalse(LiveSession.onEdt(() -> cpu.getActions().isEnabled()), "Record CPU Data after the stop");
    }

    private static String name(Action action) throws Exception {
        return LiveSession.onEdt(() -> (String) action.getValue(Action.NAME));
    }
}
