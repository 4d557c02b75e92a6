package com.zendeno.frontend.export;

import com.zendeno.frontend.FrontendExportApplication;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FrontendExportApplicationTest
{
    @TempDir
    File home;

    @Test
    void exportsTheNamedViewsOfASnapshot() throws Exception
    {
        File snapshot = SnapshotFiles.save(home, "saved.jps")[0];
        File memoryHtml = new File(home, "memory.html");
        File memoryCsv = new File(home, "memory.csv");
        File callTree = new File(home, "calltree.xml");
        CommandLineRun run = CommandLineRun.run(home, FrontendExportApplication.class, snapshot.getPath(),
            "Memory telemetry", memoryHtml.getPath(), "Memory telemetry", memoryCsv.getPath(), "CallTree", callTree.getPath());
        assertEquals(0, run.getExitCode(), run.toString());
        assertTrue(run.getOutput().contains("Export completed successfully."), run.toString());

        assertTrue(read(memoryHtml).contains("<h2>Memory telemetry</h2>"), read(memoryHtml));
        String[] rows = read(memoryCsv).split("\n");
        assertTrue(rows[0].contains("Used size"), rows[0]);
        assertTrue(rows.length > 1, read(memoryCsv));
        assertTrue(read(callTree).startsWith("<?xml") && read(callTree).contains("nativeagent.ProfiledProgram"), read(callTree));
    }

    private static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    @Test
    void refusesMissingSnapshotFile() throws Exception
    {
        File snapshot = new File(home, "missing.jps");
        File output = new File(home, "telemetry.html");
        CommandLineRun run = CommandLineRun.run(home, FrontendExportApplication.class,
            snapshot.getPath(), "TelemetryHeap", output.getPath());
        assertEquals(1, run.getExitCode(), run.toString());
        assertTrue(run.getErrors().contains("The snapshot file " + snapshot + " does not exist."), run.toString());
        assertFalse(output.exists());
    }
}
