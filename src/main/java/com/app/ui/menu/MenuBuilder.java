/*
 * Collects menu items into groups keyed by priority and flattens them, lowest key first, into one
 * array that fills a popup or a menu. Items and separator markers can go at either end of a group,
 * and each add marks the builder dirty. When the array is built, markers are removed and become a
 * spacer client property on the item that follows. populatePopup and populateMenu read that
 * property back and insert a real separator before the item.
 */
package com.app.ui.menu;

import com.ui.widgets.NoTooltipPopupMenu;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MenuBuilder implements MenuSource {

	// groups are ordered by priority, lower values come first
	public static final Integer PRIORITY_LOWEST = 10;
	public static final Integer PRIORITY_LOW = 100;
	public static final Integer PRIORITY_MEDIUM = 200;
	public static final Integer PRIORITY_HIGH = 300;
	public static final Integer PRIORITY_HIGHEST = 400;
	public static final Integer PRIORITY_DEFAULT = PRIORITY_MEDIUM;
	/**
	 * Same value as PRIORITY_LOW, 100.
	 */
	public static final Integer LOW = PRIORITY_LOW;

	/**
	 * Placeholder compared by identity; getItems strips it, so it never appears in the result.
	 */
	private static final Object SEPARATOR_MARKER = new Object();

	/**
	 * TreeMap iterates its keys in ascending order, so items in group 10 come before items in
	 * group 100, whatever order they were added in.
	 */
	private TreeMap<Integer, LinkedList<Object>> groups = new TreeMap<Integer, LinkedList<Object>>();
	/**
	 * Set by every add and never reset in this class, so after the first add each getItems call
	 * rebuilds the array.
	 */
	private boolean dirty = false;
	private JMenuItem[] cachedItems;

	public JMenuItem createItemLast(Action action, Integer group) {
		JMenuItem button = new JMenuItem(action);
		addItemLast(button, group);
		return button;
	}

	public void addItemLast(JMenuItem item, Integer group) {
		getGroup(group).addLast(item);
	}

	public JMenuItem createItemFirst(Action action, Integer group) {
		JMenuItem button = new JMenuItem(action);
		addItemFirst(button, group);
		return button;
	}

	public void addItemFirst(JMenuItem item, Integer group) {
		getGroup(group).addFirst(item);
	}

	public void addSeparatorLast(Integer group) {
		getGroup(group).addLast(SEPARATOR_MARKER);
	}

	public void addSeparatorFirst(Integer group) {
		getGroup(group).addFirst(SEPARATOR_MARKER);
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public JMenuItem[] getItems() {
		// A builder with no adds still builds once, giving an empty array.
		if (dirty || cachedItems == null) {
			LinkedList<Object> all = new LinkedList<Object>();
			for (LinkedList<Object> list : groups.values())
				all.addAll(list);

			applySeparators(all);

			// Only JMenuItem objects are left once the markers are stripped, so the typed array
			// holds every element.
			cachedItems = all.toArray(new JMenuItem[all.size()]);
		}
		return cachedItems;
	}

	private LinkedList<Object> getGroup(Integer group) {
		// Every add passes through here, so any add marks the builder dirty; an unknown key gets a
		// new empty group.
		dirty = true;
		LinkedList<Object> objects = groups.get(group);
		if (objects == null) {
			objects = new LinkedList<Object>();
			groups.put(group, objects);
		}
		return objects;
	}

	/**
	 * Removes markers in place and flags the element that follows each run of markers.
	 */
	private void applySeparators(LinkedList<Object> all) {
		Iterator<Object> itr = all.iterator();
		while (itr.hasNext()) {
			Object object = itr.next();

			// A run of markers collapses into one flag. Example: [A, S, S, B] becomes [A, B], with
			// B flagged. A marker at the start flags the first item. Markers at the end are
			// dropped and flag nothing.
			while (object == SEPARATOR_MARKER) {

				itr.remove();
				if (itr.hasNext())
					object = itr.next();
				else
					object = null;

				// markers are replaced by a property on the following menu item
				if (object instanceof JMenuItem)
					((JMenuItem) object).putClientProperty(SpacerKeys.SPACER_KEY, Boolean.TRUE);
			}
		}
	}


	/**
	 * Builds a new popup on each call from the current items.
	 */
	public JPopupMenu createPopupMenu() {
		JPopupMenu popup = new NoTooltipPopupMenu();
		populatePopup(popup);
		return popup;
	}

	/**
	 * A separator goes before any item whose spacer property is non-null, whatever its value.
	 */
	public void populatePopup(JPopupMenu popup) {
		for (JMenuItem item : getItems()) {
			Object spacer = item.getClientProperty(SpacerKeys.SPACER_KEY);
			if (spacer != null)
				popup.addSeparator();

			popup.add(item);
		}

	}

	/**
	 * Same as populatePopup but for a JMenu. An item flagged by a composite source also gets its
	 * separator here.
	 */
	public void populateMenu(JMenu menu) {
		for (JMenuItem item : getItems()) {
			Object spacer = item.getClientProperty(SpacerKeys.SPACER_KEY);
			if (spacer != null)
				menu.addSeparator();

			menu.add(item);
		}
	}

}
