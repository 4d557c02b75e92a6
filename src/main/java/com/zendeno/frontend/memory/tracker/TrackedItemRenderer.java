/*
 * Draws a tracked selection in a list or combo box as its name with a class or package icon.
 */
package com.zendeno.frontend.memory.tracker;

import com.zendeno.frontend.settings.views.ClassTrackerSettings;
import com.zendeno.frontend.tree.view.Icons;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class TrackedItemRenderer extends DefaultListCellRenderer
{
    @Override
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus)
    {
        ClassTrackerSettings.Selection item;
        Icon icon;

        // The base call applies the usual selection colours and border; text and icon are then
        // replaced.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        item = (ClassTrackerSettings.Selection)value;
        setText(item.getName());
        // Any other Selection subclass is drawn with no icon.
        icon = null;
        if (item instanceof ClassTrackerSettings.ClassSelection)
            icon = Icons.classIcon;
        else if (item instanceof ClassTrackerSettings.PackageSelection)
            icon = Icons.packageIcon;
        setIcon(icon);

        return this;
    }
}
