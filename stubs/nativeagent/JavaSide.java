/*
 * Stand-in for the native profiling library (the JVMTI agent library, not in the tree): what it does
 * for the agent's Java side (com.zendeno.agent, com.zendeno.api.agent) in the profiled JVM. Unless
 * the JVM has it already (the boot class path that the Ant task gives, or the class path), it puts
 * the installation's agent.jar (next to this jar) on the class path (nothing is instrumented, so the
 * JDK's classes need not see it), opens the JDK package whose lock classes the Java side reads by
 * reflection to it, loads com.zendeno.agent.Agent, whose static initialization loads the library
 * (native/agent.c) and sets the Java side up (its trigger manager asks getConfig for the session),
 * and starts it for the main class. The natives that agent.c forwards have their bodies here: they
 * work on the Recorder and the AgentServer of the agent.
 */
package nativeagent;

import com.zendeno.agent.Agent;
import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.agent.triggers.config.ConfigElement;
import com.zendeno.api.agent.Controller;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;

public final class JavaSide {
    private static final String AGENT = "com.zendeno.agent.Agent";
    private static final String AGENT_CLASS = AGENT.replace('.', '/') + ".class";

    private static AgentServer server;
    private static boolean loaded;

    private JavaSide() {
    }

    static void load(Instrumentation inst, AgentServer agentServer) {
        server = agentServer;
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            if (loader.getResource(AGENT_CLASS) == null) {
                File dir = new File(JavaSide.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
                inst.appendToSystemClassLoaderSearch(new JarFile(new File(dir, "agent.jar")));
            }
            Class<?> agent = Class.forName(AGENT, false, loader);
            // the lock classes whose owner LockManager reads are opened to it, as the library does
            Module base = Object.class.getModule();
            inst.redefineModule(base, Collections.<Module>emptySet(), Collections.<String, Set<Module>>emptyMap(),
                Collections.singletonMap("java.util.concurrent.locks", Collections.singleton(agent.getModule())),
                Collections.<Class<?>>emptySet(), Collections.<Class<?>, List<Class<?>>>emptyMap());
            Class.forName(AGENT, true, loader);
            loaded = true;
        } catch (Exception | LinkageError e) {
            System.err.println("ZendeNo> The agent's Java side could not be loaded: " + e);
        }
    }

    /** Starts the Java side for the program's main class, as the library does when it starts. */
    static void start() {
        if (loaded) {
            Agent.initFromMainClass(System.getProperty("sun.java.command", "").split(" ")[0]);
        }
    }

    /** Lets the Java side read the triggers of the session that the agent now runs for. */
    static void updateConfig() {
        if (loaded) {
            try {
                java.lang.reflect.Method update = Agent.class.getDeclaredMethod("updateConfig");
                update.setAccessible(true);
                update.invoke(null);
            } catch (ReflectiveOperationException e) {
                System.err.println("ZendeNo> The triggers could not be read again: " + e);
            }
        }
    }

    static boolean triggersEnabled() {
        return loaded && TriggerManager.globalEnabled;
    }

    /** The front end's switch of the triggers (ENABLE_TRIGGERS), as the Controller API's. */
    static void enableTriggers(boolean enabled) {
        if (loaded) {
            Controller.enableTriggers(enabled);
        }
    }

    /** The front end's switch of a trigger group (ENABLE_TRIGGER_GROUPS), as the Controller API's. */
    static void enableTriggerGroup(boolean enabled, String group) {
        if (loaded) {
            try {
                Controller.enableTriggerGroup(enabled, group);
            } catch (IllegalArgumentException e) {
                System.err.println("ZendeNo> " + e.getMessage());
            }
        }
    }

    /**
     * The filters of the session in its settings file, flattened in their order as
     * ProfilingSession.applyClassPaths does (group members in the group's place, an exclusive
     * pattern with a leading minus); none if the file does not hold the session.
     */
    static List<String> filters(int sessionId, String configFile) {
        List<String> filters = new ArrayList<String>();
        if (!loaded || sessionId == 0 || !new File(configFile).isFile()) {
            return filters;
        }
        try {
            ConfigElement root = new ConfigElement();
            Reader reader = new FileReader(configFile);
            try {
                root.load(reader);
            } finally {
                reader.close();
            }
            for (Object session : TriggerManager.getFirstChild(root, "sessions").getChildren()) {
                if (String.valueOf(sessionId).equals(((ConfigElement) session).getAttribute("id"))) {
                    for (Object child : TriggerManager.getFirstChild((ConfigElement) session, "filters").getChildren()) {
                        ConfigElement filter = (ConfigElement) child;
                        for (Object member : filter.getName().equals("group") ? filter.getChildren() : Collections.singletonList(filter)) {
                            ConfigElement f = (ConfigElement) member;
                            filters.add(("exclusive".equals(f.getAttribute("type")) ? "-" : "") + f.getAttribute("name"));
                        }
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("ZendeNo> The session's filters could not be read: " + e.getMessage());
        }
        return filters;
    }

    // -------------------------------------------------------------------------------------------
    // the natives of com.zendeno.agent.Agent

    /**
     * The Java side's communication loop: the agent's own thread serves the front end (AgentServer),
     * so there is nothing for it to carry and it ends.
     */
    static void enterCommunication(int port) {
    }

    static int getConfig(String[] nameAndXml) {
        return server.getConfig(nameAndXml);
    }

    static void addBookmark(String label) {
        server.rec.addBookmark(server.now(), label);
    }

    // -------------------------------------------------------------------------------------------
    // the natives of com.zendeno.agent.Controller

    static void startCPURecording(boolean reset) {
        if (reset) {
            server.rec.resetCallTrees();
        }
        server.recorder.setCpuRecording(true);
    }

    static void stopCPURecording() {
        server.recorder.setCpuRecording(false);
    }

    static void startAllocRecording(boolean reset) {
        if (reset) {
            synchronized (server.rec) {
                server.rec.allocations.clear();
            }
        }
        server.recorder.setAllocationRecording(true);
    }

    static void stopAllocRecording() {
        server.recorder.setAllocationRecording(false);
    }

    static void startMethodStatsRecording() {
        server.recorder.setMethodStatisticsRecording(true);
    }

    static void stopMethodStatsRecording() {
        server.recorder.setMethodStatisticsRecording(false);
    }

    static void startMonitorRecording(int blockedThreshold, int waitingThreshold) {
        server.recorder.setMonitorRecording(true, blockedThreshold, waitingThreshold);
    }

    static void stopMonitorRecording() {
        server.recorder.setMonitorRecording(false, 0, 0);
    }

    static void startThreadProfiling() {
        server.recorder.setThreadRecording(true);
    }

    static void stopThreadProfiling() {
        server.recorder.setThreadRecording(false);
    }

    static void startVMTelemetryRecording() {
        server.recorder.setTelemetryRecording(true);
    }

    static void stopVMTelemetryRecording() {
        server.recorder.setTelemetryRecording(false);
    }

    static void startCallTracer() {
        System.err.println("ZendeNo> Call tracing is not available with this library.");
    }

    static void stopCallTracer() {
        startCallTracer();
    }

    static void triggerThreadDump() {
        server.rec.addThreadDump(server.now(), server.recorder.threadDump());
    }

    static void triggerHeapDump() {
        server.triggerHeapDump();
    }

    static void saveSnapshot(String file) {
        try {
            server.saveSnapshot(file);
        } catch (IOException e) {
            System.err.println("ZendeNo> The snapshot " + file + " could not be saved: " + e.getMessage());
        }
    }
}
