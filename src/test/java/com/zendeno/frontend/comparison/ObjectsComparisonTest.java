package com.zendeno.frontend.comparison;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.compare.WizardPage;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison2.ObjectsComparison;
import com.zendeno.frontend.comparison3.ComparisonAction;
import com.zendeno.frontend.comparison3.MemoryComparisonAction;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.snapshots.Snapshot;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.ExportTarget;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Two heap dumps of this JVM are compared in the memory comparison wizard: the class whose
 * instances were added between the dumps shows up as grown, the one whose instances were dropped as
 * shrunk.
 */
class ObjectsComparisonTest
{
    static class Grown
    {
    }

    static class Shrunk
    {
    }

    @TempDir
    File dir;

    private static List<Object> kept = new ArrayList<Object>();

    @Test
    void showsGrownAndShrunkClasses() throws Exception
    {
        TestHome.init();
        for (int i = 0; i < 300; i++)
        {
            kept.add(new Shrunk());
        }
        File first = dump("first.hprof");
        kept.clear();
        for (int i = 0; i < 500; i++)
        {
            kept.add(new Grown());
        }
        File second = dump("second.hprof");

        final ComparisonFrontend[] frontend = new ComparisonFrontend[1];
        SwingUtilities.invokeAndWait(() -> frontend[0] = FrontendApplication.getInstance().getComparisonFrontend());
        Snapshot firstSnapshot = frontend[0].openSnapshot(first);
        Snapshot secondSnapshot = frontend[0].openSnapshot(second);

        AnalysisTask wizard = null;
        for (ComparisonAction action : frontend[0].getComparisonActions())
        {
            if (action instanceof MemoryComparisonAction)
            {
                wizard = action.getView();
            }
        }
        assertNotNull(wizard);
        ObjectsComparison objects = (ObjectsComparison)wizard.getComparisons().get(0);
        wizard.setReference(objects);
        objects.prepare();
        objects.getSnapshotPage().setSnapshots(firstSnapshot, secondSnapshot);
        objects.loadSnapshots();
        for (WizardPage page : objects.getPages())
        {
            page.selectHeapSnapshotIfNeeded();
        }
        wizard.reset();
        assertTrue(wizard.isPageCompleted(AnalysisTask.DIALOG_COMPLETED));
        Comparison comparison = wizard.showDialog(objects);

        File csv = new File(dir, "objects.csv");
        assertNotNull(comparison.getExporter().run(new ExportTarget(csv, AbstractGraphExporter.csvFormat)));
        String text = new String(Files.readAllBytes(csv.toPath()), "ISO-8859-1");
        assertTrue(rowOf(text, Grown.class).contains(",500,"), text);
        assertTrue(rowOf(text, Shrunk.class).contains(",-300,"), text);
    }

    private String rowOf(String csv, Class<?> type)
    {
        for (String line : csv.split("\n"))
        {
            if (line.contains(type.getName()))
            {
                return line;
            }
        }
        return "";
    }

    private File dump(String name) throws Exception
    {
        File file = new File(dir, name);
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file.getPath(), true);
        return file;
    }
}
