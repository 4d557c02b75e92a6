package com.zendeno.frontend.trigger.action;

import com.zendeno.frontend.trigger3.ActionType;
import com.zendeno.frontend.trigger3.Action2;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A renderer for actions that shows the icon of the action type.
 */
public class ActionCellRenderer extends DefaultTableCellRenderer {
    public static final int ICON_TEXT_GAP = 8;
    public static final int ROW_INDENT = 24;

    public ActionCellRenderer() {
        setIconTextGap(ICON_TEXT_GAP);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                  int row, int column) {
        // The value must be a Action2; the cell then shows its ActionType rather than the
        // action itself.
        ActionType actionType = ActionType.forAction((Action2) value);

        super.getTableCellRendererComponent(table, actionType, isSelected, hasFocus, row, column);
        // The icon is set after the super call, so it replaces any icon the default renderer set.
        setIcon(actionType.getLargeIcon());
        return this;
    }
}
