/*
 * Chart settings for the class tracker, stored in a classTracker element: an object scope, a
 * liveness type and a list of class or package selections. Each selection is a nested Selection
 * object that saves itself as a classSelection or packageSelection element holding a name.
 * loadExtra rebuilds the list from those elements. saveExtra writes them inside a selections
 * element after the parent's extra keys.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.settings2.ConfigBase;
import com.zendeno.frontend.choices.ObjectScope;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class ClassTrackerSettings extends ChartViewSettings
{
	private final static String CLASS_TRACKER_TAG = "classTracker";
	private static final String SELECTIONS_TAG = "selections";
	private static final String CLASS_SELECTION_TAG = "classSelection";
	private static final String PACKAGE_SELECTION_TAG = "packageSelection";
	private static final String NAME_TAG = "name";
	private static final String OBJECT_SCOPE_TAG = "objectScopeSelection";
	private static final String LIVENESS_TYPE_TAG = "livenessTypeSelection";

	/**
	 * getSelections returns this list and setSelections stores the caller's list directly, so
	 * callers share it. loadExtra clears it in place, which also empties any list passed earlier
	 * to setSelections.
	 */
	private List<Selection> selections = new ArrayList<Selection>();
	private ObjectScope objectScope = ObjectScope.ALL_OBJECTS;
	/**
	 * Written with its full package name because the imported ObjectScope from the choices package
	 * has the same simple name.
	 */
	private com.zendeno.core.comm.message.ObjectScope livenessType = com.zendeno.core.comm.message.ObjectScope.LIVE;

	public ClassTrackerSettings()
	{
		super(CLASS_TRACKER_TAG);
	}

	/**
	 * One named tracker entry; subclasses supply the XML tag that saveTo writes and the label that
	 * describe puts before the name.
	 */
	public static abstract class Selection extends ConfigBase
	{
		private String name = "";

		protected Selection()
		{
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		protected abstract String xmlTag();

		@Override
		public void loadFrom(Element element)
		{
			// Expects the selection's own element, as loadExtra passes it, whereas saveTo adds a
			// new child to the element it is given.
			name = readString(element, NAME_TAG, name);
		}

		@Override
		public void saveTo(Element element)
		{
			Element newElement = new Element(xmlTag());
			writeString(newElement, NAME_TAG, name);
			element.addContent(newElement);
		}

		@Override
		public boolean equals(Object o)
		{
			// Two selections are equal only if they have the same concrete class and the same
			// name. A class and a package with the same name are therefore unequal, though their
			// hash codes match.
			if (this == o)
			{
				return true;
			}
			if (o == null || getClass() != o.getClass())
			{
				return false;
			}

			Selection other = (Selection) o;
			if (!name.equals(other.name))
			{
				return false;
			}

			return true;
		}

		@Override
		public int hashCode()
		{
			return name.hashCode();
		}

		/**
		 * For example, a ClassSelection named java.util gives "Class java.util".
		 */
		public String describe()
		{
			return typeLabel() + ' ' + name;
		}

		protected abstract String typeLabel();
	}

	public static class ClassSelection extends Selection
	{
		@Override
		protected String xmlTag()
		{
			return CLASS_SELECTION_TAG;
		}

		@Override
		protected String typeLabel()
		{
			return "Class";
		}
	}

	public static class PackageSelection extends Selection
	{
		@Override
		protected String xmlTag()
		{
			return PACKAGE_SELECTION_TAG;
		}

		@Override
		protected String typeLabel()
		{
			return "Package";
		}
	}

	public List<Selection> getSelections()
	{
		return selections;
	}

	public void setSelections(List<Selection> list)
	{
		this.selections = list;
	}

	public ObjectScope getObjectScope()
	{
		return objectScope;
	}

	public void setObjectScope(ObjectScope objectScope)
	{
		this.objectScope = objectScope;
	}

	public com.zendeno.core.comm.message.ObjectScope getLivenessType()
	{
		return livenessType;
	}

	public void setLivenessType(com.zendeno.core.comm.message.ObjectScope livenessType)
	{
		this.livenessType = livenessType;
	}

	@Override
	protected void loadExtra(Element element)
	{
		super.loadExtra(element);

		objectScope = readEnum(element, OBJECT_SCOPE_TAG, objectScope);
		// This ObjectScope is stored as a string: the current label is the fallback, and fromCode
		// turns the string back into a value.
		livenessType = com.zendeno.core.comm.message.ObjectScope.fromCode(readString(element, LIVENESS_TYPE_TAG, livenessType.getLabel()));
		// If fromCode yields null, the type resets to LIVE instead of staying null, so saveExtra
		// can call getLabel on it.
		if (livenessType == null)
		{
			livenessType = com.zendeno.core.comm.message.ObjectScope.LIVE;
		}

		// The list is cleared before the check for a missing selections element, so such a load
		// ends with an empty list rather than the old entries.
		selections.clear();
		Element child = element.getChild(SELECTIONS_TAG);
		if (child == null)
		{
			return;
		}

		// Children are matched by element name, and any other name is skipped, so unknown entries
		// are not kept and are missing from the next save.
		for (Element selectionElement : (List<Element>) child.getChildren())
		{
			Selection selection;
			if (selectionElement.getName().equals(CLASS_SELECTION_TAG))
			{
				selection = new ClassSelection();
			}
			else if (selectionElement.getName().equals(PACKAGE_SELECTION_TAG))
			{
				selection = new PackageSelection();
			}
			else
			{
				continue;
			}

			selection.loadFrom(selectionElement);
			selections.add(selection);
		}
	}

	@Override
	protected void saveExtra(Element element)
	{
		super.saveExtra(element);

		writeEnum(element, OBJECT_SCOPE_TAG, objectScope);

		writeString(element, LIVENESS_TYPE_TAG, livenessType.getLabel());

		// The selections element is written even when the list is empty, and loading it then
		// yields an empty list.
		Element selectionsElement = new Element(SELECTIONS_TAG);
		for (Selection selection : selections)
		{
			selection.saveTo(selectionsElement);
		}

		element.addContent(selectionsElement);
	}
}
