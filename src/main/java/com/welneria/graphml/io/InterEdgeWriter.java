/*
 * Writes an EdgeEndpoints as the sourcePath and targetPath strings and, when non-negative, the
 * representative index; InterEdgeParser reads the same three keys.
 */
package com.welneria.graphml.io;

import java.io.IOException;

public class InterEdgeWriter implements ElementWriter
{
	private GraphWriter parent;

	public InterEdgeWriter(GraphWriter parent)
	{
		super();
		this.parent = parent;
	}

	public void write(Object o, XmlWriter writer) throws IOException
	{
		EdgeEndpoints ee = (EdgeEndpoints)o;
		
		writer.writeString("sourcePath", ee.getSource());
		writer.writeString("targetPath", ee.getTarget());
		
		// A negative index is omitted, and the parser then falls back to -1.
		if (ee.getIndex() >= 0)
			writer.writeInt("representative", ee.getIndex());
	}
}
