package com.zendeno.agent;

import com.zendeno.frontend.FrontendExportApplication;
import com.zendeno.frontend.export.CommandLineRun;

import nativeagent.AgentFiles;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The agent registers the controller of the public API as an MBean that JMX clients invoke: a
 * program profiled with the stand-in of the native library is reached over JMX on this machine.
 */
class ControllerMBeanTest {

    @TempDir
    Path dir;

    @Test
    void aJmxClientAddsABookmarkAndSavesASnapshotThatTheTelemetryShowsItIn() throws Exception {
        // The JMX port is separate from the agent's own port, so two free ports are taken.
        int jmxPort = AgentFiles.freePort();
        Process program = AgentFiles.startProgram(Arrays.asList(
                "-javaagent:" + AgentFiles.agentJar() + "=port=" + AgentFiles.freePort() + ",nowait",
                "-Duser.home=" + dir, "-Dzendeno.mBeanDelay=0",
                "-Dcom.sun.management.jmxremote.port=" + jmxPort, "-Dcom.sun.management.jmxremote.host=127.0.0.1",
                "-Dcom.sun.management.jmxremote.authenticate=false", "-Dcom.sun.management.jmxremote.ssl=false"),
                dir.resolve("program.txt").toFile());
        File snapshot = dir.resolve("jmx.jps").toFile();
        try (JMXConnector connector = connect(jmxPort)) {
            MBeanServerConnection server = connector.getMBeanServerConnection();
            ObjectName name = new ObjectName("com.zendeno.api.agent.mbean:type=Controller");
            // Waits up to 30 s for the MBean to appear. If it never does, the invoke below fails
            // rather than the loop.
            for (long end = System.currentTimeMillis() + 30000; !server.isRegistered(name) && System.currentTimeMillis() < end; ) {
                Thread.sleep(200);
            }
            // The signature names the parameter types so that invoke selects the operation by
            // them.
            server.invoke(name, "addBookmark", new Object[] {"checkpoint"}, new String[] {String.class.getName()});
            server.invoke(name, "saveSnapshot", new Object[] {snapshot.getPath()}, new String[] {String.class.getName()});
            // An exception that the MBean throws reaches the client wrapped in a
            // RuntimeMBeanException. The controller's own message is that of the cause.
            RuntimeMBeanException mistake = assertThrows(RuntimeMBeanException.class, () -> server.invoke(name, "enableTriggerGroup",
                    new Object[] {true, "no such group"}, new String[] {"boolean", String.class.getName()}));
            assertEquals("No trigger with group ID no such group was found.", mistake.getCause().getMessage());
        } finally {
            // Destroyed in finally so the program never outlives a failed assertion. The snapshot
            // was already written by saveSnapshot.
            program.destroy();
        }

        File telemetry = dir.resolve("memory.html").toFile();
        CommandLineRun export = CommandLineRun.run(dir.toFile(), FrontendExportApplication.class, snapshot.getPath(), "Memory telemetry", telemetry.getPath());
        assertTrue(export.getOutput().contains("Export completed successfully."), export.toString());
        assertTrue(Files.readString(telemetry.toPath()).contains(": checkpoint<br />"), Files.readString(telemetry.toPath()));
    }

    /** Connects to the program's JMX agent once it listens. */
    private static JMXConnector connect(int port) throws Exception {
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
        // Right after the start, the JVM's JMX agent does not listen yet. Retries every 200 ms and
        // rethrows the IOException once 30 s have passed.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            try {
                return JMXConnectorFactory.connect(url);
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }
}
