/*
 * Combo box of bookmark edge styles whose first entry is always a "[Choose one]" placeholder
 * standing for no choice. setBookmarks refills it while keeping an equal bookmark selected, and
 * the renderer draws each style with its label and a color swatch.
 */
package com.zendeno.frontend.compare.options;

import com.ui.widgets.ColorIcon;
import com.zendeno.core.heapdump.EdgeStyle;

import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class BookmarkComboBox extends JComboBox
{
    public BookmarkComboBox()
    {
        reset();
        setRenderer(new BookmarkRenderer());
    }

    public void setBookmarks(LinkedList<EdgeStyle> list)
    {
        // The old choice is read before reset clears the items; when the placeholder string was
        // selected this yields null, so nothing is restored.
        Object oldSelection = getSelectedItem();
        EdgeStyle selectedBookmark =  oldSelection instanceof EdgeStyle ? (EdgeStyle) oldSelection : null;
        reset();
        for (Iterator<EdgeStyle> it = list.iterator(); it.hasNext();)
        {
            EdgeStyle style = it.next();
            addItem(style);
            // Matched with equals, so a new but equal EdgeStyle object takes over the selection;
            // if none matches, the placeholder added by reset stays selected.
            if (style.equals(selectedBookmark))
            {
                setSelectedItem(style);
            }
        }
    }

    public void reset()
    {
        removeAllItems();
        addItem("[Choose one]");
    }

    public EdgeStyle getSelectedBookmark()
    {
        // Index 0 is the placeholder added by reset, which maps to null.
        if (getSelectedIndex() == 0)
        {
            return null;
        }
        else
        {
            return (EdgeStyle) getSelectedItem();
        }
    }

    private static class BookmarkRenderer extends DefaultListCellRenderer
    {
        /**
         * One icon is shared by all cells and recolored for each value before the component is
         * returned.
         */
        private ColorIcon swatch = new ColorIcon(Color.BLACK);

        public BookmarkRenderer()
        {
            setIconTextGap(5);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof EdgeStyle)
            {
                EdgeStyle style = (EdgeStyle) value;
                setText(style.getLabel());
                swatch.setColor(style.getColor());
                setIcon(swatch);
            }
            else
            {
                // Non-style values such as the placeholder get no icon, which clears the swatch
                // left by an earlier cell.
                setIcon(null);
            }
            return this;
        }
    }
}
