/*
 * Placeholder child that ReferenceView puts under every row whose count has references, so the
 * tree shows an expand handle before the children are known. Column 0 reads "Calculating ..."
 * while the session is connected, or a detached message once the profiled JVM has ended. As a side
 * effect, reading that column sets the matching icon on the name renderer of the top-level row's
 * table model. All other columns are empty.
 */
package com.zendeno.frontend.heapwalker.references2;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.RootExpandableRow;
import com.jidesoft.grid.Row;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.table.BarColumnTableModel;
import com.zendeno.frontend.allocations.view.ReferencesPanel;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.sortedtable.ValueRow;

import javax.swing.Icon;
import javax.swing.JLabel;

public class LoadingRow extends DefaultExpandableRow {
    private ReferencesPanel frontend;

    public LoadingRow(ReferencesPanel frontend) {
        this.frontend = frontend;
    }

    @Override
    public Object getValueAt(int i) {
        if (i == 0) {
            Icon icon;
            String label;
            FrontendSessionController fsc = frontend.getView().getHeapWalker().getSession();
            if (fsc.isConnected()) {
                icon = SectionPanel.expectingViewIcon;
                label = "Calculating ...";
            } else {
                icon = SectionPanel.detachedIcon;
                label = "Further reference information is unavailable because the profiled JVM has terminated";
            }
            // The icon has to be set on the renderer here, at the moment the text is read, because
            // this row keeps no renderer state of its own.
            BarColumnTableModel btm = (BarColumnTableModel)getTableModel();
            JLabel renderer = (JLabel)btm.getNameRenderer();
            renderer.setIcon(icon);
            return label;
        } else {
            return null;
        }
    }

    private SortableTableModel getTableModel() {
        Row r = this;
        // Climbs until it reaches the ancestor whose parent is the root, that is, the top-level
        // row. That row must be a ValueRow, since its model is the one that owns the name
        // renderer.
        while (!(r.getParent() instanceof RootExpandableRow)) {
            r = (Row)r.getParent();
        }
        return ((ValueRow)r).getModel();
    }
}
