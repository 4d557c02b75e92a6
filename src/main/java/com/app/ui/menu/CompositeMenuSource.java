/*
 * Joins two menu sources into one item array, the first source's items followed by the second's,
 * and caches that array. The cache is reused until either source reports dirty or a setter swaps
 * in a different source. A null source counts as empty; with both null the result is an empty
 * array.
 */
package com.app.ui.menu;

import javax.swing.JMenuItem;

public class CompositeMenuSource implements MenuSource {

	private MenuSource first;
	private MenuSource second;
	/**
	 * Joined result; null forces a rebuild on the next getItems call.
	 */
	private JMenuItem[] cachedItems;

	public CompositeMenuSource(MenuSource first, MenuSource second) {
		this.first = first;
		this.second = second;
	}

	public MenuSource getFirst() {
		return first;
	}

	/**
	 * Only a different source drops the cache; setting the same instance again keeps it.
	 */
	public void setFirst(MenuSource source) {
		if (first != source)
			cachedItems = null;
		first = source;
	}

	public MenuSource getSecond() {
		return second;
	}

	public void setSecond(MenuSource source) {
		if (second != source)
			cachedItems = null;
		second = source;
	}

	@Override
	public boolean isDirty() {
		return (first != null && first.isDirty()) || (second != null && second.isDirty());
	}

	@Override
	public JMenuItem[] getItems() {
		// Dirtiness comes only from the children, so while a child reports dirty every call
		// rebuilds.
		if (!isDirty() && cachedItems != null)
			return cachedItems;

		if (first == null && second == null) {
			cachedItems = new JMenuItem[0];
		} else if (first == null) {
			cachedItems = second.getItems();
		} else if (second == null) {
			cachedItems = first.getItems();
		} else {
			JMenuItem[] firstButtons = first.getItems();
			JMenuItem[] secondButtons = second.getItems();
			// Flags the first item of the second group so a separator is drawn between the groups.
			// This changes the second source's own item. When either side is empty nothing is
			// flagged.
			if (firstButtons.length > 0 && secondButtons.length > 0)
				// add a separator to the first of the second array
				secondButtons[0].putClientProperty(SpacerKeys.SPACER_KEY, Boolean.TRUE);
			
			cachedItems = new JMenuItem[firstButtons.length + secondButtons.length];
			System.arraycopy(firstButtons, 0, cachedItems, 0, firstButtons.length);
			System.arraycopy(secondButtons, 0, cachedItems, firstButtons.length, secondButtons.length);
		}

		return cachedItems;
	}

}
