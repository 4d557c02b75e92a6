package com.A.A.B.quicksearch;

import java.util.Vector;

import javax.swing.KeyStroke;
import javax.swing.ListModel;

/**
 * Subclass of BaseList whose keystroke bindings can be suppressed.
 */
public class FilterableList extends com.lanretra.BaseList implements SearchAware {
	private boolean suppressed = false;
	
	public FilterableList() {
		super();
	}
	public FilterableList(ListModel model) {
		super(model);
	}
	public FilterableList(Object[] items) {
		super(items);
	}
	public FilterableList(Vector items) {
		super(items);
	}

	/** Reports no condition for any keystroke while suppressed. */
	@Override
	public int getConditionForKeyStroke(KeyStroke stroke) {
		// Returning UNDEFINED_CONDITION makes every binding look absent, so keys go to the quick
		// search rather than list actions.
		return suppressed ? UNDEFINED_CONDITION :  super.getConditionForKeyStroke(stroke);
	}

	/** Set whether the keystroke bindings are suppressed. */
	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}
}
