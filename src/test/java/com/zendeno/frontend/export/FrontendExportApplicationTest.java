package com.zendeno.frontend.export;

import com.zendeno.frontend.FrontendExportApplication;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the single-snapshot export in its own process. Most tests share one snapshot, saved on
 * first use.
 */
class FrontendExportApplicationTest
{
    @TempDir
    File home;

    /** A snapshot of ProfiledProgram, saved once for the tests that export it. */
    @TempDir
    static File saved;
    /**
     * Kept in a static field under the static temp folder, so the snapshot saved by the first test
     * stays valid for the others.
     */
    private static File snapshot;

    /** The export program run on the snapshot with the views and files given, ended with success. */
    private CommandLineRun export(String... viewsAndFiles) throws Exception
    {
        if (snapshot == null)
        {
            snapshot = SnapshotFiles.save(saved, "saved.jps")[0];
        }
        // The snapshot path comes first, then the views, their options and files in the order
        // given.
        String[] arguments = new String[viewsAndFiles.length + 1];
        arguments[0] = snapshot.getPath();
        System.arraycopy(viewsAndFiles, 0, arguments, 1, viewsAndFiles.length);
        CommandLineRun run = CommandLineRun.run(home, FrontendExportApplication.class, arguments);
        // Every run made here must succeed, so the tests that expect a failure call CommandLineRun
        // directly.
        assertEquals(0, run.getExitCode(), run.toString());
        return run;
    }

    @Test
    void exportsTheNamedViewsOfASnapshot() throws Exception
    {
        File memoryHtml = new File(home, "memory.html");
        File memoryCsv = new File(home, "memory.csv");
        File callTree = new File(home, "calltree.xml");
        File hotSpots = new File(home, "hotspots.xml");
        CommandLineRun run = export("Memory telemetry", memoryHtml.getPath(), "Memory telemetry", memoryCsv.getPath(),
            "CallTree", callTree.getPath(), "HotSpots", hotSpots.getPath());
        assertTrue(run.getOutput().contains("Export completed successfully."), run.toString());

        assertTrue(read(memoryHtml).contains("<h2>Memory telemetry</h2>"), read(memoryHtml));
        // the chart at a height at which its areas show: rows of colored pixels, not a strip
        Matcher chart = Pattern.compile("src=\"(zendeno_images/chart[^\"]*)\"").matcher(read(memoryHtml));
        assertTrue(chart.find(), read(memoryHtml));
        BufferedImage image = ImageIO.read(new File(home, chart.group(1)));
        int coloredRows = 0;
        for (int y = 0; y < image.getHeight(); y++)
        {
            boolean colored = false;
            for (int x = 0; x < image.getWidth(); x++)
            {
                Color color = new Color(image.getRGB(x, y));
                // A gray pixel has equal red, green and blue. Any other pixel makes its row count
                // as colored.
                colored |= color.getRed() != color.getGreen() || color.getGreen() != color.getBlue();
            }
            coloredRows += colored ? 1 : 0;
        }
        // At least 300 pixels high with 200 colored rows, so the areas fill most of the height
        // rather than a thin band.
        assertTrue(image.getHeight() >= 300 && coloredRows >= 200, image.getWidth() + "x" + image.getHeight() + ", colored " + coloredRows);
        String[] rows = read(memoryCsv).split("\n");
        assertTrue(rows[0].contains("Used size"), rows[0]);
        assertTrue(rows.length > 1, read(memoryCsv));
        assertTrue(read(callTree).startsWith("<?xml") && read(callTree).contains("nativeagent.ProfiledProgram"), read(callTree));

        // each hot spot's percentage is its share of the total of all hot spots
        Matcher hotSpot = Pattern.compile("\n  <hotspot [^>]* time=\"(\\d+)\"[^>]* percent=\"([\\d.]+)\"").matcher(read(hotSpots));
        List<double[]> timesAndPercents = new ArrayList<double[]>();
        double total = 0;
        while (hotSpot.find())
        {
            timesAndPercents.add(new double[] {Long.parseLong(hotSpot.group(1)), Double.parseDouble(hotSpot.group(2))});
            total += Long.parseLong(hotSpot.group(1));
        }
        assertTrue(timesAndPercents.size() > 1, read(hotSpots));
        for (double[] row : timesAndPercents)
        {
            // The 0.06 tolerance allows for a percentage written to one decimal place, as when 1
            // of a total of 3 is written as 33.3 against 33.33.
            assertEquals(100 * row[0] / total, row[1], 0.06, read(hotSpots));
        }
    }

