/*
 * Acts as a list renderer, a table renderer and an Icon at the same time. Each render call works
 * out a scaled size for the value's icon, stores that icon and size in fields, and installs this
 * object as the icon of a stock Swing label renderer. When the label is painted, paintIcon draws
 * the stored icon through a scaling transform. Since every call overwrites that shared state,
 * painting must follow the render call that configured it. Values may be tA instances or plain
 * icons; a URL value is rejected with an exception.
 */
package com.welneria.obf.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.net.URL;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class IconCellRenderer implements Icon, ListCellRenderer, TableCellRenderer {
    private Icon icon;

    private DefaultListCellRenderer listRenderer = new DefaultListCellRenderer();
    private DefaultTableCellRenderer tableRenderer = new DefaultTableCellRenderer();

    /**
     * Size reported through getIconWidth and getIconHeight, recomputed on every render call.
     */
    private int renderedWidth;
    private int renderedHeight;

    private String emptyText;

    /**
     * The 48-pixel defaults are always replaced by the constructor's arguments.
     */
    int maxWidth = 48;
    int maxHeight = 48;
    double scale;

    public IconCellRenderer(Messages ms, int maxWidth, int maxHeight) {
        // With no messages, the empty-cell text comes from the default message set.
        if (ms == null) {
            emptyText = MultiOptionEditor.getDefaultMessages().getString("IMAGE_OPTION_ITEM.NO_IMAGE");
        }
        else {
            emptyText = ms.getString("IMAGE_OPTION_ITEM.NO_IMAGE");
        }
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Called with empty text first so selection colours and focus state are applied before the
        // icon is set.
        listRenderer.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);

        if (value == null) {
            listRenderer.setIcon(null);
            // A single space rather than empty text keeps the row from collapsing to zero height.
            listRenderer.setText(" ");
            icon = null;
            return listRenderer;
        }

        icon = null;
        if (value instanceof tA) {
            icon = ((tA)value).getIcon();
        }
        else if (value instanceof Icon) {
            icon = (Icon)value;
        }
        else if (value instanceof URL) {
            throw new IllegalArgumentException("value cannot be of type URL");
        }

        if (icon != null) {
            renderedWidth = icon.getIconWidth();
            renderedHeight = icon.getIconHeight();

            // The longer side is fitted to the box, so smaller icons grow as well; a 100x50 icon
            // with a 24-pixel box gets scale 100/24, width 24 and height 12, while a 12x12 icon
            // gets scale 0.5 and becomes 24x24.
            if (renderedWidth > renderedHeight) {
                scale = (double)renderedWidth / (double)maxWidth;
                renderedWidth = maxWidth;
                renderedHeight = (int)((double)renderedHeight / scale);
            }
            else {
                scale = (double)renderedHeight / (double)maxHeight;
                renderedWidth = (int)((double)renderedWidth / scale);
                renderedHeight = maxHeight;
            }

            // Installing this object makes the label call back into paintIcon, which draws the
            // stored icon scaled.
            listRenderer.setIcon(this);
        }
        else {
            listRenderer.setIcon(null);
            listRenderer.setText("");
        }
        return listRenderer;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (icon != null) {
            Graphics2D g2d = (Graphics2D)g;
            AffineTransform currentTransform = g2d.getTransform();

            double h = icon.getIconHeight();
            double w = icon.getIconWidth();
            // Scale maps the icon's own width to the rendered width; a 100-pixel icon rendered 24
            // wide gives 0.24.
            double scale = (double)renderedWidth / w;

            // When the cell is shorter than the rendered height, the scale shrinks again by their
            // ratio and the drawing is shifted down.
            if (c.getHeight() < renderedHeight) {
                scale *= (double)c.getHeight() / (double)renderedHeight;
            }

            g2d.scale(scale, scale);
            if (c.getHeight() < renderedHeight) {
                g2d.translate(0, (float)renderedHeight * 0.5f * (1.0 - scale));
            }

            icon.paintIcon(c, g2d, x, y);

            // Restoring the saved transform keeps the scaling from affecting whatever the label
            // paints next.
            g2d.setTransform(currentTransform);
        }
    }

    public int getIconWidth() {
        return renderedWidth;
    }

    public int getIconHeight() {
        return renderedHeight;
    }

    /**
     * A null value or an empty tA shows the no-image text with no tooltip; any other value shows
     * as an icon, or blank, with the value's string form as tooltip.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (value != null) {
            icon = null;
            if (value instanceof tA) {
                tA iv = (tA)value;
                if (iv.isEmpty()) {
                    tableRenderer.setIcon(null);

                    JComponent r = (JComponent)tableRenderer.getTableCellRendererComponent(table, emptyText, isSelected, hasFocus, row, column);
                    r.setToolTipText(null);
                    return r;
                }
                icon = iv.getIcon();
            }
            else if (value instanceof Icon) {
                icon = (Icon)value;
            }
            else if (value instanceof URL) {
                throw new IllegalArgumentException("value cannot be of type URL");
            }

            JComponent r = (JComponent)tableRenderer.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

            if (icon != null) {
                renderedWidth = icon.getIconWidth();
                renderedHeight = icon.getIconHeight();

                // Table cells always fit the icon to 48 pixels on its longer side, regardless of
                // maxWidth and maxHeight.
                if (renderedWidth > renderedHeight) {
                    double scale = renderedWidth / 48.0;
                    renderedWidth = 48;
                    renderedHeight = (int)(renderedHeight / scale);
                }
                else {
                    double scale = renderedHeight / 48.0;
                    renderedWidth = (int)(renderedWidth / scale);
                    renderedHeight = 48;
                }

                tableRenderer.setIcon(this);
                // Text is cleared so only the scaled icon shows in the cell.
                tableRenderer.setText("");
            }
            else {
                tableRenderer.setIcon(null);
            }

            r.setToolTipText(value.toString());
            return r;
        }
        tableRenderer.setIcon(null);
        JComponent r = (JComponent)tableRenderer.getTableCellRendererComponent(table, emptyText, isSelected, hasFocus, row, column);
        r.setToolTipText(null);
        return r;
    }
}
