/*
 * Sidebar tree that lists the wizard's phases: top-level phases sit under a hidden root, and each
 * phase's sub-phases follow a header row beneath it. Every node is also indexed by name in a map
 * that all lookups use, and from that the tree works out next and previous phases, top-level
 * ancestors and phase ranges for its WizardPanel. Selection runs both ways: the panel calls
 * selectPhase, and user choices reach onNodeSelected and resolveSelection, with a suppression flag
 * keeping the two apart. Hover tracking is installed only while the tree is active.
 */
package com.veltelin.wizard.phase;

import com.ui.widgets.LafUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Root children are only top-level phases; sub-phases and headers hang one level lower, so every
 * named node's path has its top-level ancestor at position 1.
 */
public class PhaseTree extends JTree {
    private WizardPanel wizard;
    private DefaultTreeModel treeModel;
    private DefaultMutableTreeNode rootNode;
    /**
     * Holds top-level phases, sub-phases and, once added, the rest marker under a null key;
     * headers are not stored here.
     */
    private Map<String, PhaseNode> phasesByName = new HashMap<String, PhaseNode>();
    private boolean active;
    private PhaseNode hoveredNode;
    private MouseListener exitListener;
    private MouseMotionListener motionListener;
    /**
     * True only while selectPhase is applying a selection, so callbacks can tell programmatic
     * selection from user selection.
     */
    private boolean suppressSelection = false;

    public PhaseTree(WizardPanel wizard) {
        this.wizard = wizard;
        setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
        setModel(treeModel = new DefaultTreeModel(rootNode = new DefaultMutableTreeNode()));
        setOpaque(false);
        setRootVisible(false);
        setShowsRootHandles(false);
        // Rows stay disabled until setActive(true); a toggle click count of zero keeps the
        // standard tree UI from expanding or collapsing rows on click.
        setCellRenderer(new MultiOptionEditor(this));
        setSelectionModel(new PhaseSelectionModel(this));
        putClientProperty("JTree.lineStyle", "None");
        if (LafUtils.isWindows()) {
            setUI(new PhaseTreeUI());
        }
        setEnabled(false);
        setToggleClickCount(0);
    }

    /**
     * Header rows go with their parents because they are children of the top-level nodes.
     */
    public void clearPhases() {
        rootNode.removeAllChildren();
        phasesByName.clear();
    }

    /**
     * Unknown names are ignored here, while isPhaseFlagged throws for them through findPhase.
     */
    public void setPhaseFlag(String phase, boolean val) {
        PhaseNode node = phasesByName.get(phase);
        if (node != null) node.setSelected(val);
    }

    public boolean isPhaseFlagged(String phase) {
        PhaseNode node = findPhase(phase);
        return node != null ? node.isSelected() : false;
    }

    public boolean canLeavePhase() {
        return wizard.finishPendingPanel();
    }

    public boolean isFocusable() {
        return false;
    }

    /**
     * Numbering follows position among top-level phases: with two phases already added the next
     * one is shown as "3. ". A null name gives index -1, which is how the unnumbered rest marker
     * is built, and a name already present throws.
     */
    public void addPhase(String phase, String desc, String note) {
        int index = phase == null ? -1 : rootNode.getChildCount() + 1;
        PhaseNode child = new PhaseNode(index, phase, desc, note);
        rootNode.add(child);
        if (phasesByName.containsKey(phase))
            throw new RuntimeException("Phase name " + phase + " already contained in tree.");
        phasesByName.put(phase, child);
    }

    /**
     * The first sub-phase added under a parent is preceded by a header row using the parent's
     * note, or "Advanced options:" when it has none. Sub-phases get index -1, so they are
     * unnumbered, and record their parent's name for navigation back up.
     */
    public void addSubPhase(String parent, String sub, String desc) {

        PhaseNode child = new PhaseNode(-1, sub, desc, null);
        child.setParentName(parent);
        PhaseNode parent2 = findPhase(parent);
        if (parent2.getChildCount() == 0) {
            String note = parent2.getNote();
            parent2.add(new PhaseNode(note == null ? "Advanced options:" : note));
        }
        parent2.add(child);
        phasesByName.put(sub, child);
    }

    /**
     * Walks the whole tree in preorder from start and collects names until end, excluding end.
     * With top-level A, B (sub-phases b1, b2) and C, the range from A to C is [A, B, b1, b2]. The
     * root is skipped as it is not a PhaseNode, and an unknown start throws.
     */
    public List<String> phasesBetween(String start, String end) {
        PhaseNode phase = findPhase(start);
        List<String> result = new ArrayList<String>();
        boolean found = false;
        for (Enumeration e = rootNode.preorderEnumeration(); e.hasMoreElements(); ) {
            Object o = e.nextElement();
            if (!(o instanceof PhaseNode)) continue;
            PhaseNode node = (PhaseNode) o;
            if (node.isHeader()) continue;
            if (!found) {
                if (node != phase) continue;
                found = true;
            }
            String name = node.getName();
            // Only the rest marker has a null name, and it is always added after every named
            // phase, so it is reached only when end is null or is not met.
            if (name != null && name.equals(end)) break;
            result.add(name);
        }
        return result;
    }

    public PhaseNode getHoveredNode() {
        return hoveredNode;
    }

    public boolean isSuppressed() {
        return suppressSelection;
    }

    /**
     * For a user selection the clicked phase name goes through the wizard's mapPhaseName, and if
     * that returns a different phase, the path is replaced by that phase's path. Header and rest
     * rows have null names and pass through unchanged, as does every selection made inside
     * selectPhase.
     */
    public TreePath resolveSelection(TreePath path) {
        if (!suppressSelection) {
            PhaseNode node = (PhaseNode) path.getLastPathComponent();
            String name = node.getName();
            if (name != null) {
                String mappedName = wizard.mapPhaseName(name);
                if (!name.equals(mappedName)) {
                    node = findPhase(mappedName);
                    path = new TreePath(node.getPath());
                }
            }
        }
        return path;
    }

