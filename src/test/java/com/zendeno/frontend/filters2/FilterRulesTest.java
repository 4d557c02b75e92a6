package com.zendeno.frontend.filters2;

import static com.zendeno.frontend.sessiondialogs.SwingSteps.addFilter;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.edt;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.editCell;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.editInStartCenter;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.find;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.press;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.pressLater;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.savedSession;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.waitUntilClosed;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.frontend.filters.FilterMode;
import com.zendeno.frontend.filters.tree.FilterTreeNode;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.settings2.ProfilingSession;

import java.awt.Window;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

/**
 * A user adds an inclusive and an exclusive package filter to a session, corrects the inclusive
 * one, looks at the filter tree and keeps the filters; the profiled classes follow the rules.
 */
class FilterRulesTest {

    /**
     * Maps the slash-joined path of each node below the root, as "/com/example/app*", to its
     * filter type. The root itself is left out, and a repeated path keeps the last type.
     */
    private static void collect(TreeNode node, String path, Map<String, FilterMode> nodes) {
        for (int i = 0; i < node.getChildCount(); i++) {
            FilterTreeNode child = (FilterTreeNode) node.getChildAt(i);
            String childPath = path + "/" + child.getUserObject();
            nodes.put(childPath, child.getFilterType());
            collect(child, childPath, nodes);
        }
    }

    @Test
    void filterRulesAreAddedEditedAndApplied() throws Exception {
        SwingSteps.startProgram();
        ProfilingSession session = savedSession("Filter job");
        Window dialog = editInStartCenter(session);
        press(dialog, "Filter");

        addFilter(dialog, "Add inclusive filter", "com.example");
        addFilter(dialog, "Add exclusive filter", "com.example.internal");
        // The inclusive filter's text is changed in the table, so the tree and the config must
        // show com.example.app and no longer com.example.
        editCell(find(dialog, JTable.class), "com.example", "com.example.app");

        pressLater(dialog, "Show Filter Tree");
        Window treeWindow = window("Filter tree");
        JTree tree = find(treeWindow, JTree.class);
        Map<String, FilterMode> nodes = new HashMap<String, FilterMode>();
        // The tree model is read on the event dispatch thread.
        edt(() -> collect((TreeNode) tree.getModel().getRoot(), "", nodes));
        assertEquals(FilterMode.INCLUSIVE, nodes.get("/com/example/app*"));
        assertEquals(FilterMode.EXCLUSIVE, nodes.get("/com/example/internal*"));
        // The default exclusions are in the tree beside the user's own filters.
        assertEquals(FilterMode.EXCLUSIVE, nodes.get("/java"), "the default excludes");
        pressLater(treeWindow, "OK");
        waitUntilClosed(treeWindow);

        // The filters reach the session only once the dialog is closed with OK; the checks below
        // depend on it.
        pressLater(dialog, "OK");
        waitUntilClosed(dialog);

        assertFalse(session.getFilters().isExcludedClass("com.example.app.Main"));
        assertTrue(session.getFilters().isExcludedClass("com.example.internal.Cache"));
        assertTrue(session.getFilters().isExcludedClass("java.lang.String"));
        // what the agent is told to profile when the session starts
        session.applyClassPaths();
        List<String> packages = Arrays.asList(session.createProfilingConfig().getFilteredPackages());
        // The user's filters are the last two entries, in the order they were added, and an
        // exclusive one carries a "-" prefix. The default exclusions come before them.
        assertEquals(Arrays.asList("com.example.app", "-com.example.internal"),
                packages.subList(packages.size() - 2, packages.size()));
        assertTrue(packages.contains("-java."));
    }
}
