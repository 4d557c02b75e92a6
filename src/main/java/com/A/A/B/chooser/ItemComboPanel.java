/*
 * Combo box panel for typed items with an optional leading null entry. setItems rebuilds the model
 * each time and keeps the old selection when an item matches it by label, by name, or by equals;
 * otherwise it selects the first item unless null is allowed.
 */
package com.A.A.B.chooser;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class ItemComboPanel<T> extends JPanel {
	private boolean allowNull;
	private JComboBox comboBox = new JComboBox();

	public ItemComboPanel(ListCellRenderer itemRenderer) {
		if(itemRenderer != null)
			comboBox.setRenderer(itemRenderer);
		setLayout(new BorderLayout());
		add(comboBox, BorderLayout.CENTER);
	}

	public boolean isAllowNull() {
		return allowNull;
	}

	/**
	 * Affects only later setItems and setSelectedItem calls, so it must be set before setItems for
	 * the null entry to be added.
	 */
	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public void setSelectedItem(T item) {
		// When null is not allowed, a null request selects index 0 instead; an empty combo takes
		// the null.
		if(item == null && !allowNull && comboBox.getItemCount() > 0)
			item = getItemAt(0);
		comboBox.setSelectedItem(item);
	}

	@SuppressWarnings("unchecked")
	public T getSelectedItem() {
		return (T)comboBox.getSelectedItem();
	}

	public T getItemAt(int index) {
		return (T)comboBox.getItemAt(index);
	}

	/**
	 * Use to initially fill combo and to update its content when items change (e.g. new items are added, names were changed, etc.).
	 * Tries to preserve current selection if possible. If not, selects first item unless null is allowed.
	 */
	@SuppressWarnings("unchecked")
	public void setItems(List<? extends T> items) {
		Object selectedItem = comboBox.getSelectedItem();
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		if(allowNull)
			model.addElement(null);
		T itemToSelect = null;
		for(Object item : items) {
			model.addElement(item);
			// Matching by label or name keeps the selection across reloads with new objects; a
			// selected item named "A" stays selected when the list is rebuilt with another object
			// named "A".
			if(selectedItem != null && sameItem(item, selectedItem))
				itemToSelect = (T)item;
		}
		// For example, with allowNull set and the old selection gone, itemToSelect stays null and
		// the null entry is selected.
		if(itemToSelect == null && !allowNull && items.size() > 0)
			itemToSelect = items.get(0);
		model.setSelectedItem(itemToSelect);
		comboBox.setModel(model);
	}

	private boolean sameItem(Object item1, Object item2) {
		// item2 is cast to the same type as item1, so both items are expected to share one kind.
		if(item1 instanceof Labeled)
			return ((Labeled)item1).getLabel().equals(((Labeled)item2).getLabel());
		else if(item1 instanceof NamedItem)
			return ((NamedItem)item1).getName().equals(((NamedItem)item2).getName());
		return item1.equals(item2);
	}
}
