package com.welneria.obf.editor;

import java.util.Map;

/**
 * A facade for converting the information in an OptionItem into a GUI.
 */
public interface EntryFactory {
	/**
	 * Create a GUI representing an OptionItem.
	 */
	ItemEditor createEntry(OptionItem option);
	/**
	 * Create a GUI representing an OptionItem, using the given map of item values.
	 * @param itemMap Map 
	 */
	ItemEditor createEntryWithMap(OptionItem option, Map itemMap);

	/**
	 * Returns the resources.
	 * @return Resources
	 */
	Resources getResources();

	/**
	 * Sets the resources.
	 * @param resources The resources to set
	 */
	void setResources(Resources resources);
}
