package com.A.A.B.chooser;

import java.util.List;

/**
 * Helper to deal with names of items which name can be changed or which names otherwise must be unique.
 */
public class NameUtils {
	/**
	 * Makes sure that this item has a name which doesn't conflict with names of any other items in the specified list. Note that the
	 * item's not necessarily already should be in the list so it's ok to check name uniqueness before adding a new item.
	 */
	public static void ensureUniqueName(NamedItem item, List<? extends NamedItem> items) {
		makeUnique(item.getName(), item, items);
	}

	/**
	 * Gives the item the specified name, adding a numeric suffix if needed so that it doesn't conflict with names of any other items
	 * in the specified list.
	 */
	public static void makeUnique(String name, NamedItem item, List<? extends NamedItem> items) {
		String newName;
		int index = 0;
		do {
			// The first try uses the bare name, later ones add " (1)", " (2)", and so on, e.g.
			// "Map", "Map (1)".
			newName = name + (index++ > 0 ? " (" + index + ")" : "");
		} while(hasNameConflict(newName, item, items));
		item.setName(newName);
	}

	private static boolean hasNameConflict(String name, NamedItem item, List<? extends NamedItem> items) {
		// The item itself is skipped by identity, so it never conflicts with its own current name.
		for(NamedItem item2 : items) {
			if(item2 != item && item2.getName().equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Searches the list for the item with matching label.
	 */
	public static <T extends Labeled> T findByLabel(String label, List<T> items) {
		for(T item : items) {
			if(item.getLabel().equals(label))
				return item;
		}
		return null;
	}

	/**
	 * Searches the list for the item with matching name.
	 */
	public static <T extends NamedItem> T findByName(String name, List<T> items) {
		for(T item : items) {
			if(item.getName().equals(name))
				return item;
		}
		return null;
	}

	/**
	 * Null-safe label of the item.
	 */
	public static String labelOf(Labeled item) {
		return item == null ? "" : item.getLabel();
	}

	/**
	 * Null-safe name of the item.
	 */
	public static String nameOf(NamedItem item) {
		return item == null ? "" : item.getName();
	}

	/**
	 * "a.b" and "C" give "a.b.C"; an empty package gives the class name alone.
	 */
	public static String getQualifiedName(String packageName, String className) {
		return packageName == null || packageName.length() == 0 ? className : packageName + "." + className;
	}

	/**
	 * The package of a qualified class name; "" for a class in no package.
	 */
	public static String getPackageName(String qualifiedName) {
		int pos = qualifiedName.lastIndexOf('.');
		return pos < 0 ? "" : qualifiedName.substring(0, pos);
	}

	public static String getClassName(String qualifiedName) {
		return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
	}
}
