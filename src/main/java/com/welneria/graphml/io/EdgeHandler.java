/*
 * Turns a parsed edge element into an edge model. Attributes and repeated arrow entries are
 * collected while parsing, and the nested Line element supplies the path through childFinished.
 * finish picks the model class from type or customconfiguration, then applies fill, arrows, line
 * style, bends and arc settings. reset clears this per-edge state so the same handler can be
 * reused for the next edge.
 */
package com.welneria.graphml.io;

import com.welneria.graph.view.ArcModel;
import com.welneria.graph.view.ArrowStyle;
import com.welneria.graph.view.BezierModel;
import com.welneria.graph.view.Connector2;
import com.welneria.graph.view.EdgeModel;
import com.welneria.graph.view.PolyLineModel;
import com.welneria.graph.view.QuadCurveModel;
import com.welneria.graph.view.SplineModel;
import com.welneria.graph.view.Style;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.obf.graph.io.GraphLoader;
import com.welneria.obf.graph.util.Converters;
import com.welneria.obf.graph.util.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores information on an edge and its realizer.
 * 
 */
public class EdgeHandler extends ElementParser {
	// gather edge details

	private NodeList2 arrowPath;
	private EdgeModel edgeStyle;
	private LineHandler lineHandler;
	/**
	 * Every value of an arrow entry, kept in arrival order; repeats are kept, so several arrow
	 * lines can together request both ends.
	 */
	private Collection arrows = new ArrayList();
	static final Map ARROW_TYPES = new HashMap();
	static {
		ARROW_TYPES.put("delta", ArrowStyle.DELTA);
		ARROW_TYPES.put("standard", ArrowStyle.STANDARD);
		ARROW_TYPES.put("diamond", ArrowStyle.DIAMOND);
		ARROW_TYPES.put("short", ArrowStyle.SHORT);
		ARROW_TYPES.put("white_delta", ArrowStyle.WHITE_DELTA);
		ARROW_TYPES.put("white_diamond", ArrowStyle.WHITE_DIAMOND);
		ARROW_TYPES.put("none", ArrowStyle.NONE);
		// An empty arrow name maps to NONE rather than falling through to the STANDARD default of
		// parseArrowType.
		ARROW_TYPES.put("", ArrowStyle.NONE);
	}

	public EdgeHandler() {
		super();
		lineHandler = new LineHandler();
		addChild("Line", lineHandler);
	}

	public void setString(String key, String value) {
		super.setString(key, value);
		if ("arrow".equals(key)) {
			arrows.add(value);
		}
	}

	public void reset() {
		super.reset();
		edgeStyle = null;
		arrowPath = null;
		arrows.clear();
	}

	public void childFinished(ElementParser handler) {
		if (handler == lineHandler) {
			arrowPath = lineHandler.getPath();
		}
	}

