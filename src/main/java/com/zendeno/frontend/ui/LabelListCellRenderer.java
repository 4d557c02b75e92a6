/*
 * Renders GroupingMode values in a list or combo box by their label rather than by toString.
 */
package com.zendeno.frontend.ui;

import com.zendeno.core.comm.message.GroupingMode;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class LabelListCellRenderer extends DefaultListCellRenderer
{

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // With a null list the default styling is skipped and only the text is set; a null value
        // keeps the default text. Any other value must be a GroupingMode.
        if(list != null) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
        GroupingMode mode = (GroupingMode) value;
        if(mode != null) {
            setText(mode.getLabel());
        }
        return this;
    }
}
