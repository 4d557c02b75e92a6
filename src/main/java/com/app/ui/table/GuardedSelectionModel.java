/*
 * List selection model that drops addSelectionInterval calls while the table reports its selection
 * locked; other selection changes pass through.
 */
package com.app.ui.table;

import javax.swing.DefaultListSelectionModel;

public class GuardedSelectionModel extends DefaultListSelectionModel {

	private TreeExpandableTable options;

	public GuardedSelectionModel(TreeExpandableTable options) {
		this.options = options;
	}

	public void addSelectionInterval(int anchor, int lead) {
		if (options.isSelectionLocked())
			return;

		super.addSelectionInterval(anchor, lead);
	}

}
