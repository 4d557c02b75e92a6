/*
 * Persists an ordered list of method references, writing each as a method child element after the
 * list's own ConfigBase attributes and rebuilding the list from those children on load.
 */
package com.zendeno.frontend.methods;

import com.zendeno.frontend.settings2.ConfigBase;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class MethodList extends ConfigBase {

	private List<MethodRef> methods = new ArrayList<MethodRef>();

	public List<MethodRef> getMethods() {
		return this.methods;
	}

	public void setMethods(List<MethodRef> methods) {
		this.methods = methods;
	}

	@Override
	public void saveTo(Element parent) {
		super.saveTo(parent);
		for (MethodRef method : this.methods) {
			Element e = new Element("method");
			method.saveTo(e);
			parent.addContent(e);
		}
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public void loadFrom(Element parent) {
		super.loadFrom(parent);
		// Clearing first means loading replaces the current entries; children with any other tag
		// are ignored.
		this.methods.clear();
		List<Element> methodNodes = parent.getChildren("method");
		for (org.jdom.Element e : methodNodes) {
			MethodRef m = new MethodRef();
			m.loadFrom(e);
			this.methods.add(m);
		}
	}
}
