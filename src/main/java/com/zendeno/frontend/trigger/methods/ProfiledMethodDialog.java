/*
 * Method picker filled with MethodInfo2 entries from profiling data; its renderer shows each
 * entry's description text with the method icon, reusing the quick-search renderer's styling.
 */
package com.zendeno.frontend.trigger.methods;

import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.frontend.tree.view.Icons;
import com.ui.widgets.ThemedDialog;
import com.A.A.B.quicksearch.QuickSearchListCellRenderer;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ProfiledMethodDialog extends MethodSelectionDialog<MethodInfo2> {
    public ProfiledMethodDialog(ThemedDialog owner) {
        super(owner);
    }

    private static class MethodRenderer extends QuickSearchListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Passes the description rather than the object, so the superclass renders that text;
            // every value must be a MethodInfo2 or the cast fails.
            super.getListCellRendererComponent(list, ((MethodInfo2) value).getDescription(), index, isSelected, cellHasFocus);
            setIcon(Icons.methodIcon);
            return this;
        }
    }

    @Override
    protected ListCellRenderer createCellRenderer() {
        return new MethodRenderer();
    }
}
