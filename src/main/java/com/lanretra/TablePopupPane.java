/*
 * Paints a table cell's rollover content. It asks the host for the current cell component, draws
 * grid lines matching the table's settings, then sizes that component to the pane minus insets,
 * margins and a one-pixel grid line, and paints it shifted by the pane's offset.
 */
package com.lanretra;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.UIManager;

import com.app.ui.table.TreeIndentPanel;

/** Pane responsible for painting the rollover content of a table cell */
class TablePopupPane extends HoverPane {
        
    private JTable table;
    // If true, always clips the painting to the pane, leaving out the first column of pixels
    private boolean clipped;

    public TablePopupPane(RolloverHost comp, boolean clip) {
        super(comp);
        clipped = clip;
        // The host's tree is cast to JTable, so a host wrapping any other component fails here
        // with ClassCastException.
        table = (JTable) comp.getTree();
        showing = false;
    }
    public void paintComponent(Graphics g) {
        Component c = host.getCellComponent();
        // Clip off the indentation of indented cell components
        int indentation = 0;
        if (c instanceof TreeIndentPanel) {
            indentation = ((TreeIndentPanel)c).getIndentation();
        }
        if (clipped || indentation > 0) { 
            // The clip starts one pixel plus the indentation in; for example, an indentation of 12
            // clips from x = 13.
            g.setClip(1+indentation, 0, getWidth(), getHeight());
        }
        if (c != null) {
            paintGrid(g);

            g.translate(offsetX, offsetY);
            Insets insets = getInsets();
            int xgap = table.getColumnModel().getColumnMargin();
            int ygap = table.getRowMargin();
                
            // For example, a pane 100 wide with insets of 2 on each side and a column margin of 1
            // gives the cell a width of 100 - 4 - 1 - 1 = 94.
            c.setBounds(0, 0, size.width - insets.left - insets.right - xgap - 1, 
                        size.height - insets.top - insets.bottom - ygap - 1);
            c.doLayout();

            // Half of each margin is added to the start so the gap is split on both sides of the
            // cell.
            ForwardingListener.paintComponent(g, c, this, insets.left + 1 + xgap/2, insets.top + 1 + ygap/2, 
                                              c.getWidth(), c.getHeight(), true);
            g.translate(-offsetX, -offsetY);
        }
    }
    protected void paintGrid(Graphics g) {
        Insets insets = getInsets();
        super.paintGrid(g);
        g.translate(offsetX, offsetY);
        if(table.getShowVerticalLines()) {
            g.setColor(table.getGridColor());
            // Grid lines are drawn on the inner edges inside the insets, where the cell's bounds
            // leave a free pixel.
            g.fillRect(insets.left, insets.top, 1, size.height - insets.top - insets.bottom);
            g.fillRect(size.width - 1 - insets.right, insets.top, 1, size.height - insets.top - insets.bottom);
        }
        if(table.getShowHorizontalLines()) {
            g.setColor(table.getGridColor());
            g.fillRect(insets.left, insets.top, size.width - insets.left - insets.right, 1);
            g.fillRect(insets.left, size.height - insets.bottom - 1, size.width - insets.left - insets.right, 1);
        }
        g.translate(-offsetX, -offsetY);
    }
    protected Color getBackgroundColor() {
        return UIManager.getColor("control");
    }
}
