/*
 * Paints a CutoffNode row as a styled label taken from the node's user-object string, with a fixed
 * cutoff icon, so the user object must be a String.
 */
package com.zendeno.frontend.biggest;

import com.jidesoft.swing.StyledLabelBuilder;
import com.jidesoft.tree.StyledTreeCellRenderer;
import com.zendeno.frontend.FrontendApplication;

import javax.swing.Icon;
import javax.swing.JTree;

public class CutoffRenderer extends StyledTreeCellRenderer{

    @Override
    protected void customizeStyledLabel(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focus){
        // Style ranges from the previously painted row are cleared first because one renderer
        // instance paints every row.
        clearStyleRanges();

        StyledLabelBuilder.setStyledText(this, (String)((CutoffNode)value).getUserObject());
        setIcon(CUTOFF_ICON);
    }

    private static final Icon CUTOFF_ICON= FrontendApplication.loadIcon("cutoff_16.png");
}
