/*
 * Fills in node sizes that were left at a marker value once a graph element has been parsed. When
 * the defaultnodesize attribute arrives, the nested node graphics builder gets Math.PI as its
 * default size. In finish, every node figure of the graph is checked for that marker. A marked
 * width or height is replaced either by a fixed 300 or, in labelsize mode, by the label size plus
 * insets, and then the parent finish runs.
 */
package com.welneria.graphml.io;

import com.welneria.graph.view.Figure;
import com.welneria.graph.view.Graph;
import com.welneria.graph.view.Label2;
import com.welneria.obf.graph.base.NodeIterator;

import java.util.HashMap;
import java.util.Map;

public class DefaultSizeHandler extends ElementParser {
	// resolve default node sizes

	protected Graph graph;
	/**
	 * Maps created here and handed out through getNodeData and getEdgeData; this class itself
	 * never puts entries into them.
	 */
	protected Map nodeData;
	protected Map edgeData;
	
	public DefaultSizeHandler(Graph g) {
		super();
		this.graph = g;
		nodeData = new HashMap();
		edgeData = new HashMap();
	}

	public Object getValue() {
		return graph;
	}

	public Map getEdgeData() {
		return edgeData;
	}

	public Map getNodeData() {
		return nodeData;
	}

	public void putAttribute(String name, Object value) {
		// The parent call comes first, so the attribute is stored and getString can read it later
		// in finish.
		super.putAttribute(name, value);
		if ("defaultnodesize".equalsIgnoreCase(name)) {
			if (children.get("node") instanceof ElementParser) {
				ElementParser ep = (ElementParser) children.get("node");
				Object b = ep.children.get("graphics");
				if (b instanceof ShapeNodeBuilder) {
					ShapeNodeBuilder snp = (ShapeNodeBuilder) b;
					// Math.PI is the marker that hasDefaultWidth and hasDefaultHeight compare
					// against.
					snp.defaultSize = new Double(Math.PI);
				}
			}
		}
	}

	public void finish() {
		// check for inset tags
		String p = getString("defaultnodesize");
		int mode = 0;
		// Only the value labelsize, in any letter case, selects mode 1; any other value, or none,
		// keeps the fixed-size default branch.
		if (p != null && p.length() > 0 && "labelsize".equalsIgnoreCase(p))
			mode = 1;
		// Each inset and minimum is read with 5 as the fallback when its attribute is absent.
		double horInset = getDoubleOr("defaultnodeinsetshorizontal", 5);
		double verInset = getDoubleOr("defaultnodeinsetsvertical", 5);
		double minWidth = getDoubleOr("defaultnodeminwidth", 5);
		double minHeight = getDoubleOr("defaultnodeminheight", 5);

		NodeIterator nit = graph.nodeIterator();
		while (nit.valid()) {
			Figure r = graph.nodeRealizerOf(nit.current());
			if (r != null) {
				boolean hasNoWidth = hasDefaultWidth(r);
				boolean hasNoHeight = hasDefaultHeight(r);
				switch (mode) {
				case 1:
					// The flags are negated marker tests: a dimension counts as given once it no
					// longer equals Math.PI.
					applyInsets(r, !hasNoHeight, !hasNoWidth, horInset, verInset,
							minWidth, minHeight);
					break;
				default:
					// simple case, just transpose width and height values
					if (hasNoWidth) {
						setDefaultHeight(r);
					}
					if (hasNoHeight) {
						setDefaultWidth(r);
					}
					break;
				}
			}
			nit.next();
		}

		super.finish();
	}

	/**
	 * @param r
	 * @param widthGiven
	 * @param heightGiven
	 * @param horInset
	 * @param verInset
	 * @param minWidth
	 * @param minHeight
	 */
	void applyInsets(Figure r, boolean widthGiven, boolean heightGiven,
			double horInset, double verInset, double minWidth,
			double minHeight) {
		// Figures without a label are left untouched, since the new size is derived from the
		// label.
		if (r.getLabelCount() < 1)
			return;
		Label2 label = r.getLabel();
		if (!widthGiven) {
			// Example: label width 40 with horInset 5 gives 50; label width 0 with horInset 1
			// gives 2, which is raised to minWidth 5.
			double w = label.getWidth() + 2 * horInset;
			if (w < minWidth)
				w = minWidth;
			r.setWidth(w);
		}
		if (!heightGiven) {
			double h = label.getHeight() + 2 * verInset;
			if (h < minHeight)
				h = minHeight;
			r.setHeight(h);
		}

	}

	boolean hasDefaultWidth(Figure r) {
		return r.getHeight() == Math.PI;
	}

	boolean hasDefaultHeight(Figure r) {
		return r.getWidth() == Math.PI;
	}

	void setDefaultWidth(Figure r) {
		r.setWidth(300.0);
	}

	void setDefaultHeight(Figure r) {
		r.setHeight(300.0);
	}

}
