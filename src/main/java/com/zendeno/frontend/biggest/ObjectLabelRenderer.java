/*
 * Table renderer for heap items. A class object shows its display class name, and any other item
 * shows its label. When the view's config enables object IDs, the formatted address is appended in
 * gray.
 */
package com.zendeno.frontend.biggest;

import com.A.A.B.quicksearch.QuickSearchTableCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.ObjectKind;

import javax.swing.JTable;

public class ObjectLabelRenderer extends QuickSearchTableCellRenderer{
    private BiggestObjectsView view;

    public ObjectLabelRenderer(BiggestObjectsView view){
        this.view=view;
    }

    @Override
    protected void customizeStyledLabel(JTable table, Object value, boolean selected, boolean focus, int row, int column){
        StringBuilder b=new StringBuilder();

        // The cell value must be a HeapItem; anything else fails this cast.
        HeapItem item = (HeapItem)value;
        if (item.getKind()== ObjectKind.CONCRETE_CLASS)
            b.append(item.getClassDescriptor().getDisplayClassName());
        else
            b.append(item.getLabel());
        if (view.getBiggestObjectsConfig().isShowObjectIds()){
            b.append(" {");
            b.append(view.getContext().formatAddress(item));
            // In StyledLabelBuilder markup this closes a "{text:f:(r,g,b)}" span, which paints
            // only the address in mid-gray.
            b.append(":f:(128,128,128)}");
        }

        clearStyleRanges();
        StyledLabelBuilder.setStyledText(this, b.toString());
    }
}
