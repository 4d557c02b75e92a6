/*
 * Stands in for JIDE Grids' TreeExpandablePanel (commercial, served by no registry): the cell of a tree table's
 * expandable column. It indents the cell renderer's component by the row's level and paints the expand or
 * collapse handle in the 16 pixels before it.
 */
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;

public class TreeExpandablePanel extends JPanel {
    /** The width of the slot in which the handle is drawn. */
    public static final int HANDLE_WIDTH = 16;

    protected JTable _table;
    protected Row _node;
    protected boolean _showRootHandles;
    private Component _actual;

    public TreeExpandablePanel(TreeTable table) {
        super(null);
        _table = table;
    }

    /** Shows the given renderer component for the given row. */
    void setCell(Row node, Component actual, boolean showRootHandles) {
        _node = node;
        _showRootHandles = showRootHandles;
        if (_actual != actual || actual.getParent() != this) {
            removeAll();
            add(actual);
            _actual = actual;
        }
        setBackground(actual.getBackground());
        setOpaque(actual.isOpaque());
        setToolTipText(actual instanceof javax.swing.JComponent ? ((javax.swing.JComponent) actual).getToolTipText() : null);
    }

    public Component getActualRenderer() {
        return _actual;
    }

    /** The distance from the cell's leading edge to the renderer component. */
    public int getIndentation() {
        int indent = ((TreeTable) _table).getIndent() * Math.max(0, _node.getLevel());
        return _showRootHandles ? indent + HANDLE_WIDTH : indent;
    }

    public void doLayout() {
        if (_actual == null) return;
        int indentation = Math.min(getIndentation(), getWidth());
        if (getComponentOrientation().isLeftToRight()) {
            _actual.setBounds(indentation, 0, getWidth() - indentation, getHeight());
        } else {
            _actual.setBounds(0, 0, getWidth() - indentation, getHeight());
        }
    }

    public Dimension getPreferredSize() {
        Dimension size = _actual == null ? new Dimension() : new Dimension(_actual.getPreferredSize());
        if (_node != null) size.width += getIndentation();
        return size;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Icon icon = getHandleIcon();
        if (icon == null) return;
        int x = getIndentation() - HANDLE_WIDTH + (HANDLE_WIDTH - icon.getIconWidth()) / 2;
        if (!getComponentOrientation().isLeftToRight()) x = getWidth() - x - icon.getIconWidth();
        icon.paintIcon(this, g, x, (getHeight() - icon.getIconHeight()) / 2);
    }

    /** The handle for a row with children, or null. */
    private Icon getHandleIcon() {
        if (!(_node instanceof Expandable)) return null;
        Expandable expandable = (Expandable) _node;
        if (!expandable.isExpandable() || !expandable.hasChildren()) return null;
        TreeTable table = (TreeTable) _table;
        return expandable.isExpanded() ? table.getExpandedIcon() : table.getCollapsedIcon();
    }
}
