package com.welneria.graphml.io;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Writes sections and attributes as XML to a stream.
 */
public class XmlWriter2 extends XmlWriter
{
	private Writer writer;
	private int depth = 0;
	private String lineSeparator2;
	private List sectionStack = new ArrayList(20);

	/**
	* Creates a new writer to the given stream.
	*
	* @param writer the stream to write to
	*/
	public XmlWriter2(Writer writer)
	{
		super(writer);

		this.writer = writer;
		// Lines end with the platform separator, so output differs between systems.
		lineSeparator2 = System.getProperty("line.separator");
	}

	/**
	 * Start an element scope.
	 *
	 * @param type the type of the element
	 */
	public void startElement(String type) throws IOException
	{
		// The XML header is written only before the first top-level section.
		if (depth == 0)
			writeHeader();

		writeIndent();
		writer.write("<section name=\"");
		writer.write(type);
		sectionStack.add(type);
		writer.write("\">");
		writer.write(lineSeparator2);
		depth++;
	}

	private void writeHeader() throws IOException
	{
		try
		{
			// The declared encoding is the JVM default file encoding, which must match the
			// Writer's real encoding for readers to decode the file correctly.
			writer.write("<?xml version=\"1.0\" encoding=\"" + System.getProperty("file.encoding") + "\"?>");
			writer.write(lineSeparator2);
		}
		catch (SecurityException e)
		{
			// the header is left out when the system property may not be read
		}
	}

	protected void writeKeyValue(String key, String value) throws IOException
	{
		writeIndent();
		writer.write("<attribute key=\"");
		writer.write(key);
		writer.write("\" type=\"String\">");
		// The value is written as given; callers pass it through quote first, as writeString does.
		writer.write(value);
		writer.write("</attribute>");
		writer.write(lineSeparator2);
	}
	
	/**
	 * Write a double property.
	 */
	public void writeDouble(String key, double d) throws IOException
	{
		writeIndent();
		writer.write("<attribute key=\"");
		writer.write(key);
		writer.write("\" type=\"double\">");
		writer.write(Double.toString(d));
		writer.write("</attribute>");
		writer.write(lineSeparator2);
	}
	
	/**
	 * Write an integer property.
	 */
	public void writeInt(String key, int i) throws IOException
	{
		writeIndent();
		writer.write("<attribute key=\"");
		writer.write(key);
		writer.write("\" type=\"int\">");
		writer.write(Integer.toString(i));
		writer.write("</attribute>");
		writer.write(lineSeparator2);
	}
	
	public void writeNumber(String key, Number d) throws IOException
	{
		// Long values are narrowed to int, so values outside the int range are not kept.
		if (d instanceof Integer || d instanceof Long)
			writeInt(key, d.intValue());
		else
			writeDouble(key, d.doubleValue());
	}
	
	/**
	 * Write a boolean property.
	 */
	public void writeBoolean(String key, boolean b) throws IOException
	{
		writeIndent();
		writer.write("<attribute key=\"");
		writer.write(key);
		writer.write("\" type=\"boolean\">");
		writer.write(Boolean.toString(b));
		writer.write("</attribute>");
		writer.write(lineSeparator2);
	}
	
	public void writeString(String key, String value) throws IOException
	{
		writeKeyValue(key, quote(value));
	}

	public void writeValue(String key, Object obj) throws IOException
	{
		if (obj != null)
		{
			if (obj instanceof Double)
				writeDouble(key, ((Double)obj).doubleValue());
			else if (obj instanceof Integer)
				writeInt(key, ((Integer)obj).intValue());
			else if (obj instanceof Number)
				writeDouble(key, ((Number)obj).doubleValue());
			else if (obj instanceof Collection)
				writeList(key, "item", (Collection)obj);
			else
				writeString(key, obj.toString());
		}
		else
		{
			// A null value gives an empty attribute with no type.
			writeIndent();
			writer.write("<attribute key=\"");
			writer.write(key);
			writer.write("\"/>");
			writer.write(lineSeparator2);
		}
	}
	
	//-------------------------------------------------------------------------
	// quoting methods

	protected String quote(String s)
	{
		// The first pass avoids building a new string when nothing needs escaping.
		boolean hack = false;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c > 127 || c == '\n' || c == '&' || c == '<')
			{
				hack = true;
				break;
			}
		}
		if (!hack)
			return (s);

		StringBuffer sb = new StringBuffer(s.length()+5);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Every char above 127 becomes a hex reference, e.g. 'é' (0xe9) becomes "&#xe9;";
			// a surrogate pair is escaped as one code point.
			if (c > 127)
			{
				int cp = s.codePointAt(i);
				i += Character.charCount(cp) - 1;
				sb.append("&#x");
				sb.append(Integer.toHexString(cp));
				sb.append(';');
			}
			else
			{
				switch (c)
				{
					case '&':
						sb.append("&amp;");
						break;
					case '<':
						sb.append("&lt;");
						break;
					// Newlines trigger the escaping pass but are copied unchanged.
					default:
						sb.append(c);
						break;
				}
			}
		}
		return (sb.toString());
	}

	public void endElement() throws IOException
	{
		// Depth is lowered before the indent, so the closing tag lines up with its opening tag.
		depth--;

		writeIndent();
		writer.write("</section>");
		sectionStack.remove(sectionStack.size() - 1);
		writer.write(lineSeparator2);
	}

	/**
	 * @return the number of open sections
	 */
	public int getIndent()
	{
		return depth;
	}

}
