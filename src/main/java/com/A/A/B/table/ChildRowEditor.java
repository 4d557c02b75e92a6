package com.A.A.B.table;

import com.ui.platform.XmlPropertyBean;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Child editor that tracks property changes of the row it edits.
 */
public class ChildRowEditor<E extends XmlPropertyBean> extends ChildEditor<E>
		implements PropertyChangeListener {
	private boolean modified;

	public ChildRowEditor(AbstractTableController<E> controller) {
		super(controller);
	}

	/**
	 * Shows a validation message; does nothing by default.
	 */
	public void onMessage(String message) {
	}

	/**
	 * Start listening for property changes in our value.
	 */
	@Override
	public void setValue(E value) {
		// The listener is moved from the old value to the new one so that only the current row
		// marks this editor modified.
		XmlPropertyBean oldObject = (XmlPropertyBean) getValue();
		if (oldObject != null) {
			oldObject.removeChangeListener(this);
		}
		super.setValue(value);
		if (value != null) {
			XmlPropertyBean object = (XmlPropertyBean) getValue();
			object.addChangeListener(this);
		}
		// Any new value, including null, starts out unmodified.
		modified = false;
	}

	/**
	 * Notify the controller that items have been updated.
	 */
	@Override
	public void reset() {
		super.reset();
		// The controller is told only when a property of the edited value changed since setValue.
		if (modified) {
			getController().onItemsChanged();
		}
	}

	/**
	 * One of our properties has changed.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Events from other sources are ignored.
		if (e.getSource() == getValue()) {
			modified = true;
		}
	}
}
