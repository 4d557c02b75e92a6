package com.zendeno.agent.triggers;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Reads the trigger settings of a session and fires triggers whose actions run in Java.
 */
class TriggerConfigTest {

    @TempDir
    Path dir;

    /**
     * The agent reads the configuration after the native library has named the session; the test
     * hands the session over itself.
     */
    private static void readConfig(int sessionId, String xml) throws Exception {
        // readConfig is private, so it is reached by reflection. The middle String argument is
        // passed as null.
        Method readConfig = TriggerManager.class.getDeclaredMethod("readConfig", int.class, String.class, String.class);
        readConfig.setAccessible(true);
        // The receiver is null because the method is static. Only the session with this ID is
        // read, so session 3 of the configuration is ignored.
        readConfig.invoke(null, sessionId, null, xml);
    }

    private static List<String> waitForLines(File log, int count) throws Exception {
        return waitForLines(log, count, null);
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s. After that it returns whatever the log holds, so
     * the caller's assertion shows the actual lines.
     */
    private static List<String> waitForLines(File log, int count, String expected) throws Exception {
        for (int i = 0; i < 200; i++) {
            List<String> lines = Files.readAllLines(log.toPath());
            if (lines.size() >= count && (expected == null || lines.contains(expected))) {
                return lines;
            }
            Thread.sleep(50);
        }
        return Files.readAllLines(log.toPath());
    }

    @Test
    void readsTheSessionTriggersAndRunsTheirActions() throws Exception {
        File log = dir.resolve("triggers.log").toFile();
        String dump = dir.resolve("start").toString();
        // Session 7 has a disabled jvmStart trigger, which must never print. It also has an
        // unknown element, which has to be tolerated.
        String xml = "<config><sessions>"
                + "<session id=\"3\"><triggers logTarget=\"stdout\"/></session>"
                + "<session id=\"7\"><triggers logTarget=\"file\" logFile=\"" + log + "\">"
                + "<jvmStart enabled=\"true\"><actions>"
                + "<printMessage message=\"started\"/>"
                + "<hprofHeapdump file=\"" + dump + "\" fullGc=\"true\"/>"
                + "</actions></jvmStart>"
                + "<jvmStart enabled=\"false\"><actions><printMessage message=\"disabled\"/></actions></jvmStart>"
                + "<heapThreshold enabled=\"true\" threshold=\"80\" minimumTime=\"0\" minimumTimeUnit=\"s\""
                + " inhibitDuplicateTime=\"0\" inhibitDuplicateTimeUnit=\"s\"><actions>"
                + "<printMessage message=\"heap above 80%\"/>"
                + "</actions></heapThreshold>"
                + "<unknownEvent enabled=\"true\"><actions/></unknownEvent>"
                + "</triggers></session></sessions></config>";

        readConfig(7, xml);

        assertEquals("started", waitForLines(log, 1).get(0));
        // The heap dump action appends ".hprof" to the configured name.
        assertTrue(new File(dump + ".hprof").length() > 0);

        // 50 stays below the threshold of 80 and 90 goes above it. With a minimum time of 0, the
        // first sample above fires.
        ThresholdMonitor.sample(50, -1);
        ThresholdMonitor.sample(90, -1);
        List<String> lines = waitForLines(log, 2);
        assertEquals("heap above 80%", lines.get(1));
        assertFalse(lines.contains("disabled"));
    }
    @Test
    void enablesTriggerGroupsThroughTheApi() throws Exception {
        File log = dir.resolve("groups.log").toFile();
        String xml = "<config><sessions><session id=\"9\"><triggers logTarget=\"file\" logFile=\"" + log + "\">"
                + "<heapThreshold enabled=\"false\" threshold=\"70\" minimumTime=\"0\" minimumTimeUnit=\"s\""
                + " inhibitDuplicateTime=\"0\" inhibitDuplicateTimeUnit=\"s\"><actions>"
                + "<printMessage message=\"ungrouped\"/></actions></heapThreshold>"
                + "<heapThreshold enabled=\"false\" groupId=\"g\" threshold=\"70\" minimumTime=\"0\" minimumTimeUnit=\"s\""
                + " inhibitDuplicateTime=\"0\" inhibitDuplicateTimeUnit=\"s\"><actions>"
                + "<printMessage message=\"grouped\"/></actions></heapThreshold>"
                + "</triggers></session></sessions></config>";
        // Both triggers start disabled, so nothing fires until a group is enabled.
        readConfig(9, xml);

        // a trigger without a group id is skipped, not an error
        com.zendeno.api.agent.Controller.enableTriggerGroup(true, "g");
        // A group ID that no trigger has is refused.
        assertThrows(IllegalArgumentException.class,
                () -> com.zendeno.api.agent.Controller.enableTriggerGroup(true, "none"));

        // 10 then 95 crosses the threshold of 70. Only the grouped trigger has been enabled, so
        // "ungrouped" must stay absent.
        ThresholdMonitor.sample(10, -1);
        ThresholdMonitor.sample(95, -1);
        // Waits for the line "grouped" itself, not just for any line.
        List<String> lines = waitForLines(log, 1, "grouped");
        assertTrue(lines.contains("grouped"));
        assertFalse(lines.contains("ungrouped"));
    }
}
