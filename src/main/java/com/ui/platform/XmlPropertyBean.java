package com.ui.platform;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.jdom.Element;

/**
 * Base implementation of a bean that knows how to read/write its properties to/from a JDom
 * Element and can notify listeners of property changes.
 */
public abstract class XmlPropertyBean implements Serializable {
	/**
	 * Transient because PropertyChangeSupport holds the listeners; readObject rebuilds it after
	 * deserialization.
	 */
	private transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public static void putAttribute(Element parent, String key, String value) {
		parent.setAttribute(key, value);
	}

	public static void putIntAttribute(Element parent, String key, int value) {
		putAttribute(parent, key, String.valueOf(value));
	}

	public static void putFloatAttribute(Element parent, String key, float value) {
		putAttribute(parent, key, String.valueOf(value));
	}

	public static void putBooleanAttribute(Element parent, String key, boolean value) {
		putAttribute(parent, key, String.valueOf(value));
	}

	public static void putLongAttribute(Element parent, String key, long value) {
		putAttribute(parent, key, String.valueOf(value));
	}

	public static void putDoubleAttribute(Element parent, String key, double value) {
		putAttribute(parent, key, String.valueOf(value));
	}

	/**
	 * Stores the option's key, not its name, so getEnumAttribute can match it back against
	 * getOptions().
	 */
	public static void putEnumAttribute(Element parent, String key, EnumOptions value) {
		putAttribute(parent, key, value.getKey());
	}

