/*
 * List panel inside a ChooserDialog that adds a "Save as" name field, visible only in SAVE mode. A
 * change of selection copies a single selected item's name into the field, and like each keystroke
 * in the field it makes the dialog recheck its OK button; focusing the field clears the selection.
 * Renaming goes through onEdit, and item changes reach the dialog through onItemsChanged, which
 * marks it modified. The owner must be a ChooserDialog, since getDialog casts to it.
 */
package com.A.A.B.chooser;

import com.ui.widgets.AbstractListPanel;
import com.ui.widgets.Icons;
import com.ui.widgets.MessageDialogs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

public class ChooserList<T extends NamedItem> extends AbstractListPanel<T> {
	private JLabel saveLabel;
	private JTextField nameField;

	public ChooserList(ChooserDialog owner) {
		super(owner);
	}

	@Override
	protected ListCellRenderer createCellRenderer() {
		return new ChooserRenderer(getDialog());
	}

	@Override
	protected String getEditLabel() {
		return "Rename";
	}

	@Override
	protected void createWidgets() {
		super.createWidgets();
		// Created here because layoutComponents adds it and addListeners attaches to it.
		nameField = new JTextField();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);

		// Pre-fill name field if single item is selected
		int[] indexes = getSelectedIndices();
		// Only a single selection fills the field; with several selected or none, the typed text
		// stays.
		if(indexes.length == 1) {
			T savePoint = getItemList().get(indexes[0]);
			nameField.setText(savePoint.getName());
		}

		getDialog().updateOkButton();
	}

	@Override
	protected void addListeners() {
		super.addListeners();

		// Name field
		nameField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				scheduleUpdate();
			}

			@Override
			public void keyTyped(KeyEvent e) {
				scheduleUpdate();
			}
		});
		nameField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Clears the list selection while the name is being typed
				setSelectedItem(null);
			}
		});
	}

	/**
	 * Key listeners run before the field's document is updated, so the check is deferred with
	 * invokeLater so that it sees the new text.
	 */
	private void scheduleUpdate() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getDialog().updateOkButton();
			}
		});
	}

	@Override
	protected void layoutComponents() {
		super.layoutComponents();

		saveLabel = new JLabel("Save as: ");
		// hidemode 2 gives the hidden label and field zero size and gaps, so they take no room
		// outside SAVE mode.
		add(saveLabel, "newline, split 2, gaptop 3, hidemode 2");
		add(nameField, "gaptop 3, hidemode 2, grow");
	}

	@Override
	protected boolean hasAddButton() {
		return false;
	}

	@Override
	protected boolean hasEditButton() {
		return true;
	}

	@Override
	protected String getItemName(boolean plural) {
		return getDialog().itemName(plural);
	}

	@Override
	protected void handleDoubleClick() {
		getDialog().confirm();
	}

	@Override
	protected void onEdit() {
		T item = getSelectedItem();
		if(item == null)
			return;

		String name = (String)MessageDialogs.showInputDialog(
				getDialog(),
				"Please enter a name for the selected " + getItemName(false) + ":" + "                                           ",
				"Rename " + getItemName(false), -1,
				Icons.EDIT_LARGE_ICON, null, item.getName());
		// A null name means the input was cancelled; otherwise the item is renamed in place and
		// its row repainted. onItemsChanged runs in both cases.
		if(name != null) {
			item.setName(name);
			refreshItemAt(getItemList().indexOf(item));
		}
		onItemsChanged();
	}

	//------------------------------------------------------------------------
	// Public
	//------------------------------------------------------------------------
	@Override
	public void onItemsChanged() {
		getDialog().markModified();
	}

	protected ChooserDialog getDialog() {
		return (ChooserDialog)getOwnerComponent();
	}

	public void updateVisibility() {
		boolean showFields = getDialog().getMode() == ChooseMode.SAVE;
		nameField.setVisible(showFields);
		saveLabel.setVisible(showFields);
	}

	public void requestInitialFocus() {
		// SHOW has no case, so no initial focus is requested in that mode.
		switch(getDialog().getMode()) {
			case OPEN:
				getListComponent().requestFocus();
				break;
			case SAVE:
				nameField.requestFocus();
				break;
		}
	}

	public T getSelectedItem() {
		// Null both for no selection and for several selected items.
		int[] indexes = getSelectedIndices();
		if(indexes.length != 1)
			return null;
		else
			return getItemList().get(indexes[0]);
	}

	public String getNameText() {
		return nameField.getText().trim();
	}

	/**
	 * Compares the trimmed name exactly, case included, against every item, the selected one
	 * included.
	 */
	public boolean isNameTaken() {
		String name = getNameText();
		for(T item : getItemList()) {
			if(name.equals(item.getName()))
				return true;
		}
		return false;
	}

	public T findByName(String name) {
		for(T item : getItemList()) {
			if(item.getName().equals(name))
				return item;
		}
		return null;
	}
}
