package com.zendeno.frontend.tree.view;

import com.A.A.B.quicksearch.SearchMode;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.calltree2.CallTreeView;
import com.zendeno.frontend.calltree2.CpuViewsTest;
import com.zendeno.frontend.calltree2.HotSpotView;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.views.LiveSession;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A view's table (the CPU hot spots of a live session) exports to HTML, CSV and XML with its rows,
 * and the quick search of the call tree finds and selects a node by its text.
 */
class ExportAndQuickSearchTest {
    @TempDir
    File dir;

    @Test
    void aViewsTableExportsToHtmlCsvAndXml() throws Exception {
        CpuView cpu = CpuViewsTest.recordCpu();
        HotSpotView hotSpots = LiveSession.view(cpu, HotSpotView.class);
        CpuViewsTest.awaitNode(cpu, hotSpots);

        // The HTML page marks the places where a long name may wrap.
        String html = export(hotSpots, AbstractGraphExporter.htmlFormat, "hotspots.html").replace("<wbr />", "");
        assertTrue(html.contains("<table") && html.contains(CpuViewsTest.METHOD), html);

        String csv = export(hotSpots, AbstractGraphExporter.csvFormat, "hotspots.csv");
        String[] lines = csv.split("\n");
        assertTrue(lines[0].startsWith("\"Method\""), lines[0]);
        boolean row = false;
        for (String line : lines) {
            row |= line.contains(CpuViewsTest.METHOD);
        }
        assertTrue(row, csv);

        String xml = export(hotSpots, AbstractGraphExporter.xmlFormat, "hotspots.xml");
        assertTrue(xml.startsWith("<?xml") && xml.contains(CpuViewsTest.METHOD.substring(CpuViewsTest.METHOD.indexOf('.') + 1)), xml);
    }

    private String export(HotSpotView view, ExportTarget.ExportFormat format, String name) throws Exception {
        File file = new File(dir, name);
        File written = LiveSession.onEdt(() -> view.writeFile(new ExportTarget(file, format)));
        assertEquals(file, written, format.getDisplayName());
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    @Test
    void theQuickSearchFindsANodeInTheCallTree() throws Exception {
        CpuView cpu = CpuViewsTest.recordCpu();
        CallTreeView callTree = LiveSession.view(cpu, CallTreeView.class);
        CpuViewsTest.awaitNode(cpu, callTree);
        LiveSession.onEdt(() -> {
            JTree tree = callTree.getTreeContainer().getTree();
            tree.clearSelection();
            TreeViewTable table = (TreeViewTable) tree;
            table.prepareSearch();
            assertTrue(table.search("spin", SearchMode.QUICKSEARCH_NORMAL));
            table.endSearch();
            Object selected = tree.getSelectionPath().getLastPathComponent();
            assertTrue(((CallNode) selected).getPlainText().contains(CpuViewsTest.METHOD), String.valueOf(selected));
            return null;
        });
    }
}
