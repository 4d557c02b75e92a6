/* Stands in for JIDE Grids' ColorComboBox (commercial, served by no registry): a combo box of colours shown as swatches. */
package com.jidesoft.combobox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class ColorComboBox extends AbstractComboBox {
    private static final Color[] COLORS = {Color.BLACK, Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, Color.WHITE,
            Color.RED, Color.PINK, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.BLUE};

    private boolean allowDefaultColor = true;

    public ColorComboBox() {
        addItem("Default");
        for (Color color : COLORS) addItem(color);
        setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value instanceof Color ? toText((Color) value) : value, index, isSelected, cellHasFocus);
                setIcon(value instanceof Color ? new Swatch((Color) value) : null);
                return this;
            }
        });
    }

    private static String toText(Color color) {
        return color.getRed() + ", " + color.getGreen() + ", " + color.getBlue();
    }

    public boolean isAllowDefaultColor() {
        return allowDefaultColor;
    }

    /** With the default entry, "no colour" (null) can be chosen. */
    public void setAllowDefaultColor(boolean allowDefaultColor) {
        if (this.allowDefaultColor == allowDefaultColor) return;
        this.allowDefaultColor = allowDefaultColor;
        if (allowDefaultColor) insertItemAt("Default", 0);
        else removeItem("Default");
    }

    public Color getSelectedColor() {
        Object item = getSelectedItem();
        return item instanceof Color ? (Color) item : null;
    }

    public void setSelectedColor(Color color) {
        if (color == null) {
            setSelectedItem(allowDefaultColor ? "Default" : null);
            return;
        }
        boolean known = false;
        for (int i = 0; i < getItemCount(); i++) {
            if (color.equals(getItemAt(i))) known = true;
        }
        if (!known) addItem(color);
        setSelectedItem(color);
    }

    private static class Swatch implements Icon {
        private final Color color;

        Swatch(Color color) {
            this.color = color;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillRect(x, y, getIconWidth(), getIconHeight());
            g.setColor(Color.BLACK);
            g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
        }

        public int getIconWidth() {
            return 16;
        }

        public int getIconHeight() {
            return 12;
        }
    }
}
