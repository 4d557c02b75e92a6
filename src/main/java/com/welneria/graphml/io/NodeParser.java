/*
 * Builds one graph node from its element. A "graphics" child, handled by ShapeNodeBuilder,
 * supplies the realizer. Each "LabelGraphics" child, handled by LabelBuilder, adds one set of
 * label properties to a list. finish creates the node from that realizer, or from a copy of the
 * graph's default one, applies the label text and label properties, and records the node in
 * nodeMap under its id or name.
 */
package com.welneria.graphml.io;

import com.welneria.obf.graph.base.Node2;
import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.view.Graph;
import com.welneria.graph.view.Label2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Parses a Node
 */
public class NodeParser extends ElementParser
{
	protected Figure realizer;
	protected Map nodeMap;
	
	protected Graph graph;
	
	private Node2 node;
	protected LabelBuilder labelParser;
	protected ShapeNodeBuilder graphicsParser;
	
	private List labels = new ArrayList();

	private static final Hashtable handleCursors;
	static
	{
		handleCursors = new Hashtable(11);
		handleCursors.put("c", new Byte((byte) 100));
		handleCursors.put("n", new Byte((byte) 108));
		handleCursors.put("nw", new Byte((byte) 104));
		handleCursors.put("ne", new Byte((byte) 105));
		handleCursors.put("w", new Byte((byte) 111));
		handleCursors.put("sw", new Byte((byte) 107));
		handleCursors.put("s", new Byte((byte) 109));
		handleCursors.put("se", new Byte((byte) 106));
	}
	
	public NodeParser(Graph graph, Map nodeMap)
	{
		super();
		this.nodeMap = nodeMap;
		this.graph = graph;
		
		graphicsParser = new ShapeNodeBuilder(graph.getURL());
		labelParser = new LabelBuilder();
		// These two element names are the only ones whose contents this parser handles.
		addChild("LabelGraphics", labelParser);
		addChild("graphics", graphicsParser);
	}
	
	public void reset()
	{
		// The same instance parses every node, so the realizer, node and collected labels are
		// cleared each time.
		super.reset();
		realizer = null;
		node = null;
		labels.clear();
	}

	public void childFinished(ElementParser child)
	{
		if (child == graphicsParser)
		{
			realizer = graphicsParser.getRealizer();
		}
		else if (child == labelParser)
		{
			labels.add(labelParser.getValue());
			// The builder's properties are cleared after being stored, so the next LabelGraphics
			// element starts empty.
			labelParser.clearProperties();
		}
	}
	
	protected void applyLabels()
	{
		if (realizer == null)
			return;
		
		// A missing label attribute gives an empty string, and the realizer's text is then left
		// unchanged.
		String s = getString("label");
		if (s.length() > 0)
		{
			realizer.setText(s);
		}
		
		if (labelParser == null)
			return;
			
		// The i-th collected label configures the i-th label of the realizer, and missing labels
		// are created; a realizer with one label and three LabelGraphics gets two new ones.
		for (int i = 0; i < labels.size(); i++)
		{
			Map lprops = (Map)labels.get(i);
			if (realizer.getLabelCount() < i + 1)
				realizer.addLabel(realizer.createLabel());

			Label2 l = realizer.getLabelAt(i);
			labelParser.setProperties(lprops);
			labelParser.configureLabel(l);

			Object type = lprops.get("type");
			// An index label's text is replaced by the node's id attribute, which is 0 when the
			// attribute is missing.
			if ("index_label".equals(type))
			{
				if (true)
				{
					int id = getInt("id");
					l.setText(Integer.toString(id));
				}
			}
		}
	}
	
	public void finish()
	{
		// Without a graphics element, the node uses a copy of the default realizer.
		if (realizer == null)
			realizer = graph.getDefaultNodeRealizer().copy();

		node = graph.createNodeFromRealizer(realizer);
		applyLabels();

		// The id is the preferred key and the name is the fallback; a node with neither is not
		// entered in nodeMap.
		Object id = attributes.get("id");
		if (id != null)
			nodeMap.put(id, node);
		else
		{
			Object name = attributes.get("name");
			if (name != null)
				nodeMap.put(name, node);
		}
	}

	public Object getValue()
	{
		return node;
	}
}
