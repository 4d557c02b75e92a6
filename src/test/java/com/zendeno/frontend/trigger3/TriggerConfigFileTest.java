package com.zendeno.frontend.trigger3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.agent.triggers.TriggerKeys;
import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.agent.triggers.config.ConfigElement;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Every trigger type with every action it allows, as the trigger wizard makes them, survives the
 * session file and is understood by the agent, which reads the same file.
 */
class TriggerConfigFileTest {

    /**
     * Names in list order, so two results are equal only if they hold the same names in the same
     * order. An item that is neither a Trigger nor an Action2 fails with a ClassCastException.
     */
    private static List<String> names(List<?> items) {
        List<String> result = new ArrayList<String>();
        for (Object item : items) {
            result.add(item instanceof Trigger ? ((Trigger) item).getXmlName() : ((Action2) item).getXmlName());
        }
        return result;
    }

    @Test
    void everyTriggerAndActionIsWrittenSoThatTheGuiAndTheAgentReadItBack() throws Exception {
        SwingSteps.startProgram();
        ProfilingSession session = new ProfilingSession();
        session.setDefaults();
        List<Trigger> triggers = session.getTriggers().getTriggers();
        // One trigger per type, each carrying every action its type allows, so any type or action
        // that does not survive the file shows up as a missing name.
        for (TriggerType type : TriggerType.values()) {
            Trigger trigger = type.createTrigger();
            for (ActionType action : type.getAllowedActions()) {
                trigger.getActions().add(action.createAction());
            }
            triggers.add(trigger);
        }
        File file = new File(TestHome.init(), "all-triggers.xml");
        ApplicationContext.getInstance().exportSessions(Collections.singletonList(session), file);

        // The triggers come from a fresh load of the file, found by the session's id, not from the
        // session still in memory.
        List<Trigger> read = ApplicationContext.load(file).findSessionById(session.getId()).getTriggers().getTriggers();
        assertEquals(names(triggers), names(read));
        // The read list is indexed like the written one; the trigger names compared just above
        // make that pairing hold.
        for (int i = 0; i < triggers.size(); i++) {
            assertEquals(names(triggers.get(i).getActions()), names(read.get(i).getActions()));
        }

        // readAction is private to TriggerManager, so it is reached by reflection. It is static,
        // hence invoke(null, ...) below.
        Method readAction = TriggerManager.class.getDeclaredMethod("readAction", ConfigElement.class);
        readAction.setAccessible(true);
        List<String> events = List.of(TriggerKeys.METHOD_INVOCATION, TriggerKeys.HEAP_THRESHOLD, TriggerKeys.CPU_THRESHOLD,
                TriggerKeys.OOM, TriggerKeys.TIMER, TriggerKeys.JVM_START, TriggerKeys.JVM_STOP);
        ConfigElement root = new ConfigElement();
        root.loadFromString(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        ConfigElement triggersElement = TriggerManager.getFirstChild(
                (ConfigElement) TriggerManager.getFirstChild(root, "sessions").getChildren().get(0), "triggers");
        Vector<?> eventElements = triggersElement.getChildren();
        // One event element per trigger means the agent sees every trigger the GUI wrote.
        assertEquals(triggers.size(), eventElements.size());
        for (Object event : eventElements) {
            ConfigElement eventElement = (ConfigElement) event;
            assertTrue(events.contains(eventElement.getName()), eventElement.getName());
            for (Object action : TriggerManager.getFirstChild(eventElement, "actions").getChildren()) {
                // A null from readAction means the agent does not understand that action element;
                // the element's name is the failure message.
                assertNotNull(readAction.invoke(null, action), ((ConfigElement) action).getName());
            }
        }
    }
}