    /**
     * Path index 0 is the hidden root, so index 1 is the top-level ancestor: for sub-phase b1
     * under B this returns B, and for B it returns B itself. Unknown names throw.
     */
    public String getTopLevelPhase(String phase) {
        if (phase == null) return null;
        PhaseNode node = findPhase(phase);
        node = (PhaseNode) node.getPath()[1];
        return node.getName();
    }

    /**
     * Steps back over siblings, skipping headers, the rest marker and flagged phases. If none
     * remain, it falls back to the parent: from b1, the header before it is skipped and B is
     * returned. A top-level phase with nothing before it yields null. When the wizard's
     * canSkipPhase rejects the result, the search repeats from that phase.
     */
    public String findPrevPhase(String lastPhase) {
        if (lastPhase == null) return null;
        PhaseNode child, node = child = findPhase(lastPhase);
        while ((node = (PhaseNode) node.getPreviousSibling()) != null) {
            if (node.getName() == null || node.isSelected()) continue;
            break;
        }
        String prev = node != null ? node.getName() : child.getParentName();
        if (prev == null) return null;
        if (!wizard.canSkipPhase(prev))
            return findPrevPhase(prev);
        return prev;
    }

    /**
     * Steps forward over siblings with the same skipping rules, but never descends into children:
     * from B it goes straight to C. When a sub-phase has no later sibling, the search continues
     * from its parent, so b2 leads to C. The last top-level phase yields null because the rest
     * marker is skipped.
     */
    public String findNextPhase(String lastPhase) {
        if (lastPhase == null) return null;
        PhaseNode child, node = child = findPhase(lastPhase);
        while ((node = (PhaseNode) node.getNextSibling()) != null) {
            if (node.getName() == null || node.isSelected()) continue;
            break;
        }
        if (node == null) {
            String parent = child.getParentName();
            if (parent != null)
                return findNextPhase(parent);
            return null;
        }
        return node.getName();
    }

    /**
     * Moving to the current row or any earlier row is always allowed. Moving down asks the wizard,
     * naming the target's top-level phase: a sub-phase reports its parent, and a top-level phase
     * reports itself.
     */
    public boolean canSelectNode(PhaseNode node) {
        TreePath path = getSelectionPath();
        if (path == null) return true;
        int selRow = getRowForPath(path);
        int selectRow = getRowForPath(new TreePath(node.getPath()));
        if (selRow >= selectRow) return true;
        String phase = node.getParentName();
        if (phase == null) phase = node.getName();
        return wizard.canSelectPhase(phase);
    }

    /**
     * nodeStructureChanged collapses the model's expansion state, so the root is expanded again to
     * keep the top-level rows shown.
     */
    public void refresh() {
        treeModel.nodeStructureChanged(rootNode);
        expandPath(new TreePath(rootNode));
    }

    /**
     * onNodeSelected and resolveSelection both check the suppression flag, so this selection does
     * not call back into wizard.selectPhase, which calls this method, and is not remapped. The
     * finally block makes sure the flag is cleared even when selection throws. Unknown names
     * throw.
     */
    public void selectPhase(String phase) {
        PhaseNode node = findPhase(phase);
        TreePath path = new TreePath(node.getPath());
        suppressSelection = true;
        try {
            setSelectionPath(path);
        }
        finally {
            suppressSelection = false;
        }
        DefaultTreeModel treeModel = (DefaultTreeModel) getModel();
        treeModel.nodeChanged(node);
    }

    /**
     * Entry point for selections the user makes; selections made by selectPhase are dropped here.
     */
    public void onNodeSelected(String name) {
        if (suppressSelection) return;
        wizard.selectPhase(name);
    }

    /**
     * Listeners are installed or removed only on a real change of state, so repeated calls with
     * the same value never register duplicate mouse listeners.
     */
    public void setActive(boolean val) {
        if (active && !val) {
            removeListeners();
            setEnabled(false);
        }
        if (!active && val) {
            installListeners();
            setEnabled(true);
        }
        active = val;
    }

    /**
     * Returns the named phase's sub-phases in tree order, leaving out the header row.
     */
    public List<PhaseNode> getChildPhases(String name) {
        List<PhaseNode> result = new ArrayList<PhaseNode>();
        PhaseNode parent = phasesByName.get(name);
        for (int n = 0; n < parent.getChildCount(); n++) {
            PhaseNode node = (PhaseNode) parent.getChildAt(n);
            if (!node.isHeader())
                result.add(node);
        }
        return result;
    }

    private PhaseNode findPhase(String phase) {
        PhaseNode result = phasesByName.get(phase);
        if (result == null)
            throw new RuntimeException("Phase name " + phase + " is not contained in tree.");
        return result;
    }

    /**
     * Mouse movement records the row under the pointer and repaints only when it changes; leaving
     * the tree or pointing at empty space clears the hover.
     */
    private void installListeners() {
        exitListener = new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
                clearHover();
            }
        };
        motionListener = new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path != null) {
                    PhaseNode node = (PhaseNode) path.getLastPathComponent();
                    if (node != hoveredNode) {
                        hoveredNode = node;
                        repaint();
                    }
                }
                else clearHover();
            }
        };
        addMouseListener(exitListener);
        addMouseMotionListener(motionListener);
    }

    private void clearHover() {
        if (hoveredNode != null) {
            hoveredNode = null;
            repaint();
        }
    }

    private void removeListeners() {
        removeMouseListener(exitListener);
        removeMouseMotionListener(motionListener);
        clearHover();
    }
}
