package com.zendeno.frontend.export;

import com.zendeno.frontend.ComparisonExportApplication;

import nativeagent.ProfiledProgram;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the comparison export in its own process on two snapshots saved one after the other from
 * the same running program, so the second one holds more recorded time than the first.
 */
class ComparisonExportApplicationTest
{
    @TempDir
    File home;

    @Test
    void exportsComparisonsOfTheNamedAndListedSnapshots() throws Exception
    {
        File[] snapshots = SnapshotFiles.save(home, "first.jps", "second.jps");
        File listFile = new File(home, "snapshots.txt");
        // The first snapshot is named on the command line, the second one comes from the list file.
        Files.write(listFile.toPath(), ("\n" + snapshots[1] + "\n\n").getBytes());
        File callTree = new File(home, "calltree.csv");
        File hotSpots = new File(home, "hotspots.csv");
        File hotSpotsHtml = new File(home, "hotspots.html");
        File allStates = new File(home, "allstates.csv");
        File heap = new File(home, "heap.csv");
        File allocations = new File(home, "allocations.html");
        File allocationHotSpots = new File(home, "allocationhotspots.csv");
        // Each option comes after its view's name and before that view's file. A view may be named
        // more than once with its own file, as HotSpots is three times here, and hotspots.html is
        // expected to be a page while the .csv files are tables.
        CommandLineRun run = CommandLineRun.run(home, ComparisonExportApplication.class, snapshots[0].getPath(), "-listfile=" + listFile,
            "CallTree", callTree.getPath(), "HotSpots", hotSpots.getPath(), "HotSpots", hotSpotsHtml.getPath(), "HotSpots", "-threadstatus=all", allStates.getPath(),
            "TelemetryHeap", "-measurements=used", heap.getPath(), "AllocationTree", allocations.getPath(),
            "AllocationHotSpots", allocationHotSpots.getPath());
        // The run's text is the failure message, so a failed export shows its output and errors.
        assertEquals(0, run.getExitCode(), run.toString());
        assertTrue(run.getOutput().contains("Export completed successfully."), run.toString());

        // The worker thread computed all the time between the snapshots, so its method grew.
        String computeRow = rowOf(callTree, "ProfiledProgram.compute(int)");
        // The third comma-separated field is read as the number. This holds only while no column
        // before it contains a comma of its own.
        assertTrue(Long.parseLong(computeRow.split(",")[2]) > 0, computeRow);
        assertTrue(rowOf(hotSpots, "ProfiledProgram.compute").length() > 0);
        // all states hold the sleeping threads' time too, which Runnable (the default) leaves out but
        // for a sample taken as a thread goes to sleep
        assertTrue(baseTime(allStates, "java.lang.Thread.sleep") > 10 * baseTime(hotSpots, "java.lang.Thread.sleep"));
        // the page is titled with the comparison's name
        assertTrue(rowOf(hotSpotsHtml, "<title>").contains("<title>Hot spot comparison</title>"), rowOf(hotSpotsHtml, "<title>"));
        // one value for each snapshot
        assertTrue(rowOf(heap, "first.jps").length() > 0 && rowOf(heap, "second.jps").length() > 0);
        // and so did its allocations
        assertTrue(new String(Files.readAllBytes(allocations.toPath())).contains("<h2>Allocation tree comparison</h2>"));
        assertTrue(rowOf(allocationHotSpots, "ProfiledProgram.compute").length() > 0);
    }

    @Test
    void exportsTheAllocationComparisonsOfAClassAndOfAPackage() throws Exception
    {
        File[] snapshots = SnapshotFiles.save(home, "first.jps", "second.jps");
        File ofClass = new File(home, "class.csv");
        File ofPackage = new File(home, "package.csv");
        // The two snapshots may also be given as one comma-separated argument instead of a list
        // file.
        CommandLineRun run = CommandLineRun.run(home, ComparisonExportApplication.class, snapshots[0] + "," + snapshots[1],
            "AllocationHotSpots", "-firstclass=" + ProfiledProgram.Grown.class.getName(), ofClass.getPath(),
            "AllocationTree", "-firstclass=nativeagent.*", ofPackage.getPath());
        assertEquals(0, run.getExitCode(), run.toString());
        // the main thread makes the objects of the program's class, the worker's arrays are left out
        for (File file : new File[] {ofClass, ofPackage})
        {
            // No line of the file may name compute, header included, since rowOf matches any
            // substring.
            assertTrue(rowOf(file, "ProfiledProgram.main").length() > 0 && rowOf(file, "compute").isEmpty(),
                new String(Files.readAllBytes(file.toPath())));
        }
    }

    @Test
    void comparesTheWaitingThreadsNamedByTheirMeasurement() throws Exception
    {
        File[] snapshots = SnapshotFiles.save(home, "first.jps", "second.jps");
        File threads = new File(home, "threads.csv");
        CommandLineRun run = CommandLineRun.run(home, ComparisonExportApplication.class, snapshots[0] + "," + snapshots[1],
            "TelemetryThreads", "-measurements=waiting", threads.getPath());
        assertEquals(0, run.getExitCode(), run.toString());
        // neither another measurement nor the total, which the page checks by default, is named
        String header = Files.readAllLines(threads.toPath()).get(0);
        assertTrue(header.contains("Waiting threads") && !header.contains("Blocked threads") && !header.contains("Total number of threads"), header);
    }

    /** The inherent time of the hot spot in the first snapshot, 0 where it is not listed. */
    private static long baseTime(File file, String hotSpot) throws Exception
    {
        String row = rowOf(file, hotSpot);
        // A missing row counts as 0, so a Runnable export without a sleep row still passes the
        // check above: 10 * 0 is 0.
        return row.isEmpty() ? 0 : Long.parseLong(row.split(",")[2]);
    }

    private static String rowOf(File file, String text) throws Exception
    {
        // Returns the first line containing the text, or "" if none does. The match is on a
        // substring, so "ProfiledProgram.compute" also finds a "compute(int)" row.
        for (String line : Files.readAllLines(file.toPath()))
        {
            if (line.contains(text))
            {
                return line;
            }
        }
        return "";
    }

    @Test
    void usageOffersTheFormatsTheComparisonsWrite() throws Exception
    {
        // With no arguments the program prints its usage.
        String usage = CommandLineRun.run(home, ComparisonExportApplication.class).getOutput();
        // the hot spot comparisons show tables (HTML and CSV), the tree comparisons write XML too
        assertTrue(usage.contains("* AllocationHotSpots\n  options: \n    -format=html|csv\n"), usage);
        assertTrue(usage.contains("* AllocationTree\n  options: \n    -format=html|csv|xml\n"), usage);
    }

    @Test
    void refusesEmptyListFile() throws Exception
    {
        File listFile = new File(home, "snapshots.txt");
        Files.write(listFile.toPath(), "\n  \n".getBytes());
        File output = new File(home, "objects.html");
        CommandLineRun run = CommandLineRun.run(home, ComparisonExportApplication.class,
            "-listfile=" + listFile.getPath(), "Objects", output.getPath());
        // A file of whitespace-only lines names no snapshot. The run ends with 255, not with the 1
        // of a missing snapshot file, and writes nothing.
        assertEquals(255, run.getExitCode(), run.toString());
        assertTrue(run.getErrors().contains("No snapshot files have been specified"), run.toString());
        assertFalse(output.exists());
    }
}