	/**
	 * Adds a property listener
	 */
	public void addChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Adds a property listener to a specific property
	 */
	public void addPropertyListener(String propName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propName, listener);
	}

	/**
	 * Removes a property listener from a specific property
	 */
	public void removePropertyListener(String propName, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propName, listener);
	}

	/**
	 * Removes a property listener
	 */
	public void removeChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Removes all listeners, use this method with caution
	 */
	public void removeAllChangeListeners() {
		// Works on a snapshot array, so removing listeners while iterating is fine. Only listeners
		// added without a property name are removed this way.
		PropertyChangeListener[] listeners = changeSupport.getPropertyChangeListeners();
		for (PropertyChangeListener listener : listeners) {
			removeChangeListener(listener);
		}
	}

	/**
	 * Returns the kind of object an implementer represents.
	 */
	public ValidationResult getKind() {
		return ValidationResult.DEFAULT;
	}

	/**
	 * Reads its contents from a Jdom Element
	 */
	public void readFrom(Element element) {
	}

	/**
	 * Writes its contents to a Jdom Element
	 */
	public void writeTo(Element element) {
	}

	/**
	 * Adds a "normalized path" to the parent element:
	 *
	 * <code>
	 *          e.setAttribute(key, filePath.replace('\\', '/'));
	 *      </code>
	 *
	 */
	protected void putPathAttribute(Element parent, String key, String filePath) {
		// In the base class every path is written with forward slashes, since isNormalizedPath()
		// returns false.
		putAttribute(parent, key, normalizePath(filePath));
	}

	/**
	 * Returns the attribute value as String
	 *
	 * @param parent the parent element
	 * @param key the attribute key
	 * @param dflt the default value
	 * @return either the attribute value as String or the default passed if it doesn't exist
	 */
	protected String getStringAttribute(Element parent, String key, String dflt) {
		String strValue = parent.getAttributeValue(key);
		return (strValue == null ? dflt : strValue);
	}

	/**
	 * Returns the attribute value as int.
	 */
	protected int getIntAttribute(Element parent, String key, int dflt) {
		// A missing, empty or unparsable value all yield dflt; no parse error reaches the caller.
		String strValue = parent.getAttributeValue(key);
		if (strValue != null) {
			if (strValue.length() == 0) {
				return dflt;
			}
			try {
				return Integer.parseInt(strValue);
			} catch (NumberFormatException nex) {
			}
		}
		return dflt;
	}

	/**
	 * Returns the attribute value as float.
	 */
	protected float getFloatAttribute(Element parent, String key, float dflt) {
		String strValue = parent.getAttributeValue(key);
		if (strValue != null) {
			if (strValue.length() == 0) {
				return dflt;
			}
			try {
				// Float.parseFloat accepts forms such as "NaN", "Infinity" and surrounding
				// whitespace, so these do not fall back to dflt.
				return Float.parseFloat(strValue);
			} catch (NumberFormatException nex) {
			}
		}
		return dflt;
	}

	/**
	 * Returns the attribute value as long.
	 */
	protected long getLongAttribute(Element parent, String key, long dflt) {
		String strValue = parent.getAttributeValue(key);
		if (strValue != null) {
			if (strValue.length() == 0) {
				return dflt;
			}
			try {
				return Long.parseLong(strValue);
			} catch (NumberFormatException nex) {
			}
		}
		return dflt;
	}

	/**
	 * Returns the attribute value as double
	 */
	protected double getDoubleAttribute(Element parent, String key, double dflt) {
		String strValue = parent.getAttributeValue(key);
		if (strValue != null) {
			if (strValue.length() == 0) {
				return dflt;
			}
			try {
				return Double.parseDouble(strValue);
			} catch (NumberFormatException nex) {
			}
		}
		return dflt;
	}

	/**
	 * Returns the attribute value as boolean
	 */
	protected boolean getBooleanAttribute(Element parent, String key, boolean dflt) {
		String strValue = parent.getAttributeValue(key);
		// Only the exact lowercase "true" or "false" count. "TRUE", " true" or "1" give dflt
		// rather than false.
		if (strValue != null && (strValue.equals("true") || strValue.equals("false"))) {
			return strValue.equals("true");
		}
		return dflt;
	}

	/**
	 * Returns a File path from an attribute. If isNormalizedPath() returns <code>true</code> then
	 * this path is returned as is, otherwise normalized back to the platform's defaults.
	 *
	 * @param parent the parent element
	 * @param key the attribute key
	 * @param dflt the default value
	 * @return an usable file path.
	 */
	protected String getPathAttribute(Element parent, String key, String dflt) {
		String strValue = parent.getAttributeValue(key);
		if (strValue != null) {
			// A value that is only whitespace counts as missing, unlike the numeric getters, which
			// only treat the empty string that way.
			if (strValue.trim().length() == 0) {
				return dflt;
			}
			if (isNormalizedPath(strValue)) {
				return strValue;
			} else {
				// Both separator kinds become the platform separator, for example "a\\b/c" reads
				// as "a/b/c" on Unix and "a\\b\\c" on Windows.
				strValue = strValue.replace('\\', File.separatorChar).replace('/', File.separatorChar);
				return strValue;
			}
		}
		return dflt;
	}

	/**
	 * Returns an enumeration value stored on the element. Returns the default if nothing has been stored.
	 */
	protected <E extends Enum & EnumOptions<E>> E getEnumAttribute(Element parent, String key, E dflt) {
		String strValue = parent.getAttributeValue(key);
		if (strValue != null && strValue.trim().length() != 0) {
			// dflt must not be null; it supplies the option list. An unknown key gives dflt.
			for (E e : dflt.getOptions()) {
				if (e.getKey().equals(strValue)) {
					return e;
				}
			}
		}
		return dflt;
	}

	private String normalizePath(String filePath) {
		if (isNormalizedPath(filePath)) {
			return filePath;
		} else {
			return filePath.replace('\\', '/');
		}
	}

	/**
	 * Returns true if the specified path is in normalized form for this platform. This
	 * method always returns <code>false</code> in the base class.
	 */
	protected boolean isNormalizedPath(String filePath) {
		return false;
	}

	/**
	 * Fires a property change for an object
	 */
	protected void fireObjectChange(String propName, Object oldValue, Object newValue) {
		// This is a reference check only. Equal but distinct objects still fire, and
		// PropertyChangeSupport then drops them only if equals() holds.
		if (oldValue == newValue) {
			return;
		}
		changeSupport.firePropertyChange(propName, oldValue, newValue);
	}

	/**
	 * Fires a property change for a String, two strings are considered equal if
	 * str1 == str2 || str1.equals(str2)
	 */
	protected void fireStringChange(String propName, String oldValue, String newValue) {
		boolean hasOldValue = (oldValue != null);
		boolean hasNewValue = (newValue != null);
		// Only when both values are null or both are non-null; a change to or from null always
		// fires.
		if ((hasOldValue ^ hasNewValue) == false) {
			// Both are null or both are non-null
			if (oldValue == newValue) {
				return;
			}
			if (oldValue.equals(newValue)) {
				return;
			}
		}
		changeSupport.firePropertyChange(propName, oldValue, newValue);
	}

	protected void fireBooleanChange(String propName, boolean oldValue, boolean newValue) {
		if (oldValue != newValue) {
			changeSupport.firePropertyChange(propName, oldValue, newValue);
		}
	}

	protected void fireIntChange(String propName, int oldValue, int newValue) {
		if (oldValue != newValue) {
			changeSupport.firePropertyChange(propName, oldValue, newValue);
		}
	}

	/**
	 * The transient field is null after default deserialization, so it must be recreated before
	 * any listener call.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		changeSupport = new PropertyChangeSupport(this);
	}
}
