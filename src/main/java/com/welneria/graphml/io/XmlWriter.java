/*
 * Writes a bracketed, tab-indented key-value text to a Writer. startElement writes a name line and
 * an opening bracket and raises the indent; endElement lowers it and writes the closing bracket,
 * so calls must be paired. Key-value lines separate key and value with a tab. Typed helpers format
 * numbers, booleans and quoted strings, and writeValue picks a helper from the runtime type.
 */
package com.welneria.graphml.io;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

public class XmlWriter {

	/**
	 * Holds tab characters from which writeIndent copies the needed prefix; it only ever grows.
	 */
	private StringBuffer buffer;
	private int indent;
	private String lineSeparator;
	private Writer out;
	
	public XmlWriter(Writer out) {
		super();
		this.buffer = new StringBuffer(100);
		buffer.append("\t\t\t\t");
		this.indent = 0;
		this.out = out;
        lineSeparator = System.getProperty("line.separator");
	}

	
	protected void writeIndent() throws IOException {
		int indent = getIndent();
		// The buffer doubles until it holds at least indent tabs. Example: indent 6 with 4 tabs
		// doubles the buffer to 8, and the first 6 are written; indent 0 writes nothing.
		while (buffer.length() < indent)
			buffer.append(buffer.toString());
		out.write(buffer.toString(), 0, indent);
	}
	
	public void startElement(String s) throws IOException {
		writeIndent();
		out.write(s);
		out.write(lineSeparator);
		writeIndent();
		out.write("[" + lineSeparator);
		indent++;
	}

	protected void writeKeyValue(String k, String v) throws IOException{
		writeIndent();
		out.write(k);
		out.write('\t');
		out.write(v);
		out.write(lineSeparator);
	}
	
	public void writeDouble(String k, double d) throws IOException {
		// Infinite and NaN values are written as 0.
		if (Double.isInfinite(d) || Double.isNaN(d))
			writeKeyValue(k, "0");
		else
			writeKeyValue(k, Double.toString(d));
	}
	
	public void writeInt(String k, int i) throws IOException {
		writeKeyValue(k, Integer.toString(i));
	}
	
	public void writeNumber(String k, Number n) throws IOException {
		if (Double.isInfinite(n.doubleValue()) || Double.isNaN(n.doubleValue()))
			writeKeyValue(k, "0");
		else
			writeKeyValue(k, n.toString());
	}
	
	public void writeBoolean(String k, boolean v) throws IOException {
		writeKeyValue(k, v ? "1" : "0");
	}
	
	public void writeString(String k, String v) throws IOException {
		writeKeyValue(k, quote(v));
	}
	
	public void writeValue(String k, Object v) throws IOException {
		// if there is no formal type, try to identify it
		if (v != null) {
			// Integer keeps its integer text, while other Number types such as Long go through
			// writeDouble, so 5L becomes 5.0; a Collection becomes a nested list, and null is
			// written as the quoted string null.
			if (v instanceof Double)
				writeDouble(k, ((Double) v).doubleValue());
			else if (v instanceof Integer)
				writeInt(k, ((Integer) v).intValue());
			else if (v instanceof Number)
				writeDouble(k, ((Number) v).doubleValue());
			else if (v instanceof Collection)
				writeList(k, "item", (Collection) v);
			else
				writeString(k, v.toString());
		} else {
			writeString(k, "null");
		}
	}
	
	public void writeList(String k, String itemKey, Collection v) throws IOException {
		startElement(k);
		for (Iterator it = v.iterator(); it.hasNext(); ) {
			writeValue(itemKey, it.next());
		}
		endElement();
	}
	
	  /**
     * Escape and quote a string.
     */
    protected String quote(String s) {
        boolean needsEscape = false;
        for (int i = 0; i < s.length(); ++i) {
            char ch = s.charAt(i);
            // The first pass lets strings with only ASCII characters other than ampersand and
            // double quote be wrapped in quotes without copying.
            if (ch > 0x7f || ch == '&' || ch == '"') {
                needsEscape = true;
                break;
            }
        }
        if (!needsEscape)
            return '"' + s + '"';
        StringBuffer sb = new StringBuffer(s.length() + 9);
        sb.append('"');
        for (int i = 0; i < s.length(); ++i) {
            char ch = s.charAt(i);
            // Example: é (0xe9) becomes &#xe9;, and a"b becomes "a&quot;b" in the output.
            if (ch > 0x7f) {
                sb.append("&#x");
                sb.append(Integer.toHexString(ch));
                sb.append(';');
            } else {
                switch (ch) {
                  case '&':
                    sb.append("&amp;");
                    break;
                  case '"':
                    sb.append("&quot;");
                    break;
                  default:
                    sb.append(ch);
                    break;
                }
            }
        }
        sb.append('"');
        return sb.toString();
    }
	
	
	public void endElement() throws IOException {
		// Decrementing before writeIndent aligns the closing bracket with the element name.
		indent--;
		writeIndent();
		out.write("]" + lineSeparator);
	}
	
	/**
	 * @return Returns the indent.
	 */
	public int getIndent() {
		return indent;
	}
}
