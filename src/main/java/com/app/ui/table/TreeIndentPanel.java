/*
 * Tree-table cell panel that indents each node by the table indent times its level, plus 16 when
 * root handles are shown.
 */
package com.app.ui.table;

import com.jidesoft.grid.TreeExpandablePanel;
import com.jidesoft.grid.TreeTable;

public class TreeIndentPanel extends TreeExpandablePanel {
	
	public TreeIndentPanel(TreeTable table) {
		super(table);
	}
	
	public int getIndentation() {
        int indent = ((TreeTable) _table).getIndent();
        // Indent 10 at level 2 with handles gives 36.
        int indentation = indent * _node.getLevel();
        if (_showRootHandles) {
            indentation += 16;
        }
        return indentation;
    }

}
