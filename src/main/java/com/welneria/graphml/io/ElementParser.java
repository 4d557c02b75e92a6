/*
 * Takes nested element events and splits them by nesting level. The depth field counts the
 * elements open below this parser's own element. Attributes set at depth 0 belong to this element
 * and go into its attribute map. An element opening at depth 0 picks a registered child parser by
 * name; that child is reset and receives every nested event until its element closes. The child
 * then gets finish() and is handed to childFinished. The typed getters read the attribute map and
 * return fallback values when a key is missing.
 */
package com.welneria.graphml.io;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses one element and passes nested elements on to the registered child parsers.
 */
public class ElementParser implements Handler.Consumer
{
	/**
	 * Maps element name to parser; a single parser instance serves every occurrence of its name,
	 * which is why it is reset each time.
	 */
	protected Map children;
	protected ElementParser currentChild;
	protected Map attributes = new HashMap();
	protected int depth;

	public ElementParser()
	{
		super();
		children = new HashMap();
	}
	
	public void addChild(String name, ElementParser cp)
	{
		children.put(name, cp);
	}

	public void startElement(String name)
	{
		// An element name with no registered parser leaves currentChild null, so everything nested
		// inside that element is ignored while depth still counts it.
		if (depth == 0)
		{
			ElementParser cp = (ElementParser)children.get(name);
			if (cp != null)
			{
				currentChild = cp;
				currentChild.reset();
			}
		}
		else if (currentChild != null)
		{
			currentChild.startElement(name);
		}
		
		depth++;
	}

	public void endElement(String e)
	{
		// Depth is decremented first. For example: start a (0→1), start b (1→2, forwarded), end b
		// (2→1, forwarded), end a (1→0, child finished); the child never receives the end of its
		// own element.
		depth--;
		
		if (depth == 0 && currentChild != null)
		{
			currentChild.finish();
			childFinished(currentChild);
			currentChild = null;
		}
		
		if (currentChild != null)
			currentChild.endElement(e);
	}

	public void setString(String key, String value)
	{
		// Only values at depth 0 are stored here; deeper values go only to the active child.
		if (depth == 0)
			putAttribute(key, value);
		
		if (currentChild != null)
			currentChild.setString(key, value);
	}
	
	public void setNumber(String key, Number value)
	{
		if (depth == 0)
			putAttribute(key, value);
	
		if (currentChild != null)
			currentChild.setNumber(key, value);
	}
	
	public void putAttribute(String key, Object value)
	{
		attributes.put(key, value);
	}
	
	public boolean getBoolean(String key)
	{
		// A Number counts as true when it is nonzero, any other value only when its text is
		// exactly "true", and a missing key gives false.
		Object o = attributes.get(key);
		if (o != null)
		{
			if (o instanceof Number)
			{
				Number n = (Number)o;
				if (n.intValue() != 0)
					return true;
			}
			else if ("true".equals(o.toString()))
				return true;
		}
		
		return false;
	}

	public String getString(String key)
	{
		Object o = attributes.get(key);
		if (o != null)
			return o.toString();
		// A missing key gives an empty string, not null.
		return "";
	}

	public double getDouble(String key)
	{
		Object o = attributes.get(key);
		// The stored value must be a Number; a String under this key throws ClassCastException.
		if (o != null)
			return ((Number)o).doubleValue();
		return 0.0;
	}
	
	public double getDoubleOr(String key, double def)
	{
		Object o = attributes.get(key);
		if (o != null)
			return ((Number)o).doubleValue();
		return def;
	}

	public int getInt(String key)
	{
		Object o = attributes.get(key);
		if (o != null)
			return ((Number)o).intValue();
		return 0;
	}

	public int getIntOr(String key, int def)
	{
		Object o = attributes.get(key);
		if (o != null)
			return ((Number)o).intValue();
		return def;
	}

	public void reset()
	{
		// Only the attributes are cleared; subclasses override this to clear their own per-element
		// state and call super.
		attributes.clear();
	}

	public void finish()
	{
	}

	public Object getValue()
	{
		// Returns the live attribute map; subclasses return the object they built instead.
		return attributes;
	}

	public void childFinished(ElementParser parser)
	{
	}
	
	/**
	 * @return Returns the depth.
	 */
	public int getDepth()
	{
		return depth;
	}
	
	/**
	 * @return Returns the attributes.
	 */
	public Map getAttributes()
	{
		return attributes;
	}
}
