package com.zendeno.frontend.filters;

import com.zendeno.frontend.settings2.ApplicationContext;
import com.A.A.B.chooser.Labeled;
import com.A.A.B.chooser.NamedItem;

import org.jdom.Element;

/**
 * A named filter list whose id is created on first use and is persisted with the list.
 */
public class FilterSet extends FilterList implements NamedItem, Labeled {

	private static final String ID_ATTRIBUTE = "id";

	private static final String NAME_ATTRIBUTE = "name";

	private String id = null;
	private String name = "";

	public String getLabel() {
		if (this.id == null) {
			// Lazily creating the id means saveTo always writes an id, even for a set that was
			// never loaded.
			this.id = ApplicationContext.getInstance().createId();
		}
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void saveTo(Element parent) {
		super.saveTo(parent);
		this.writeAttribute(parent, "id", getLabel());
		this.writeAttribute(parent, "name", this.name);
	}

	@Override
	public void loadFrom(Element parent) {
		super.loadFrom(parent);
		// A loaded id replaces one that was created earlier.
		this.id = this.readAttribute(parent, "id", this.id);
		this.name = this.readAttribute(parent, "name", this.name);
	}

	/**
	 * Replaces the filters with those of a comma separated list in the form of the agent's filter
	 * argument: a pattern with a leading minus is exclusive, any other inclusive. For example
	 * "com.foo,-com.foo.internal" includes com.foo but not com.foo.internal.
	 */
	public void parse(String filterList) {
		getFilters().clear();
		for (String entry : filterList.split(",")) {
			String pattern = entry.trim();
			if (pattern.length() == 0) {
				continue;
			}
			Filter filter = new Filter();
			if (pattern.startsWith("-")) {
				filter.setMode(FilterMode.EXCLUSIVE);
				pattern = pattern.substring(1).trim();
			}
			filter.setPattern(pattern);
			getFilters().add(filter);
		}
	}

	@Override
	public String toString() {
		return this.name;
	}

	public void copyFiltersInto(Filters result) {
		// A round trip through XML gives the target its own Filter objects, so later edits to
		// either list do not affect the other.
		String xml = toXmlString();

		FilterSet f = new FilterSet();
		f.fromXmlString(xml);

		result.setFilters(f.getFilters());
	}
}
