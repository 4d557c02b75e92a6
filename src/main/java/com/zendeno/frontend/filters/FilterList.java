package com.zendeno.frontend.filters;

import com.zendeno.frontend.settings2.ConfigBase;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Base class for persisted filter lists holding plain filters and groups.
 */
public abstract class FilterList extends ConfigBase {

	private List<Filter> filters = new ArrayList<Filter>();

	protected FilterList() {
	}

	public List<Filter> getFilters() {
		return this.filters;
	}

	public void setFilters(List<Filter> filters) {
		this.filters = filters;
	}

	@Override
	public void saveTo(Element parent) {
		super.saveTo(parent);
		for (Filter filter : this.filters) {
			Element c = new Element(filter.getTagName());
			filter.saveTo(c);
			parent.addContent(c);
		}
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public void loadFrom(Element parent) {
		super.loadFrom(parent);
		// Only "filter" and "group" children are read; a group that loads with no members is
		// dropped.
		this.filters.clear();
		List<Element> children = parent.getChildren();
		for (Element child : children) {
			String tagName = child.getName();
			Filter filter;
			if (tagName.equals("filter")) {
				filter = new Filter();
			} else {
				if (!tagName.equals("group")) {
					continue;
				}
				filter = new FilterGroup();
			}
			filter.loadFrom(child);

			if (filter instanceof FilterGroup) {
				int size = ((FilterGroup) filter).getMembers().size();
				if (size == 0) {
					continue;
				}
			}
			this.filters.add(filter);
		}
	}

	public List<Filter> getFilterList() {
		return getFilters();
	}

	/**
	 * Tells whether the class is left out of profiling. Filters are evaluated in list order, and
	 * group members are flattened into that order. A later match overrides earlier ones. With no
	 * filters at all the result is false.
	 */
	public boolean isExcludedClass(String className) {
		Boolean result = null;
		for (Filter cur : this.filters) {
			if ((cur instanceof FilterGroup)) {
				FilterGroup g = (FilterGroup) cur;
				for (Filter c2 : g.getMembers()) {
					result = resolveMode(c2, result, className);
				}
			} else {
				result = resolveMode(cur, result, className);
			}
		}
		if (result == null) {
			result = Boolean.valueOf(false);
		}
		return result.booleanValue();
	}

	// A matching filter decides the result; otherwise the first filter's mode sets the default.
	private Boolean resolveMode(Filter curr, Boolean prev, String theClass) {
		FilterMode m = curr.getMode();
		if (theClass.startsWith(curr.getPattern())) {
			if (m == FilterMode.INCLUSIVE) {
				return Boolean.valueOf(false);
			}
			return Boolean.valueOf(true);
		}
		if (prev == null) {
			if (m == FilterMode.INCLUSIVE) {
				return Boolean.valueOf(true);
			}
			return Boolean.valueOf(false);
		}
		return prev;
	}
}
