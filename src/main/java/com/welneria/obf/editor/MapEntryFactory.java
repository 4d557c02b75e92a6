package com.welneria.obf.editor;

import java.util.Map;

/**
 * A facade for converting the information in a ParameterSet into a GUI.
 */
public interface MapEntryFactory {
	/**
	 * Create a GUI representing a ParameterSet.
	 */
	Graph createEntry(ParameterSet pset);
	/**
	 * Create a GUI representing a ParameterSet, using the given map of item values.
	 * @param itemMap Map 
	 */
	Graph createEntryWithMap(ParameterSet pset, Map itemMap);
	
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
