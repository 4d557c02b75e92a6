/*
 * Extends a filter with an ordered list of member filters, saved as child elements after the
 * group's own type and name attributes.
 */
package com.zendeno.frontend.filters;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class FilterGroup extends Filter {
	public static final String GROUP_TAG = "group";
	private List<Filter> members = new ArrayList<Filter>();

	@Override
	public String getTagName() {
		return "group";
	}

	public List<Filter> getMembers() {
		return this.members;
	}

	public void setMembers(List<Filter> members) {
		this.members = members;
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public void loadFrom(Element inElement) {
		super.loadFrom(inElement);
		// Clearing first makes a reload replace the members instead of appending to them; only
		// children tagged filter are read, and each becomes a plain Filter.
		this.members.clear();
		List<Element> cs = inElement.getChildren("filter");
		for (Element c : cs) {
			Filter filter = new Filter();
			filter.loadFrom(c);
			this.members.add(filter);
		}
	}

	@Override
	public void saveTo(Element outElement) {
		super.saveTo(outElement);
		for (Filter filter : this.members) {
			Element child = new Element(filter.getTagName());
			filter.saveTo(child);
			outElement.addContent(child);
		}
	}
}
