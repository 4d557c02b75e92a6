package com.zendeno.frontend.config;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * Holds the filter sets read from the configuration, mapped from their id to their packages.
 */
public class FilterSetsConfig {
    private static final String FILTER_SETS_ELEMENT = "filterSets";
    private static final String FILTER_SET_ELEMENT = "filterSet";
    private static final String ID_ATTRIBUTE = "id";
    private static final String PACKAGES_ATTRIBUTE = "packages";

    /**
     * LinkedHashMap preserves the document order of filter sets; a duplicate id keeps its first
     * position but takes the last packages value.
     */
    private Map<String, String> filters = new LinkedHashMap<String, String>();
    /**
     * The view reflects later changes to filters, so callers see each reload without fetching the
     * map again.
     */
    private Map<String, String> filtersView = Collections.unmodifiableMap(filters);

    public Map<String, String> getFilters() {
        return filtersView;
    }

    /**
     * Read filter sets from the "filterSets" child element. Entries without an id or packages are skipped.
     */
    public void readFilterSets(Element element) {
        // Clearing first means a missing "filterSets" child yields an empty map rather than stale
        // entries.
        filters.clear();
        Element filterSetsElement = element.getChild(FILTER_SETS_ELEMENT);
        if (filterSetsElement == null) return;
        for (Iterator i = filterSetsElement.getChildren(FILTER_SET_ELEMENT).iterator(); i.hasNext(); ) {
            Element filterElement = (Element)i.next();
            String id = filterElement.getAttributeValue(ID_ATTRIBUTE);
            String packages = filterElement.getAttributeValue(PACKAGES_ATTRIBUTE);
            if ((id == null) || (packages == null)) continue;
            filters.put(id, packages);
        }
    }
}
