/*
 * Loads the trigger configuration for the agent's current session and builds one trigger object,
 * with its action list, for each configured event. initialize polls Agent.getConfig until it
 * reports a nonzero session id. readConfig then parses either a file or an XML string, finds that
 * session's triggers element, configures TriggerLog, builds the triggers through readEvents and
 * readActions, and commits the MethodInterceptor last. The static triggers list is shared with
 * setGroupEnabled and is replaced on every initialization. updateConfig clears the initialized
 * flag so that the next initialize rebuilds everything.
 */
package com.zendeno.agent.triggers;

import com.zendeno.agent.Agent;
import com.zendeno.agent.triggers.config.ConfigElement;
import com.zendeno.agent.triggers.actions.AddBookmarkAction;
import com.zendeno.agent.triggers.actions.HprofHeapdumpAction;
import com.zendeno.agent.triggers.actions.InvokeInterceptorAction;
import com.zendeno.agent.triggers.actions.OverrideThreadStatusAction;
import com.zendeno.agent.triggers.actions.PrintMessageAction;
import com.zendeno.agent.triggers.actions.PrintMethodInvocationAction;
import com.zendeno.agent.triggers.actions.SaveSnapshotAction;
import com.zendeno.agent.triggers.actions.SleepAction;
import com.zendeno.agent.triggers.actions.StartCallTracerAction;
import com.zendeno.agent.triggers.actions.StartMonitorRecordingAction;
import com.zendeno.agent.triggers.actions.StartRecordingAction;
import com.zendeno.agent.triggers.actions.StopCallTracerAction;
import com.zendeno.agent.triggers.actions.StopMonitorRecordingAction;
import com.zendeno.agent.triggers.actions.StopRecordingAction;
import com.zendeno.agent.triggers.actions.TriggerAction;
import com.zendeno.agent.triggers.actions.TriggerHeapdumpAction;
import com.zendeno.agent.triggers.actions.TriggerThreadDumpAction;
import com.zendeno.agent.triggers.actions.WaitForFinishAction;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TriggerManager {

    /**
     * Set before the polling loop starts, so a second caller of initialize returns at once, even
     * while the first is still waiting for a session.
     */
    private static boolean initialized = false;

    /**
     * Holds only the Trigger objects that readEvents built for the latest configuration;
     * initialize swaps in a new empty list before reading.
     */
    private static List triggers = new ArrayList();

    public static boolean globalEnabled = true;

    /**
     * Forces a full reload; like initialize, this blocks until the agent reports a session.
     */
    public static void updateConfig() {
        initialized = false;
        initialize();
    }

    public synchronized static void initialize() {
        if (initialized)
            return;
        initialized = true;
        triggers = new ArrayList();
        // Out-parameter for Agent.getConfig: readConfig uses slot 0 as a config file name and slot
        // 1 as inline XML.
        String[] configNameAndXml = new String[2];
        int sessionId = 0;
        // poll until the agent has a session configuration
        while (sessionId == 0) {
            sessionId = Agent.getConfig(configNameAndXml);
            if (sessionId == 0) {
                try {
                    // Retries every 50 ms; an interrupt is swallowed and polling continues.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
        }
        // Parse or build failures are printed rather than rethrown, so triggers keeps whatever was
        // added before the failure.
        try {
            readConfig(sessionId, configNameAndXml[0], configNameAndXml[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables or disables every trigger whose group id equals groupId. It throws
     * IllegalArgumentException only when no trigger matched, in which case nothing was changed.
     */
    public static void setGroupEnabled(boolean enabled, String groupId) {
        boolean found = false;
        for (Iterator it = triggers.iterator(); it.hasNext();) {
            Trigger trigger = (Trigger)it.next();
            if (trigger.getGroupId().equals(groupId)) {
                trigger.setEnabled(enabled);
                found = true;
            }
        }
        if (!found) {
            throw new IllegalArgumentException(
                    "No trigger with group ID " + groupId + " was found."
            );
        }
    }

    private static void readConfig(int sessionId, String sessionConfigFileName,
                                   String sessionConfigXml) throws IOException {
        ConfigElement triggersElement;
        try {
            // If the session or its triggers element is missing, a warning is printed and
            // TriggerLog, the triggers and the interceptor are all left untouched.
            triggersElement = getTriggersElement(sessionId, 
                                                 sessionConfigFileName,
                                                 sessionConfigXml);
        } catch (IOException exc) {
            System.err.println(
                    "ZendeNo> Warning: " + exc.getMessage());
            System.err.println(
                    "ZendeNo> Please open and save the config file with ZendeNo's UI");
            return;
        }
        // The log is configured before any action is built, so actions that print through
        // TriggerLog.writer find it set up.
        TriggerLog.configure(triggersElement);
        readEvents(triggersElement.getChildren());
        // Committed only after every methodInvocation event has been registered.
        MethodInterceptor.getInstance().commit();
    }

    /**
     * Each child element is one event, dispatched on its element name; any other name goes to
     * ThresholdMonitor.create. A null trigger is reported and skipped. A missing actions child
     * throws IOException, which ends the loop and skips all later events.
     */
    private static void readEvents(Vector triggerElements) throws IOException {
        for (int i = 0; i < triggerElements.size(); i++) {
            ConfigElement eventElement = (ConfigElement) (triggerElements.get(i));
            ConfigElement actionsElement = 
                getFirstChild(eventElement, "actions");
            List actions = readActions(actionsElement.getChildren());
            String name = eventElement.getName();
            Trigger trigger;
            if (name.equals("methodInvocation"))
                trigger = MethodInterceptor.getInstance().
                    register(eventElement, actions);
            else if (name.equals("timer")) 
                trigger = new TimerTrigger(eventElement, actions);
            else if (name.equals("oom")) 
                trigger = new OutOfMemoryTrigger(eventElement);
            else if (name.equals("jvmStart")) 
                trigger = new ImmediateTrigger(eventElement, actions);
            else if (name.equals("jvmStop")) 
                trigger = new ShutdownTrigger(eventElement, actions);
            else 
                trigger = ThresholdMonitor.create(eventElement, actions);
            if (trigger == null) {
                System.err.println(
                    "ZendeNo> unknown trigger event " + name);
                continue;
            }
            triggers.add(trigger);
        }
    }

    /**
     * Folds actions that follow a sleep into that sleep. Example: [sleep S, printMessage,
     * triggerHeapdump, waitForFinish, printMessage2] yields the list [S, waitForFinish,
     * printMessage2], and S runs printMessage and triggerHeapdump after its delay. A blocking
     * action after a sleep still goes into the returned list, but later non-blocking actions keep
     * going to the sleep. A sleep is itself non-blocking, so a second sleep goes into the first
     * one, and the delays chain.
     */
    private static List readActions(Vector actionElements) {
        List l = new ArrayList();
        SleepAction lastSleepAction = null;
        for (int i = 0; i < actionElements.size(); i++) {
            ConfigElement actionElement = (ConfigElement) (actionElements.get(i));
            TriggerAction action = readAction(actionElement);
            // Unknown action names produce null and are dropped without a message.
            if (action == null)
                continue;
            if (action instanceof WaitForFinishAction)
                lastSleepAction = null;
            // non-blocking actions after a sleep are run by the sleep action
            if (lastSleepAction != null && !action.isBlocking()) 
                lastSleepAction.addAction(action);
            else 
                l.add(action);
            if (action instanceof SleepAction)
                lastSleepAction = (SleepAction) action;
        }
        return l;
    }

    /**
     * Maps an element name to a new action, or returns null for an unrecognized name; four of the
     * action types take no configuration.
     */
    private static TriggerAction readAction(ConfigElement actionElement) {
        String name = actionElement.getName();
        TriggerAction eventAction = null;
        if (name.equals("invokeInterceptor"))
            eventAction = new InvokeInterceptorAction(actionElement);
        else if (name.equals("printMessage"))
        	eventAction = new PrintMessageAction(actionElement);
        else if (name.equals("printMethodInvocation"))
        	eventAction = new PrintMethodInvocationAction(actionElement);
        else if (name.equals("sleep"))       
        	eventAction = new SleepAction(actionElement);
        else if (name.equals("waitForFinish"))
        	eventAction = new WaitForFinishAction();
        else if (name.equals("overrideThreadStatus"))
        	eventAction = new OverrideThreadStatusAction(actionElement);
        else if (name.equals("addBookmark"))
        	eventAction = new AddBookmarkAction(actionElement);
        else if (name.equals("hprofHeapdump"))
        	eventAction = new HprofHeapdumpAction(actionElement);
        else if (name.equals("saveSnapshot"))
        	eventAction  = new SaveSnapshotAction(actionElement);
        else if (name.equals("triggerHeapdump"))
            eventAction = new TriggerHeapdumpAction(actionElement);
        else if (name.equals("triggerThreadDump"))
            eventAction = new TriggerThreadDumpAction();
        else if (name.equals("startRecording"))
            eventAction = new StartRecordingAction(actionElement);
        else if (name.equals("stopRecording"))
            eventAction = new StopRecordingAction(actionElement);
        else if (name.equals("startCallTracer"))
            eventAction = new StartCallTracerAction(actionElement);
        else if (name.equals("stopCallTracer"))
            eventAction = new StopCallTracerAction();
        else if (name.equals("startMonitorRecording"))
            eventAction = new StartMonitorRecordingAction(actionElement);
        else if (name.equals("stopMonitorRecording"))
            eventAction = new StopMonitorRecordingAction();
        return eventAction;
    }

    /**
     * A non-null file name takes precedence over the inline XML.
     */
    private static ConfigElement getTriggersElement(int sessionId,
                                                    String sessionConfigFileName,
                                                    String sessionConfigXml)
        throws IOException {
        ConfigElement root = new ConfigElement();
        if (sessionConfigFileName != null) {
            Reader r = new BufferedReader(new FileReader(sessionConfigFileName));
            root.load(r);
            r.close();
        } else {
            root.loadFromString(sessionConfigXml);
        }
        ConfigElement sessionsElement = getFirstChild(root, "sessions");
        Vector sessionElements = sessionsElement.getChildren();
        for (int i = 0; i < sessionElements.size(); i++) {
            ConfigElement session = (ConfigElement) sessionElements.get(i);
            // The id attribute is compared as a string with the decimal session id: for session
            // 42, id="42" matches but id="042" does not.
            if (session.getAttribute("id").equals(String.valueOf(sessionId)))
                return getFirstChild(session, "triggers");
        }
        throw new IOException("Could not find session with id " + sessionId);
    }

    /**
     * Returns the first direct child with exactly this name; throws IOException naming both the
     * child and the parent when there is none.
     */
    public static ConfigElement getFirstChild(ConfigElement element, String name)
            throws IOException {
        Vector v = element.getChildren();
        for (int i = 0; i < v.size(); i++) {
            ConfigElement child = (ConfigElement) v.get(i);
            if (child.getName().equals(name))
                return child;
        }
        throw new IOException("Could not find element " + name + " in " 
                              + element.getName());
    }

    /**
     * Any unit other than "h" or "m" is read as seconds: time 2 with "m" gives 120000. The long
     * constants keep the product in long arithmetic, so 1000 hours gives 3600000000 without int
     * overflow.
     */
    public static long getTimeMillis(int time, String unit) {
        if (unit.equals("h"))
            return 60L * 60L * 1000L * time;
        else if (unit.equals("m"))
            return 60L * 1000L * time;
        else
            return 1000L * time;
    }

    /**
     * The first exception stops the remaining actions and is swallowed: for [a, b, c], if b
     * throws, c never runs.
     */
    public static void executeActions(List actions) {
        try {
            for (int i = 0; i < actions.size(); i++) {
                ((TriggerAction) actions.get(i)).execute();
            }
        } catch (Exception ignored) {
        }
    }

}