    private static String read(File file) throws Exception
    {
        // ISO-8859-1 maps every byte to one character, so any file content reads without decoding
        // errors and ASCII matches still hold.
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    @Test
    void anUnlicensedRunExportsOnlyTheShownRowsOfTheEntireTree() throws Exception
    {
        File html = new File(home, "hotspots.html");
        File xml = new File(home, "hotspots.xml");
        export("HotSpots", "-entireTree=true", html.getPath(), "HotSpots", xml.getPath());
        // the shown rows are the hot spots: their backtraces are collapsed
        assertTrue(read(xml).contains("\n  <hotspot leaf=\"false\""), read(xml));
        // Splitting gives one piece more than there are matches on both sides, so equal lengths
        // mean as many page rows as hot spots in the XML.
        assertEquals(read(xml).split("\n  <hotspot ").length, read(html).split("<tr valign=\"top\">").length, read(html));
    }

    @Test
    void viewFiltersOfAllObjectsLeaveTheSnapshotOpenForTheNextView() throws Exception
    {
        File objects = new File(home, "objects.csv");
        File hotSpots = new File(home, "hotspots.xml");
        // The filter keeps only classes starting with "nativeagent.". The HotSpots export after it
        // expects the snapshot to still be usable.
        export("AllObjects", "-viewfilters=nativeagent.", objects.getPath(), "HotSpots", hotSpots.getPath());
        String[] rows = read(objects).split("\n");
        assertTrue(rows.length > 1, read(objects));
        for (int i = 1; i < rows.length; i++)
        {
            // Every row after the header starts with the quoted class name.
            assertTrue(rows[i].startsWith("\"nativeagent."), read(objects));
        }
        assertTrue(read(hotSpots).contains("nativeagent.ProfiledProgram"), read(hotSpots));
    }

    @Test
    void theMethodStatisticsListTheProgramsMethodsWithTheirCounts() throws Exception
    {
        File statistics = new File(home, "statistics.csv");
        export("Method Statistics", statistics.getPath());
        // "Method","Total Time (microseconds)","Inv.",... and a row for each method whose calls ended
        // in the sampled stacks (the stand-in's statistics), with its invocations
        assertTrue(Pattern.compile("\n\"[^\"]+\\.[^\"]+\",\\d+,[1-9]\\d*,").matcher(read(statistics)).find(), read(statistics));
    }

    @Test
    void hotSpotsWithExpandedBacktracesHoldTheCallers() throws Exception
    {
        File html = new File(home, "hotspots.html");
        File xml = new File(home, "hotspots.xml");
        export("HotSpots", "-expandbacktraces=true", html.getPath(), "HotSpots", "-expandbacktraces=true", xml.getPath());
        // compute is called by the worker thread's run
        assertTrue(read(xml).contains("\n    <node ") && read(xml).contains("class=\"nativeagent.ProfiledProgram$1\" methodName=\"run\""), read(xml));
        // Break hints are removed from the page before matching, since long names are split by
        // them.
        assertTrue(read(html).contains("colspan=\"4\"") && read(html).replace("<wbr />", "").contains("nativeagent.ProfiledProgram$1.run"), read(html));
        // each image that the page links, the tree's among them, is a file beside it
        Matcher image = Pattern.compile(" src=\"([^\"]+)\"").matcher(read(html));
        while (image.find())
        {
            // Each src value is resolved against home, the page's folder.
            assertTrue(new File(home, image.group(1)).isFile(), image.group(1));
        }
    }

    @Test
    void allocationHotSpotsWithExpandedBacktracesHoldTheCallers() throws Exception
    {
        File xml = new File(home, "allocations.xml");
        export("AllocationHotSpots", "-expandbacktraces=true", xml.getPath());
        // compute allocates, called by the worker thread's run
        assertTrue(read(xml).contains("\n    <node ") && read(xml).contains("class=\"nativeagent.ProfiledProgram$1\" methodName=\"run\""), read(xml));
    }

    @Test
    void theThreadDumpsOfASnapshotExportTheNewestDump() throws Exception
    {
        File html = new File(home, "dumps.html");
        CommandLineRun run = CommandLineRun.run(home, FrontendExportApplication.class,
            SnapshotFiles.withThreadDumps(home).getPath(), "Thread Dumps", html.getPath());
        assertEquals(0, run.getExitCode(), run.toString());
        // "Selected thread dump": the newest, with the thread started after the first dump and its stack
        String page = read(html);
        // Two pieces after splitting means the phrase occurs exactly once, so only one dump is
        // written.
        assertEquals(2, page.split("Thread dump taken at").length, page);
        // Captures all stack lines listed after the thread's name, each line after a line break
        // and two non-breaking spaces.
        Matcher late = Pattern.compile("Thread <b>late</b>:((\\s*<br/>\\s*&nbsp;&nbsp;at [^<]+)+)").matcher(page);
        assertTrue(late.find() && late.group(1).contains("nativeagent.ProfiledProgram$2.run()"), page);
    }

    @Test
    void refusesMissingSnapshotFile() throws Exception
    {
        File snapshot = new File(home, "missing.jps");
        File output = new File(home, "telemetry.html");
        CommandLineRun run = CommandLineRun.run(home, FrontendExportApplication.class,
            snapshot.getPath(), "TelemetryHeap", output.getPath());
        // A missing snapshot ends the run with 1, before any output file is created.
        assertEquals(1, run.getExitCode(), run.toString());
        assertTrue(run.getErrors().contains("The snapshot file " + snapshot + " does not exist."), run.toString());
        assertFalse(output.exists());
    }

    @Test
    void anExportToAFolderThatDoesNotExistFails() throws Exception
    {
        CommandLineRun run = CommandLineRun.run(home, FrontendExportApplication.class,
            SnapshotFiles.withThreadDumps(home).getPath(), "AllObjects", new File(home, "missing/objects.csv").getPath());
        // Any non-zero exit code is accepted. The missing folder is expected not to be created for
        // the file.
        assertTrue(run.getExitCode() != 0 && run.getErrors().contains("Export failed."), run.toString());
        assertFalse(run.getOutput().contains("Export completed successfully."), run.toString());
    }

    @Test
    void theMonitorUsageStatisticsByThreadsNameTheBlockedThreadWithItsCountAndTime() throws Exception
    {
        // ProfiledProgram offline records its monitor events for two seconds: contender blocked by holder's 200 ms holds
        File csv = new File(home, "threads.csv");
        CommandLineRun run = CommandLineRun.run(home, FrontendExportApplication.class, SnapshotFiles.savedOffline(home, "monitors.jps", "monitors").getPath(), "MonitorUsageStatistics", "-type=threads", csv.getPath());
        assertEquals(0, run.getExitCode(), run.toString());
        // "Threads","Block count","Block duration" (in us),...: contender, blocked most of the two seconds
        Matcher contender = Pattern.compile("\n\"contender\",([1-9]\\d*),(\\d+),").matcher(read(csv));
        // The second group is the block duration in microseconds: at least 500000, half of the two
        // seconds recorded.
        assertTrue(contender.find() && Long.parseLong(contender.group(2)) >= 500000, read(csv));
    }

    @Test
    void theLockingHistoryGraphsImageShowsTheGraph() throws Exception
    {
        CommandLineRun run = CommandLineRun.run(home, FrontendExportApplication.class,
            SnapshotFiles.savedOffline(home, "monitors.jps", "monitors").getPath(), "Locking History Graph", new File(home, "graph.html").getPath());
        assertEquals(0, run.getExitCode(), run.toString());
        // the threads, the monitor and the arrows between them on the white background
        BufferedImage image = ImageIO.read(new File(home, "zendeno_images/locking_history_graph.png"));
        // The image counts as blank only if every pixel equals the top-left one.
        boolean oneColour = true;
        for (int x = 0; x < image.getWidth(); x++)
        {
            for (int y = 0; y < image.getHeight(); y++)
            {
                oneColour &= image.getRGB(x, y) == image.getRGB(0, 0);
            }
        }
        assertFalse(oneColour, image.getWidth() + "x" + image.getHeight());
    }
}
