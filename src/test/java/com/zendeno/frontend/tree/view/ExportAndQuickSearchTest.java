package com.zendeno.frontend.tree.view;

import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.calltree2.CallTreeView;
import com.zendeno.frontend.calltree2.CpuViewsTest;
import com.zendeno.frontend.calltree2.HotSpotView;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.views.LiveSession;

import com.zendeno.frontend.sessiondialogs.SwingSteps;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A view's table (the CPU hot spots of a live session) exports to HTML, CSV and XML with its rows
 * through the window's Export View button, and typing into the call tree finds and selects a node
 * by its text.
 */
public class ExportAndQuickSearchTest {
    @TempDir
    File dir;

    @Test
    void aViewsTableExportsToHtmlCsvAndXml() throws Exception {
        CpuView cpu = CpuViewsTest.recordCpu();
        HotSpotView hotSpots = LiveSession.view(cpu, HotSpotView.class);
        CpuViewsTest.awaitNode(cpu, hotSpots);

        // The HTML page marks the places where a long name may wrap.
        String html = export(AbstractGraphExporter.htmlFormat, new File(dir, "hotspots.html")).replace("<wbr />", "");
        assertTrue(html.contains("<table") && html.contains(CpuViewsTest.METHOD), html);

        String csv = export(AbstractGraphExporter.csvFormat, new File(dir, "hotspots.csv"));
        String[] lines = csv.split("\n");
        // The CSV's header row comes first, and its first column is quoted.
        assertTrue(lines[0].startsWith("\"Method\""), lines[0]);
        boolean row = false;
        for (String line : lines) {
            row |= line.contains(CpuViewsTest.METHOD);
        }
        assertTrue(row, csv);

        String xml = export(AbstractGraphExporter.xmlFormat, new File(dir, "hotspots.xml"));
        // The XML is matched only on the part of the method name after its first dot.
        assertTrue(xml.startsWith("<?xml") && xml.contains(CpuViewsTest.METHOD.substring(CpuViewsTest.METHOD.indexOf('.') + 1)), xml);
    }

    /**
     * Exports the shown view with the window's Export View button: its dialog takes the format,
     * the file name and "Open exported file" unchecked, then Save; the file is not opened.
     */
    public static String export(ExportTarget.ExportFormat format, File file) throws Exception {
        return export(format, file, dialog -> { });
    }

    /** As above, with the view's options set in the dialog before Save. */
    public static String export(ExportTarget.ExportFormat format, File file, Consumer<Window> options) throws Exception {
        LiveSession.press(LiveSession.start().getUpdatesAction(), true);
        Window dialog = SwingSteps.window("Choose output file and format");
        JFileChooser chooser = SwingSteps.find(dialog, JFileChooser.class);
        SwingSteps.edt(() -> chooser.setFileFilter(format));
        // the dialog suggests a file name for the format after the change
        SwingSteps.edt(() -> { });
        SwingSteps.edt(() -> chooser.setSelectedFile(file));
        JCheckBox open = SwingSteps.button(dialog, JCheckBox.class, "Open exported file");
        // in a place of its own beside the view's other options ("Export entire tree")
        LiveSession.waitFor(() -> open.getHeight() > 0 && LiveSession.components(open.getParent(), JCheckBox.class).stream()
            .noneMatch(box -> box != open && box.getBounds().intersects(open.getBounds())), 10000, "Open exported file shown");
        SwingSteps.edt(() -> {
            // Clicking only when the box is selected always leaves it unchecked, and doClick also
            // notifies its listeners.
            if (open.isSelected()) {
                open.doClick();
            }
        });
        options.accept(dialog);
        SwingSteps.press(dialog, "Save");
        // A non-empty file shows that the export was written; the dialog closes afterwards.
        LiveSession.waitFor(() -> file.length() > 0, 20000, format.getDisplayName() + " file");
        SwingSteps.waitUntilClosed(dialog);
        // A file that was opened would show a message pane in one of the windows.
        assertTrue(SwingSteps.edt(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> SwingSteps.search(w, JOptionPane.class, p -> true) != null)),
            "no message of a file opened");
        // ISO-8859-1 maps every byte to one character, so reading the export can never fail on its
        // encoding.
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    /** Typing "spin" into the focused call tree selects spin's node. */
    @Test
    void theQuickSearchFindsANodeInTheCallTree() throws Exception {
        CpuView cpu = CpuViewsTest.recordCpu();
        CallTreeView callTree = LiveSession.view(cpu, CallTreeView.class);
        CpuViewsTest.awaitNode(cpu, callTree);
        JTree tree = LiveSession.onEdt(() -> callTree.getTreeContainer().getTree());
        LiveSession.onEdt(() -> {
            // The selection is cleared so that any selection after typing comes from the quick
            // search.
            tree.clearSelection();
            return tree.requestFocusInWindow();
        });
        LiveSession.waitFor(tree::isFocusOwner, 10000, "the focused call tree");
        for (char c : "spin".toCharArray()) {
            // Each character is posted as a KEY_TYPED event aimed at the tree, in order, through
            // the system event queue.
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                    new KeyEvent(tree, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
        }
        LiveSession.waitFor(() -> tree.getSelectionPath() != null
                && ((CallNode) tree.getSelectionPath().getLastPathComponent()).getPlainText().contains(CpuViewsTest.METHOD), 10000, "spin selected");
    }
}
