/*
 * Reads filter settings from an XML element into a flat list of class-name prefixes. read first
 * checks the filterMode attribute: the value 2 takes the comma list in inclusiveFilters, and any
 * other value takes the patterns of the filters chosen under filterSelections from the
 * application's view settings. Patterns only accumulate, so repeated read calls append to the
 * list. Calling disable before read turns read into a no-op and makes isActive false.
 */
package com.zendeno.frontend.filters;

import com.zendeno.frontend.settings2.ApplicationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class FilterSettingsParser {
	private static final String FILTER_SELECTIONS_TAG = "filterSelections";
	private static final String FILTER_SELECTION_TAG = "filterSelection";

	private static final String ALL_FILTERS_ATTRIBUTE = "allFilters";
	private static final String ID_REF_ATTRIBUTE = "idRef";
	private static final String FILTER_MODE_ATTRIBUTE = "filterMode";
	private static final String INCLUSIVE_FILTERS_ATTRIBUTE = "inclusiveFilters";

	private boolean filterModeSet = false;

	private boolean inclusive;

	private List<String> patterns = new ArrayList<String>();

	private boolean disabled;

	public void disable() {
		this.disabled = true;
	}

	public boolean isActive() {
		// Active only once read has seen a filterMode attribute and disable has not been called.
		return (!this.filterModeSet) || (this.disabled) ? false : true;
	}

	public boolean isInclusive() {
		return this.inclusive;
	}

	public List<String> getPatterns() {
		return this.patterns;
	}

	public void read(Element parent) {
		if (this.disabled) {
			return;
		}
		String f = parent.getAttributeValue("filterMode");
		if (f == null) {
			return;
		}
		this.filterModeSet = true;
		this.inclusive = "2".equals(f);
		if (this.inclusive) {
			readInclusive(parent);
		} else {
			readSelections(parent);
		}
	}

	private void readInclusive(Element parent) {
		String incl = parent.getAttributeValue("inclusiveFilters");
		if (incl == null) {
			return;
		}
		addPatterns(incl);
	}

	private void readSelections(Element parent) {
		Element sel = parent.getChild("filterSelections");
		if (sel == null) {
			return;
		}
		// With allFilters set to true every known filter is taken and the collected idRef list is
		// ignored.
		boolean all = "true".equals(sel.getAttributeValue("allFilters"));
		List<String> idRefs = new ArrayList<String>();
		@SuppressWarnings({ "unchecked" })
		List<Element> children = sel.getChildren("filterSelection");
		for (Element child : children) {
			String idRef = child.getAttributeValue("idRef");
			if (idRef == null) {
				continue;
			}
			idRefs.add(idRef);
		}
		Map<String, String> allPatterns = ApplicationContext.getInstance().getSettings().getViewSettings()
				.getFilters();

		// Patterns are added in the map's iteration order, not in the order the selections appear.
		for (Map.Entry<String, String> e : allPatterns.entrySet()) {
			String id = e.getKey();
			String pattern = e.getValue();
			if ((!all) && (!idRefs.contains(id))) {
				continue;
			}
			addPatterns(pattern);
		}
	}

	// Package patterns get a trailing dot so that only whole package names match.
	private void addPatterns(String patternsStr) {
		// For example "com.foo, Bar ,org.x." yields com.foo., Bar and org.x.; an empty entry such
		// as the middle of "a,,b" is added as an empty string.
		String[] splitted = patternsStr.split(",");
		for (String p : splitted) {
			String trimmed = p.trim();
			if ((trimmed.contains(".")) && (!trimmed.endsWith("."))) {
				trimmed = trimmed + ".";
			}
			this.patterns.add(trimmed);
		}
	}
}
