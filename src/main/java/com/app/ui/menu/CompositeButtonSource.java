/*
 * Joins two button sources into one array, the first source's buttons followed by the second's,
 * and caches that array. The cache is reused until either source reports dirty or a setter swaps
 * in a different source. A null source counts as empty; with both null the result is an empty
 * array.
 */
package com.app.ui.menu;

import javax.swing.AbstractButton;

public class CompositeButtonSource implements ButtonSource {

	private ButtonSource first;
	private ButtonSource second;
	/**
	 * Joined result; null forces a rebuild on the next getButtons call.
	 */
	private AbstractButton[] cachedButtons;

	public CompositeButtonSource(ButtonSource first, ButtonSource second) {
		this.first = first;
		this.second = second;
	}

	public ButtonSource getFirst() {
		return first;
	}

	/**
	 * Only a different source drops the cache; setting the same instance again keeps it.
	 */
	public void setFirst(ButtonSource source) {
		if (first != source)
			cachedButtons = null;
		first = source;
	}

	public ButtonSource getSecond() {
		return second;
	}

	public void setSecond(ButtonSource source) {
		if (second != source)
			cachedButtons = null;
		second = source;
	}

	@Override
	public boolean isDirty() {
		return (first != null && first.isDirty()) || (second != null && second.isDirty());
	}

	@Override
	public AbstractButton[] getButtons() {
		// Dirtiness comes only from the children, so while a child reports dirty every call
		// rebuilds.
		if (!isDirty() && cachedButtons != null)
			return cachedButtons;

		if (first == null && second == null) {
			cachedButtons = new AbstractButton[0];
		} else if (first == null) {
			// With one side missing, the other side's array is cached and returned as that source
			// gave it.
			cachedButtons = second.getButtons();
		} else if (second == null) {
			cachedButtons = first.getButtons();
		} else {
			AbstractButton[] firstButtons = first.getButtons();
			AbstractButton[] secondButtons = second.getButtons();
			// Flags the first button of the second group so a renderer puts a spacer between the
			// groups. This changes the second source's own button. When either side is empty no
			// flag is set, so no leading or trailing spacer appears.
			if (firstButtons.length > 0 && secondButtons.length > 0)
				// add a separator to the first of the second array
				secondButtons[0].putClientProperty(SpacerKeys.SPACER_KEY, Boolean.TRUE);
			
			cachedButtons = new AbstractButton[firstButtons.length + secondButtons.length];
			System.arraycopy(firstButtons, 0, cachedButtons, 0, firstButtons.length);
			System.arraycopy(secondButtons, 0, cachedButtons, firstButtons.length, secondButtons.length);
		}

		return cachedButtons;
	}

}
