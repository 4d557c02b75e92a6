/*
 * Holds one class-name filter, a prefix pattern plus an include or exclude mode, and persists both
 * as the type and name attributes of an XML element through the ConfigBase read and write helpers.
 * Setters report the old and new values before storing the new one, while loadFrom and saveTo work
 * on the fields directly.
 */
package com.zendeno.frontend.filters;

import com.zendeno.frontend.settings2.ConfigBase;

import org.jdom.Element;

public class Filter extends ConfigBase implements Comparable<Filter> {

	public static final String FILTER_TAG = "filter";

	private static final String TYPE_ATTRIBUTE = "type";

	private static final String NAME_ATTRIBUTE = "name";

	private FilterMode mode = FilterMode.INCLUSIVE;

	/**
	 * An empty pattern is a prefix of every class name, so in FilterList's startsWith test it
	 * matches all classes.
	 */
	private String pattern = "";

	public FilterMode getMode() {
		return this.mode;
	}

	public void setMode(FilterMode mode) {
		fireEnumChanged("type", this.mode, mode);
		this.mode = mode;
	}

	public String getPattern() {
		return this.pattern;
	}

	public void setPattern(String pattern) {
		fireValueChanged("name", this.pattern, pattern);
		this.pattern = pattern;
	}

	@Override
	public void loadFrom(Element inElement) {
		this.mode = readEnum(inElement, "type", this.mode);

		this.pattern = readAttribute(inElement, "name", this.pattern);
	}

	@Override
	public void saveTo(Element outElement) {
		writeEnum(outElement, "type", this.mode);

		writeAttribute(outElement, "name", this.pattern);
	}

	public String getTagName() {
		return "filter";
	}

	/**
	 * Ordering, equality and hash all use the pattern alone, so two filters that differ only in
	 * mode count as duplicates.
	 */
	public int compareTo(Filter o) {
		return this.pattern.compareTo(o.pattern);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Filter)) {
			return false;
		}
		return this.pattern.equals(((Filter) obj).pattern);
	}

	@Override
	public int hashCode() {
		return this.pattern.hashCode();
	}
}