	public void finish() {

		if (attributes.containsKey("type")) {

			String t = getString("type");

			// Any unrecognized type value gets a PolyLineModel, as does an edge with neither type
			// nor customconfiguration.
			if (t.equals("arc")) {
				edgeStyle = new ArcModel();
			} else if (t.equals("spline")) {
				edgeStyle = new SplineModel();
			} else if (t.equals("bezier")) {
				edgeStyle = new BezierModel();
			} else if (t.equals("quadCurve")) {
				edgeStyle = new QuadCurveModel();
			} else {
				edgeStyle = new PolyLineModel();
			}
		} else if (attributes.containsKey("customconfiguration")) {
			String configuration = getString("customconfiguration");
			Connector2 c = new Connector2();
			c.setConfiguration(configuration);			
			if (attributes.containsKey("userdata") && attributes.containsKey("userdataclass")) {
			    String userdata = getString("userdata");
	            String userdataclass = getString("userdataclass");			    
			    try {
                    // The userdata text is converted to the class named by userdataclass. A
                    // failure, including a LinkageError thrown while loading that class, is only
                    // logged, and setUserData is then skipped.
                    c.setUserData(Converters.getInstance().convert(userdata, Class.forName(userdataclass)));
                } catch (Exception e) {
                    Logger2.log("Could not parse userdata "+userdata+" ["+userdataclass + "] "+ e);
                } catch (LinkageError e) {
                    Logger2.log("Could not parse userdata "+userdata+" ["+userdataclass + "] "+ e);
                }
			}
			edgeStyle = c;
		} else {

			edgeStyle = new PolyLineModel();
		}
		if (edgeStyle instanceof PolyLineModel) {
			PolyLineModel pl = (PolyLineModel) edgeStyle;
			if (getBoolean("smoothBends")) {
				pl.setSmoothBends(true);
			}
		}
		// Both spellings of the straightness key are accepted; when both are present, the first
		// one wins.
		if (attributes.containsKey("quadCurveStraigtness") && edgeStyle instanceof QuadCurveModel) {
			((QuadCurveModel)edgeStyle).setStraightness(getDouble("quadCurveStraigtness"));
		} else if (attributes.containsKey("quadCurveStraightness") && edgeStyle instanceof QuadCurveModel) {
			((QuadCurveModel)edgeStyle).setStraightness(getDouble("quadCurveStraightness"));    
		}

		if (attributes.containsKey("fill")) {
			edgeStyle.setFillColor(GraphLoader.parseColor(getString("fill")));
		}

		if (attributes.containsKey("sourceArrow")) {
			edgeStyle.setSourceArrow(parseArrowType(getString("sourceArrow")));
		} else if (arrows.contains("first") || arrows.contains("both")) {
			edgeStyle.setSourceArrow(ArrowStyle.STANDARD);
		}

		if (attributes.containsKey("targetArrow")) {
			edgeStyle.setTargetArrow(parseArrowType(getString("targetArrow")));
		} else if (arrows.contains("last") || arrows.contains("both")) {
			edgeStyle.setTargetArrow(ArrowStyle.STANDARD);
		}
		if (getBoolean("reversedPathRendering") || getBoolean("reversePathRendering")) {
			edgeStyle.setReversedPath(true);
		}
		// Width falls back to 1 when absent, and a missing style parses as 0, the same as line.
		edgeStyle.setStyle(Style.createStyle(getIntOr("width", 1), parseLineStyle(getString("style"))));

		if (arrowPath != null && arrowPath.size() > 2) {
			PathCursor it = arrowPath.cursor();
			// The path includes both end points, which are not bends. Example: a path of 5 points
			// gives max 3; the first next skips the head, and the loop adds points 2 to 4 and
			// stops before the tail.
			int max = arrowPath.size() - 2; // skip head and tail
			Point3 p;
			it.next();
			while (max > 0) {
				p = (Point3) it.current();
				it.next();
				edgeStyle.addBend(p.getX(), p.getY());
				 
				max--;
			}
			
		}

		if (edgeStyle instanceof ArcModel) {
			ArcModel arcStyle = (ArcModel) edgeStyle;
			arcStyle.setArcType(parseArcType(getString("arcType")));
			arcStyle.setArcRatio(((float) getDouble("arcRatio")));
			arcStyle.setArcHeight(((float) getDouble("arcHeight")));

		}
	}

	/**
	 * Parses the id of an arc type
	 */
	public static byte parseArcType(String id) {
		// Any value other than fixedHeight, including null, yields 1.
		if ("fixedHeight".equals(id)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Parses the id for a line style
	 */
	public static byte parseLineStyle(String id) {
		if ("line".equals(id)) {
			return 0;
		} else if ("dashed".equals(id)) {
			return 1;
		} else if ("dotted".equals(id)) {
			return 2;
		} else
			// default is used to tolerate null values
			return 0;
	}

	/**
	 * @return Returns the edgeStyle.
	 */
	public EdgeModel getEdgeStyle() {
		return edgeStyle;
	}

	public Object getValue() {
		return edgeStyle;
	}

	/**
	 * @param attributeValue
	 * @return An instance of ArrowStyle, STANDARD if the value names no known arrow type.
	 */
	public static ArrowStyle parseArrowType(String attributeValue) {
		// Lookup order is the local table, then ArrowStyle.forName, then STANDARD. An empty string
		// therefore gives NONE, while a name unknown to both gives STANDARD.
		ArrowStyle b = (ArrowStyle) ARROW_TYPES.get(attributeValue);
		if (b == null)
			b = ArrowStyle.forName(attributeValue);
		if (b == null)
			b = ArrowStyle.STANDARD;
		return b;
	}

}
