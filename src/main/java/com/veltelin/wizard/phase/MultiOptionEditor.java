package com.veltelin.wizard.phase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Collections;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the phases of the sidebar without icons: the current phase bold, headers and phases the
 * wizard passes over grayed, and the phase under the mouse underlined while the tree is active.
 */
class MultiOptionEditor extends DefaultTreeCellRenderer {
    private final PhaseTree tree;

    public MultiOptionEditor(PhaseTree tree) {
        this.tree = tree;
        setLeafIcon(null);
        setOpenIcon(null);
        setClosedIcon(null);
        // With setOpaque(false) below, the tree's own background shows behind unselected rows.
        setBackgroundNonSelectionColor(null);
    }

    public Component getTreeCellRendererComponent(JTree jtree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Passes false for selected and focus, so the default selection background and focus
        // border are never drawn; selection shows only as bold.
        super.getTreeCellRendererComponent(jtree, value, false, expanded, leaf, row, false);
        setIcon(null);
        setOpaque(false);
        Font font = jtree.getFont();
        if (font == null) font = UIManager.getFont("Tree.font");
        PhaseNode node = value instanceof PhaseNode ? (PhaseNode) value : null;
        Color disabled = UIManager.getColor("Label.disabledForeground") != null ? UIManager.getColor("Label.disabledForeground") : Color.GRAY;
        // Reset on every call because the one renderer component is reused for every row.
        setForeground(UIManager.getColor("Tree.textForeground") != null ? UIManager.getColor("Tree.textForeground") : Color.BLACK);
        if (node != null) {
            if (node.isHeader()) {
                font = font.deriveFont(Font.ITALIC);
                setForeground(disabled);
            } else if (node.isSelected()) {
                setForeground(disabled);
            }
            // Headers are never bold or underlined.
            if (selected && !node.isHeader()) font = font.deriveFont(Font.BOLD);
            if (node == tree.getHoveredNode() && !node.isHeader()) {
                font = font.deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON));
            }
        }
        setFont(font);
        return this;
    }
}
