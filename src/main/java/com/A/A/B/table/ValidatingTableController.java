/*
 * Checks items in list order and stops at the first whose getKind result is invalid. It selects
 * that row, which also expands it through the table's selection listener, passes the message to a
 * child editor, shows a warning dialog and returns false. Returns true when every item is valid or
 * the list is empty.
 */
package com.A.A.B.table;

import com.ui.AppDialogs;
import com.ui.platform.ValidationResult;
import com.ui.platform.XmlPropertyBean;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Common error handling.
 */
public abstract class ValidatingTableController<E extends XmlPropertyBean> extends AbstractTableController<E> {
	public ValidatingTableController(Component delegate) {
		super(delegate);
	}
	
	public boolean validateAll() {
		// Update the current child
		this.getTable().refreshChild();
		
		for (XmlPropertyBean item : this.getItemList()) {
			ValidationResult result = item.getKind();
			if (! result.isValid()) {
				this.prepareFocus();
				this.getTable().requestFocus();
				// indexOf matches by equals, so the first equal item is selected.
				int index = getItemList().indexOf(item);
				this.getTable().getSelectionModel().setSelectionInterval(index, index);
				this.createChildEditor(item.getClass()).onMessage(result.getMessage());
				AppDialogs.getInstance().showMessage(this, result.getTitle(),
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

	protected void prepareFocus() {
	}
	
	/**
	 * Narrowing the return type makes onMessage available to validateAll.
	 */
	@Override
	protected abstract ChildRowEditor<E> createChildEditor(Class cls);
}
