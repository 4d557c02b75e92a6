/*
 * Edits a table cell through a popup of choices instead of an inline editor.
 * getTableCellEditorComponent records the cell, returns a rendered view of the value and schedules
 * showPopup on the event queue. The popup then reports back through valueSelected or
 * popupCancelled, which end the edit and return focus to the table. While the popup is open,
 * popupShowing makes stopCellEditing refuse, so the table cannot end the edit early.
 */
package com.welneria.obf.editor;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.AbstractCellEditor;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Cell editor that edits the cell through a popup of choices.
 */
class OptionCellEditor extends AbstractCellEditor implements TableCellEditor, OptionPopup.Listener {
	private LayerList model;
	private Object value;
	private JTable table;
	private int row;
	private int column;
	private Resources resources;

	private boolean popupShowing = false;

	private Runnable focusRequest;

	OptionCellEditor(LayerList model, Resources resources) {
		super();
		this.model = model;
		this.resources = resources;

		focusRequest = new Runnable() {
			public void run() {
				showPopup();
			}
		};
	}

	public Object getCellEditorValue() {
		return value;
	}
	public Component getTableCellEditorComponent(
		JTable table,
		Object value,
		boolean isSelected,
		int row,
		int column) {
		this.table = table;
		this.row = row;
		this.column = column;

		Component component;
		TableCellRenderer renderer =
			(TableCellRenderer) model.getOption(CellKeys.RENDERER);

		this.value = value;
		
		// determine component to display when the popup is launched
		if (renderer != null) {
			component =
				renderer.getTableCellRendererComponent(
					table,
					value,
					isSelected,
					false /* hasFocus */
		, row, column);
		} else {
			// no renderer so just use default renderer to get the component
			component = new DefaultTableCellRenderer().getTableCellRendererComponent(table, value, isSelected, false, row, column);
		}
		// Deferred so that the popup opens after the table has installed the returned component.
		SwingUtilities.invokeLater(focusRequest);
		return component;
	}

	/** Pop up either a menu, or if the menu is empty and browsing is allowed,
	 * a file browser.
	 */
    void showPopup() {
		int ct = model.getChoices().getItems().size();
		popupShowing = true;
		OptionPopup popup =
			new OptionPopup(model, table, table.getCellRect(row, column, true), resources);
		popup.setListener(this);
		// With no choices, the file browser opens only when the allowBrowse option is Boolean
		// true. Otherwise nothing is shown and the flag is reset.
		if (ct > 0) {
			JPopupMenu menu = popup.getMenu();
			Rectangle cellRect = table.getCellRect(row, column, true);
			menu.show(table, cellRect.x, cellRect.y);
		} else if (((Boolean) model.getOption("ImageOptionItem.allowBrowse")).booleanValue()) {
			popup.openBrowser(null);
		} else {
			popupShowing = false;
		}
	}
	
	/** Restore the focus back to the table.
	 */
	private void restoreFocus() {
		if (table != null) {
			table.requestFocus();
		}
	}

	public void valueSelected(JPopupMenu menu, Object value) {
		this.value = value;
		// Cleared before stopCellEditing is called, because that call refuses while the flag is
		// set and editing would stay active.
		popupShowing = false;
		if (menu != null) {
			menu.setVisible(false);
		}
		stopCellEditing();
		table.setValueAt(value, row, column);
		restoreFocus();
	}

	public void popupCancelled() {
		popupShowing = false;
		cancelCellEditing();
		restoreFocus();
	}

	public boolean stopCellEditing() {
		if (!popupShowing) {
			return super.stopCellEditing();
		} else {
			return false;
		}
	}
	
	public void cancelCellEditing() {
		popupShowing = false;
		super.cancelCellEditing();
	}
}
