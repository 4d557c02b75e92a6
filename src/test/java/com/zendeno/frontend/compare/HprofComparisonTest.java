package com.zendeno.frontend.compare;

import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison3.CpuComparisonAction;
import com.zendeno.frontend.comparison3.TelemetryComparisonAction;
import com.zendeno.frontend.export.SnapshotFiles;
import com.zendeno.frontend.heapwalker.HprofFixture;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.views.LiveSession;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.awt.Container;
import java.io.File;

import javax.swing.JTable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Comparisons of data that an HPROF dump does not have end with the dump taken as a snapshot
 * without that data: the CPU comparisons of two dumps, and a telemetry comparison of all listed
 * snapshots, among them a dump.
 */
class HprofComparisonTest
{
    /**
     * Both CPU comparisons must each add a tab. The timeout ends the test if a comparison never
     * finishes.
     */
    @Test
    @Timeout(120)
    void theCpuComparisonsOfTwoHprofDumpsEndAndLeaveTheWindowUsable() throws Exception
    {
        ComparisonFrontend frontend = CpuComparisonWizardTest.open(HprofFixture.dump(), HprofFixture.dump(6));
        for (String choice : new String[] {"Call tree comparison", "Hot spot comparison"})
        {
            assertEquals(choice, LiveSession.onEdt(CpuComparisonWizardTest.compare(frontend, CpuComparisonAction.class, choice)::getTitle));
        }
    }

    @Test
    @Timeout(120)
    void aTelemetryComparisonWithAnHprofDumpInTheListShowsTheSnapshotsValues() throws Exception
    {
        File dir = new File(TestHome.init(), "snapshots");
        dir.mkdirs();
        // open selects the two .jps snapshots. The dump is listed afterwards, and a telemetry
        // comparison covers every listed snapshot.
        ComparisonFrontend frontend = CpuComparisonWizardTest.open(SnapshotFiles.save(dir, "first.jps", "second.jps"));
        File dump = HprofFixture.dump();
        SwingSteps.edt(() -> frontend.openSnapshot(dump));
        Comparison comparison = CpuComparisonWizardTest.compare(frontend, TelemetryComparisonAction.class, "Threads comparison");
        JTable table = LiveSession.components((Container)comparison.getView(), JTable.class).get(0);
        String rows = SwingSteps.edt(() -> {
            StringBuilder text = new StringBuilder();
            for (int row = 0; row < table.getRowCount(); row++)
            {
                text.append(table.getValueAt(row, 0)).append('=').append(table.getValueAt(row, 1)).append(' ');
            }
            return text.toString();
        });
        // Rows read as "name=value ". The dump shows 0, and both snapshots show values starting
        // with a digit from 1 to 9, first.jps right before second.jps.
        assertTrue(rows.contains("heapwalker.hprof=0 ") && rows.matches(".*first\\.jps=[1-9]\\S* second\\.jps=[1-9]\\S* .*"), rows);
    }
}
