/*
 * Selection model for a TreeTable that keeps a selection to rows whose key, taken from
 * TableSupport.of(row).getKey(), equals the anchor row's key. setSelectionInterval selects a fresh
 * range and skips rows with another key. addSelectionInterval extends from the current anchor, and
 * a row with another key clears everything selected so far. Two null keys count as equal, but a
 * null key never equals a non-null one.
 */
package com.A.A.B.tree2;

import com.ui.widgets.LafUtils;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.TreeTable;

import javax.swing.DefaultListSelectionModel;

public class TreeSelectionModel extends DefaultListSelectionModel {
	private TreeTable treeTable;

	// CLEAR drops the selection at rows with another key than the anchor's, SKIP leaves such rows out
	private enum SelectAction {
		CLEAR, SKIP;
	}

	public TreeSelectionModel(TreeTable treeTable) {
		this.treeTable = treeTable;
	}

	public void setSelectionInterval(int index0, int index1) {
		int lo = Math.min(index0, index1);
		int hi = Math.max(index0, index1);
		if(getMinSelectionIndex() == lo && getMaxSelectionIndex() == hi) // if nothing changes, fire no events
			return;

		clearSelection();

		// Uses index0 as the anchor; for example, rows 2 to 5 keyed K, K, L, K from index 2 select
		// rows 2, 3 and 5, with lead 5.
		int selectionLead = selectRange(index0, index1, index0, SelectAction.SKIP);
		// Set afterwards because super.addSelectionInterval moves the anchor to each added row.
		setAnchorSelectionIndex(index0);

		if(selectionLead != -1 && LafUtils.isGtk()) // on GTK the lead moves to the last selected row
			moveLeadSelectionIndex(selectionLead);
	}

	public void addSelectionInterval(int index0, int index1) {
		// Without an anchor (-1), selectRange falls back to a plain range selection.
		selectRange(index0, index1, getAnchorSelectionIndex(), SelectAction.CLEAR);
	}

	private int selectRange(int index0, int index1, int anchorIndex, SelectAction restriction) {
		if(index0 == -1 || index1 == -1)
			return -1;
		int leadIndex = -1;
		if(anchorIndex == -1) {
			super.addSelectionInterval(index0, index1);
			leadIndex = index1;
		} else {
			ExpandableRow anchorRow = (ExpandableRow)treeTable.getRowAt(anchorIndex);
			TableSupport anchorId = TableSupport.of(anchorRow).getKey();
			boolean backwards = index1 < index0;
			// Walks from index0 toward index1 in either direction, so the lead ends on the index1
			// side.
			for(int index = index0; (backwards ? index >= index1 : index <= index1); index += backwards ? -1 : 1) {
				ExpandableRow row = (ExpandableRow)treeTable.getRowAt(index);
				TableSupport foundId = TableSupport.of(row).getKey();
				switch(restriction) {
					case CLEAR:
						// For example, with anchor key K and rows 4 to 6 keyed K, L, L, row 4 is
						// added, row 5 clears everything and is added, then row 6, leaving rows 5
						// and 6.
						if(!isSameKey(foundId, anchorId))
							clearSelection();
						super.addSelectionInterval(index, index);
						leadIndex = index;
						break;
					case SKIP:
						if(isSameKey(foundId, anchorId)) {
							super.addSelectionInterval(index, index);
							leadIndex = index;
						}
						break;
				}
			}
		}
		return leadIndex;
	}

	private boolean isSameKey(TableSupport key1, TableSupport key2) {
		if(key1 == null || key2 == null)
			return key1 == key2;
		else
			return key1.equals(key2);
	}
}
