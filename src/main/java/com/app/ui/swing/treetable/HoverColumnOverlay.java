/*
 * Extends the tree's hover handling so that, on top-level rows, the hover overlay covers just the
 * table column under the pointer rather than the whole row. The current column is recomputed on
 * each pointer event and compared with the stored hoverColumn to decide whether to repaint. The
 * stored column then chooses the bounds and component for the overlay. The column's rectangle
 * comes from the tree table's hidden JTable, and its component is the matching renderer from the
 * CompositeTreeCellRenderer.
 */
package com.app.ui.swing.treetable;

import com.ui.platform.Platform;
import com.ui.widgets.EmptyIcon;
import com.app.ui.swing.hover.AbstractCellHoverHandler;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class HoverColumnOverlay extends AbstractCellHoverHandler {
    /**
     * Marks rows that are not top-level. columnAtPoint gives -1 for a point outside all columns,
     * so both values stay below zero and disable column hovering.
     */
    private static final int NOT_A_CELL = -2;
    private TreeTable2 treeTable;
    private DefaultTreeCellRenderer leafRenderer;
    /**
     * A view column index of the table, or a negative value when no column is hovered.
     */
    private int hoverColumn;

    public HoverColumnOverlay(TreeTable2 treeTable) {
        super(treeTable);
        this.treeTable = treeTable;

        if (Platform.isSmoothScrollingUnsupported())
            setSmoothScrolling(false);
        else
            setScrollMode(JViewport.BLIT_SCROLL_MODE);

        leafRenderer = new DefaultTreeCellRenderer();
        leafRenderer.setLeafIcon(new EmptyIcon(16, 16));
        // render once so the renderer is set up before it is used for hovering
        leafRenderer.getTreeCellRendererComponent(treeTable, "", true, true, true, 0, true);
    }

    @Override
    protected void updateHoverColumn(int row, int x, int y) {
        super.updateHoverColumn(row, x, y);
        hoverColumn = computeHoverColumn(row, x, y);
    }

    @Override
    protected boolean shouldRepaintOnEnter(int row, int x, int y) {
        int newHoverColumn = computeHoverColumn(row, x, y);
        // A move to a different valid column forces a repaint even when the base handler would not
        // repaint.
        return super.shouldRepaintOnEnter(row, x, y) || (hoverColumn != newHoverColumn && newHoverColumn >= 0);
    }

    @Override
    protected boolean shouldRepaintOnExit(int row, int x, int y) {
        int newHoverColumn = computeHoverColumn(row, x, y);
        // On exit, a repaint happens on any column change, including a move onto a non-top-level
        // row (-2) or off all columns (-1).
        return super.shouldRepaintOnExit(row, x, y) || hoverColumn != newHoverColumn || newHoverColumn == -1;
    }

    @Override
    protected void clearHoverColumn() {
        super.clearHoverColumn();
        hoverColumn = -1;
    }

    @Override
    protected Rectangle getBounds() {
        return getHoverBounds();
    }

    @Override
    protected Rectangle getHoverBounds() {
        Rectangle r = super.getHoverBounds();
        if (hoverColumn >= 0) {
            // Only the x position and width of the cell are used; y and height come from the row
            // bounds.
            Rectangle cellRect = treeTable.getTable().getCellRect(0, hoverColumn, false);
            cellRect.y = r.y;
            cellRect.height = r.height;

            cellRect.translate(-1, 0);
            // View column 1 is shifted left by the icon width plus 2, since the composite renderer
            // widens the label at model index 0 by the same amount when it has an icon.
            if (hoverColumn == 1) {
                Icon icon = ((JLabel) treeTable.getRenderer().getColumnRenderer(0)).getIcon();
                if (icon != null)
                    cellRect.translate(-icon.getIconWidth() - 2, 0);
            }
            return cellRect;
        }
        else
            return r;
    }

    @Override
    protected Component getHoverComponent() {
        if (hoverColumn >= 0) {
            super.getHoverComponent();
            // View column n shows model index n-1, because view column 0 is the fixed indent
            // column that has no renderer.
            JComponent comp = treeTable.getRenderer().getColumnRenderer(hoverColumn - 1);
            if (comp != null) {
                comp.setPreferredSize(null);
                comp.setMinimumSize(null);
                comp.setMinimumSize(null);
            }
            return comp;
        }
        else
            return super.getHoverComponent();
    }

    @Override
    protected JComponent getHoverRenderer() {
        if (hoverColumn >= 0 && isHoverVisible()) {
            return leafRenderer;
        }
        else
            return null;
    }

    private int computeHoverColumn(int row, int x, int y) {
        TreePath path = getTree().getPathForRow(row);
        int column;
        // A path count of 2 means a child of the root, which is hidden, so only top-level rows get
        // per-column hovering.
        if ((path != null) && (path.getPathCount() == 2)) {
            column = treeTable.getTable().columnAtPoint(new Point(x, y));
        }
        else
            column = NOT_A_CELL;
        return column;
    }
}
