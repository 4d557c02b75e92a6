/*
 * Grid of colour swatches drawn from a palette model, laid out row by row with a fixed column
 * count. One off-screen button carrying a swatch renderer is stamped at each cell position, so no
 * child component per colour exists. The inner mouse handler tracks the colour under the pointer
 * in selectedColor, which painting highlights and the tooltip describes. A click selects the
 * colour under the pointer in the model and then notifies the registered action listeners.
 * Painting, sizing and hit testing all share the same cell size, gap and column count, so they
 * stay in step.
 */
package com.welneria.obf.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class ColorPalette extends JPanel {
    private JButton swatchButton;
    /**
     * The colour currently under the mouse pointer, set by the mouse handler, or null when the
     * pointer is outside every cell.
     */
    private Color selectedColor = null;
    private ColorPaletteModel model;
    private ColorSwatchRenderer swatchRenderer;
    /**
     * Action listeners, notified in the order they were added.
     */
    private Collection listeners;
    /**
     * These 16-pixel defaults are replaced with the swatch button's minimum size when the
     * constructor calls createSwatchButton.
     */
    private int cellHeight = 16;
    private int cellWidth = 16;
    private int cellGap = 2;
    /**
     * Must be greater than zero for painting and hit testing, which take the swatch index modulo
     * this value.
     */
    private int columnCount;

    public ColorPalette(ColorPaletteModel model) {
        this(model, model.getDefaultColumnCount());
    }

    public ColorPalette(ColorPaletteModel model, int columnCount) {
        listeners = new ArrayList();

        // Creating the button first sets swatchRenderer, cellWidth and cellHeight, which later
        // painting and sizing rely on.
        swatchButton = createSwatchButton();

        this.model = model;
        this.columnCount = columnCount;

        // One handler serves both motion and click events, so hover and selection state live in a
        // single place.
        ColorPaletteMouseHandler mouseHandler = new ColorPaletteMouseHandler(this);
        addMouseMotionListener(mouseHandler);
        addMouseListener(mouseHandler);
    }

    private JButton createSwatchButton() {
        swatchRenderer = new ColorSwatchRenderer(10, 10, null);
        swatchRenderer.setBordered(true);
        // The renderer's text is cleared again below, so the button shows only the swatch icon.
        JButton r = new JButton(swatchRenderer.toString(), swatchRenderer);
        r.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        r.setText(null);
        r.setFocusPainted(false);

        // for the swatch preferred size
        Dimension prefSize = r.getMinimumSize();
        cellHeight = prefSize.height;
        cellWidth = prefSize.width;
        return r;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public void setColumnCount(int columnCount) {
        int oldColumnCount = this.columnCount;
        this.columnCount = columnCount;
        firePropertyChange("columnCount", oldColumnCount, columnCount);
    }

    /**
     * When opaque, only the clip area is filled with the background before the swatches are drawn
     * over it.
     */
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            Rectangle clipRect = g.getClipBounds();
            g.setColor(getBackground());
            g.fillRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        }
        super.paintComponent(g);

        Insets insets = getInsets();
        // The x and y given here are overwritten just below, so only the width and height matter.
        Rectangle bounds = new Rectangle(insets.top, insets.left, cellWidth, cellHeight);
        Color foreground = Color.yellow;
        ColorPaletteModel model = getModel();

        bounds.x = insets.left;
        // Starting one row above the insets lets index 0 wrap into the first row; with top inset
        // 2, cell height 16 and gap 2, y starts at -16 and rows land at 2, 20, 38.
        bounds.y = insets.top - cellHeight - cellGap;
        for (int i = 0, len = model.getSize(); i < len; ++i) {
            if ((i % columnCount) == 0) {
                bounds.x = insets.left;
                bounds.y += cellHeight + cellGap;
            }
            else {
                bounds.x += cellWidth + cellGap;
            }

            Color color = (Color)model.getElementAt(i);
            // Passes false for selected, so only the hover highlight is drawn around the colour
            // under the pointer.
            paintSwatch(g, bounds, color, false, (color == selectedColor));
        }
    }

    /**
     * The highlight fills the cell with a lighter background and gives the stamp button the same
     * background; the selected flag adds an outline in the foreground colour.
     */
    protected void paintSwatch(Graphics g, Rectangle bounds, Color color, boolean selected, boolean highlighted) {
        if (highlighted) {
            Color bg = getBackground().brighter().brighter();
            g.setColor(bg);
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            swatchButton.setBackground(bg);
        }
        else {
            swatchButton.setBackground(getBackground());
        }

        if (selected) {
            g.setColor(getForeground());
            g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        swatchRenderer.setSwatchColor(color);

        // The shared button is painted as a stamp at the cell, offset by 2 pixels and 3 pixels
        // smaller, so each swatch reuses one component.
        SwingUtilities.paintComponent(g, swatchButton, this, bounds.x + 2, bounds.y + 2, bounds.width - 3, bounds.height - 3);
    }

    public Dimension getMinimumSize() {
        Insets insets = getInsets();
        Dimension r = new Dimension(insets.left + insets.right, insets.top + insets.bottom);

        // With 10 colours and 4 columns, ceil(2.5) gives 3 rows, so height adds 3*16 + 2*2 = 52
        // and width adds 4*16 + 3*2 = 70, using the default 16-pixel cells and 2-pixel gap.
        int rowCount = (int)Math.ceil((double)getModel().getSize() / (double)columnCount);
        r.height += rowCount * cellHeight;
        r.width += columnCount * cellWidth;
        if (rowCount > 1) {
            r.height += (rowCount - 1) * cellGap;
        }
        if (columnCount > 0) {
            r.width += (columnCount - 1) * cellGap;
        }

        return r;
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    public ColorPaletteModel getModel() {
        return model;
    }

    /**
     * Walks the same layout as paintComponent and returns the colour whose cell holds the point,
     * or null when the point falls in a gap or outside the grid.
     */
    Color colorAt(int x, int y) {
        Insets insets = getInsets();
        Rectangle bounds = new Rectangle(insets.top, insets.left, cellWidth, cellHeight);
        ColorPaletteModel model = getModel();

        bounds.x = insets.left;
        bounds.y = insets.top - cellHeight - cellGap;
        for (int i = 0, len = model.getSize(); i < len; ++i) {
            if ((i % columnCount) == 0) {
                bounds.x = insets.left;
                bounds.y += cellHeight + cellGap;
            }
            else {
                bounds.x += cellWidth + cellGap;
            }

            if (bounds.contains(x, y)) {
                return (Color)model.getElementAt(i);
            }
        }
        return null;
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    /**
     * One event object is shared by all listeners, with an empty action command.
     */
    protected void fireActionEvent() {
        ActionEvent e = new ActionEvent(this, 42, "");
        Iterator iter = listeners.iterator();
        while(iter.hasNext()) {
            ((ActionListener)iter.next()).actionPerformed(e);
        }
    }

    static class ColorPaletteMouseHandler extends MouseAdapter implements MouseMotionListener {
        private final ColorPalette palette;

        ColorPaletteMouseHandler(ColorPalette palette) {
            this.palette = palette;
        }

        public void mouseMoved(MouseEvent e) {
            // Updating the hover colour, the renderer's colour and the tooltip together keeps the
            // highlight and the tooltip text describing the same swatch.
            palette.selectedColor = palette.colorAt(e.getX(), e.getY());
            palette.swatchRenderer.setSwatchColor(palette.selectedColor);
            palette.setToolTipText(palette.swatchRenderer.toString());
            palette.repaint();
        }

        public void mouseDragged(MouseEvent e) {}

        public void mouseClicked(MouseEvent e) {
            // A click in a gap passes null to the model's select before listeners are notified.
            palette.getModel().select(palette.colorAt(e.getX(), e.getY()));
            palette.fireActionEvent();
        }

        public void mouseExited(MouseEvent e) {
            // Clearing the hover colour removes the highlight once the pointer leaves the palette.
            palette.selectedColor = null;
            palette.repaint();
        }
    }
}
