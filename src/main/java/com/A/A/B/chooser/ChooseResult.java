package com.A.A.B.chooser;

import java.util.List;

/**
 * Result of running of the "chooser" dialog. Depending on the chooser's mode, one or more of the fields may be set.
 */
public class ChooseResult<T extends NamedItem> {
	private String name;
	private T item;
	private List<T> items;

	public ChooseResult(String name, T item, List<T> items) {
		this.name = name;
		this.item = item;
		this.items = items;
	}

	/**
	 * Empty when neither a name nor an item was chosen, as on a confirmed close.
	 */
	public boolean isEmpty() {
		return item == null && name == null;
	}

	public String getName() {
		return name;
	}

	public T getItem() {
		return item;
	}

	public List<T> getItems() {
		return items;
	}
}
