/*
 * Stand-in for the native profiling library (the JVMTI agent library that the profiled JVM loads
 * and that com.zendeno.core.comm talks to; it is not in the tree). Loaded with
 * -javaagent:<jar>=<options> where a session passes the native library, it records the JVM it runs
 * in, answers the front end on the loopback address and runs the agent's Java side (JavaSide). The
 * options are the library's: port=<n> (default 8849), nowait (run at once instead of waiting for a
 * front end to set the agent up), offline (run at once and listen for no front end: the triggers and
 * the Controller API save the snapshots), id=<session id> and config=<settings file> (the session
 * whose triggers and filters apply, else the front end's; the settings file defaults to the user's);
 * the rest are accepted and not used.
 */
package nativeagent;

import java.io.IOException;
import java.lang.instrument.Instrumentation;

public final class NativeAgent {
    private static final int DEFAULT_PORT = 8849;

    private NativeAgent() {
    }

    public static void premain(String options, Instrumentation inst) {
        int port = DEFAULT_PORT;
        boolean nowait = false;
        boolean offline = false;
        int sessionId = 0;
        // without config=, the user's settings file, where the front end keeps the sessions
        String config = new java.io.File(System.getProperty("user.home"), ".zendeno/config.xml").getPath();
        if (options != null) {
            for (String option : options.split(",")) {
                if (option.startsWith("port=")) {
                    port = Integer.parseInt(option.substring(5).trim());
                } else if (option.equals("nowait")) {
                    nowait = true;
                } else if (option.equals("offline")) {
                    offline = true;
                } else if (option.startsWith("id=")) {
                    sessionId = Integer.parseInt(option.substring(3).trim());
                } else if (option.startsWith("config=")) {
                    config = option.substring(7);
                }
            }
        }
        final Recorder recorder = new Recorder(inst);
        final AgentServer server;
        try {
            server = new AgentServer(recorder.rec, recorder, offline ? -1 : port, nowait || offline);
        } catch (IOException e) {
            System.err.println("ZendeNo> Could not listen on port " + port + ": " + e.getMessage());
            return;
        }
        JavaSide.load(inst, server);
        if (sessionId != 0) {
            server.useSession(sessionId, config);
        }
        recorder.start();
        if (offline) {
            JavaSide.start();
            return;
        }
        Thread thread = new Thread(Recorder.THREAD_PREFIX + "_comm") {
            public void run() {
                server.serveLive();
            }
        };
        thread.setDaemon(true);
        thread.start();
        Runtime.getRuntime().addShutdownHook(new Thread(Recorder.THREAD_PREFIX + "_exit") {
            public void run() {
                server.vmExiting();
            }
        });
        System.err.println("ZendeNo> Listening on port " + server.getPort() + ".");
        if (!nowait) {
            System.err.println("ZendeNo> Waiting for a connection from the profiling front end ...");
            try {
                server.awaitParameters();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            System.err.println("ZendeNo> Using the profiling settings of the front end.");
        }
        JavaSide.start();
    }
}
