/*
 * Tree selection model that ignores addSelectionInterval calls while the owning table reports its
 * selection locked.
 */
package com.app.ui.table;

import com.A.A.B.tree2.TreeSelectionModel;

public class GuardedExpandableSelectionModel extends TreeSelectionModel {

	private TreeExpandableTable options;

	public GuardedExpandableSelectionModel(TreeExpandableTable options) {
		super(options);
		this.options = options;
	}

	public void addSelectionInterval(int anchor, int lead) {
		if (options.isSelectionLocked())
			return;

		super.addSelectionInterval(anchor, lead);
	}

}
