/*
 * Keeps lists of view filter names keyed by an integer type, and saves them as one viewFilters
 * child that holds a flat entry per name together with its type. setFilters changes one type's
 * list in place and reports whether it changed. readXml rebuilds the map from the saved entries,
 * and copyTo deep-copies it into another section.
 */
package com.zendeno.frontend.settings2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

public class ConfigSection extends ConfigBase {
    private static final String VIEW_FILTERS_TAG = "viewFilters";
    private static final String ENTRY_TAG = "entry";
    private static final String NAME_ATTR = "name";
    private static final String TYPE_ATTR = "type";

    /**
     * TreeMap keeps the types in ascending order, so writeXml emits entries grouped by type from
     * lowest to highest.
     */
    private Map<Integer, List<String>> viewFilters = new TreeMap<Integer, List<String>>();

    // -------------------------------------------------------------------
    // ConfigSection methods
    // -------------------------------------------------------------------

    public boolean setFilters(Integer type, List<String> currentFilters) {
        // A type seen for the first time first gets an empty list, so an empty currentFilters
        // returns false but still leaves an entry. The comparison is ordered: stored [a, b]
        // against [b, a] counts as a change and returns true. Names are copied into the stored
        // list, so later edits to currentFilters do not reach the map, and a null currentFilters
        // throws from addAll.
        List<String> oldFilters = viewFilters.get(type);
        if (oldFilters == null) {
            oldFilters = new ArrayList<String>();
            viewFilters.put(type, oldFilters);
        }

        if (oldFilters.equals(currentFilters)) {
            return false;
        } else {
            oldFilters.clear();
            oldFilters.addAll(currentFilters);

            return true;
        }
    }

    /**
     * Returns the live map, so edits through it bypass the change check in setFilters.
     */
    public Map<Integer, List<String>> getViewFilters() {
        return viewFilters;
    }

    // -------------------------------------------------------------------
    // XmlPropertyBean methods
    // -------------------------------------------------------------------

    @Override
    public void writeXml(Element parent) {
        Element elem2 = new Element(VIEW_FILTERS_TAG);
        // A type whose list is empty writes no entry, so it is gone after a reload.
        for (Map.Entry<Integer, List<String>> entry : viewFilters.entrySet()) {
            int type = entry.getKey();
            List<String> currentFilters = entry.getValue();

            for (String name : currentFilters) {
                Element entryElement = new Element(ENTRY_TAG);
                putIntAttribute(entryElement, TYPE_ATTR, type);
                putAttribute(entryElement, NAME_ATTR, name);
                elem2.addContent(entryElement);
            }
        }

        parent.addContent(elem2);
    }

    @Override
    public void readXml(Element parent) {
        // Cleared first, so a missing viewFilters child leaves an empty map.
        viewFilters.clear();

        Element config = parent.getChild(VIEW_FILTERS_TAG);
        if (config == null) {
            return;
        } else {
            List<Element> entries = config.getChildren(ENTRY_TAG);

            for (Element element : entries) {
                // An entry without a type attribute goes under type 0, and one without a name is
                // skipped.
                int type = getIntAttribute(element, TYPE_ATTR, 0);
                String name = element.getAttributeValue(NAME_ATTR);

                if (name != null) {
                    List<String> filters = viewFilters.get(type);
                    if (filters == null) {
                        filters = new ArrayList<String>();
                        viewFilters.put(type, filters);
                    }

                    filters.add(name);
                }
            }
        }
    }

    public void copyTo(ConfigSection other) {
        // The lists of the other section are replaced by fresh copies, so later edits on either
        // side do not affect the other; types present only in the other section are dropped.
        other.viewFilters.clear();

        for (Map.Entry<Integer, List<String>> entry : viewFilters.entrySet()) {
            List<String> currentViewFilters = entry.getValue();
            ArrayList<String> list = new ArrayList<String>(currentViewFilters);

            other.viewFilters.put(entry.getKey(), list);
        }
    }
}
