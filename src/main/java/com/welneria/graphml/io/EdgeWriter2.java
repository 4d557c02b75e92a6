/*
 * Writes one edge's drawing attributes to an XmlWriter as key/value pairs, in a fixed order: first
 * the attributes for the model's kind, then width, line style, fill, arrows, the reversed flag and
 * arc parameters, and last a "Line" section of points. Attributes that hold their default value
 * are left out, so a reader must supply those defaults itself. The static helpers turn arc type,
 * arrow and line style codes into the names written, and NodeWriter2 reuses lineStyleName for node
 * outlines.
 */
package com.welneria.graphml.io;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.io.Colors;
import com.welneria.obf.graph.util.Logger2;
import com.welneria.obf.graph.util.Serializers;
import com.welneria.obf.graph.view.ArcEdge;
import com.welneria.graph.view.ArrowStyle;
import com.welneria.graph.view.BendCursor;
import com.welneria.obf.graph.view.BezierEdge;
import com.welneria.obf.graph.view.Connector2;
import com.welneria.graph.view.EdgeModel;
import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.view.Graph;
import com.welneria.obf.graph.view.PolyEdge;
import com.welneria.obf.graph.view.QuadCurveEdge;
import com.welneria.obf.graph.view.SplineEdge;
import com.welneria.graph.view.Style;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EdgeWriter2 implements ElementWriter
{
	/**
	 * Maps each predefined ArrowStyle constant to its written name; arrowName checks this map
	 * before anything else.
	 */
	static Map arrowNames = new HashMap();
	static
	{
		arrowNames.put(ArrowStyle.DELTA, "delta");
		arrowNames.put(ArrowStyle.STANDARD, "standard");
		arrowNames.put(ArrowStyle.DIAMOND, "diamond");
		arrowNames.put(ArrowStyle.SHORT, "short");
		arrowNames.put(ArrowStyle.WHITE_DELTA, "white_delta");
		arrowNames.put(ArrowStyle.WHITE_DIAMOND, "white_diamond");
		arrowNames.put(ArrowStyle.NONE, "none");
	}

	public EdgeWriter2()
	{
		super();
	}

	public void write(Object obj, XmlWriter writer) throws IOException
	{
		// obj must be an EdgeModel, or the cast throws ClassCastException.
		EdgeModel em = (EdgeModel)obj;
		Edge e = em.getEdge();

		Graph g = (Graph)e.getGraph();
		// The two end figures are read only to supply the first and last point of the Line
		// section.
		Figure source = g.nodeRealizerOf(e.getSourceNode());
		Figure target = g.nodeRealizerOf(e.getTargetNode());
		// Only the first matching branch runs, so a model that matches several of these types gets
		// only the earlier branch's attributes.
		if (em instanceof ArcEdge)
		{
			writer.writeString("type", "arc");
		}
		else if (em instanceof SplineEdge)
			writer.writeString("type", "spline");
		else if (em instanceof BezierEdge)
			writer.writeString("type", "bezier");
		else if (em instanceof QuadCurveEdge)
		{
			QuadCurveEdge qce = (QuadCurveEdge)em;
			writer.writeString("type", "quadCurve");
			writer.writeDouble("quadCurveStraightness", qce.getStraightness());
		}
		else if (em instanceof Connector2)
		{
			Connector2 conn = (Connector2)em;
			writer.writeString("customconfiguration", conn.getStyleName());

			// serialize runs before either write, so if it throws, the exception is logged and
			// neither userdataclass nor userdata is written.
			if (conn.getUserData() != null)
			{
				try
				{
					String content = Serializers.getInstance().serialize(conn.getUserData(), conn.getUserData().getClass());
					writer.writeString("userdataclass", conn.getUserData().getClass().getName());
					writer.writeString("userdata", content);
				}
				catch (Exception ee)
				{
					Logger2.log("Could not write userdata " + conn.getUserData() + " " + ee);
				}
			}
		}
		else if (em instanceof PolyEdge)
		{
			// smoothBends is written only when true, so a missing key means false.
			if (((PolyEdge)em).isSmoothBends())
				writer.writeBoolean("smoothBends", true);
		}

		Style s = em.getStyle();
		// A width of 1 is the default and is omitted; any other width is truncated to an int, e.g.
		// 2.7 is written as 2.
		if (s.getLineWidth() != 1.0f)
			writer.writeInt("width", (int)s.getLineWidth());
		// Style 0 (solid) is omitted; lineStyleName maps 1 to "dashed" and 2 to "dotted".
		if (s.getLineStyle() != 0)
			writer.writeString("style", lineStyleName(s.getLineStyle()));

		if (em.getFill() != null)
			writer.writeString("fill", Colors.toHex(em.getFill())); 

		ArrowStyle as = em.getSourceArrow();
		// The NONE arrow is the default and is omitted at both ends.
		if (as != ArrowStyle.NONE)
		{
			String arrow = arrowName(as); 
			writer.writeString("sourceArrow", arrow);
		}

		as = em.getTargetArrow();
		if (as != ArrowStyle.NONE)
		{
			String arrow = arrowName(as);
			writer.writeString("targetArrow", arrow);
		}
		
		if (em.isReversedPathRendering())
			writer.writeBoolean("reversedPathRendering", true);

		// This check is separate from the type chain above, so the arc parameters come after the
		// common attributes.
		if (em instanceof ArcEdge)
		{
			ArcEdge ae = (ArcEdge)em;
			writer.writeString("arcType", arcTypeName(ae.getArcType()));
			writer.writeDouble("arcHeight", ae.getArcHeight());
			writer.writeDouble("arcRatio", ae.getArcRatio());
		}
		
		// The Line section lists the source center, then each bend, then the target center, so an
		// edge with two bends gets four points; an edge with no points gets no Line section.
		if (em.getPointCount() > 0)
		{
			writer.startElement("Line");
			writer.startElement("point");
			// Each coordinate is cast to float and then widened back to double, so it is written
			// with float precision.
			writer.writeDouble("x", (float)source.getCenterX());
			writer.writeDouble("y", (float)source.getCenterY());
			writer.endElement();

			BendCursor bc = em.getBends();

			// The cursor is read before next() is called, and the loop ends when hasNext is false.
			while (bc.hasNext())
			{
				writer.startElement("point");
				
				writer.writeDouble("x", (float)bc.getPoint().getX());
				writer.writeDouble("y", (float)bc.getPoint().getY());
				
				writer.endElement();
				
				bc.next();
			}

			writer.startElement("point");
			writer.writeDouble("x", (float)target.getCenterX());
			writer.writeDouble("y", (float)target.getCenterY());
			writer.endElement();
			
			writer.endElement();
		}
	}

	/**
	 * Arc type 0 is written as "fixedHeight", every other as "fixedRatio".
	 */
	public static String arcTypeName(byte arcType)
	{
		String arcTypeCode = "fixedRatio";
		if (arcType == 0)
			arcTypeCode = "fixedHeight";
		return arcTypeCode;
	}

	/**
	 * Known arrows use their fixed names, user arrows (type 0) their own name.
	 */
	public static String arrowName(ArrowStyle as)
	{
		// "standard" is the fallback when the arrow is neither in the map nor of type 0.
		String arrow = "standard"; 
		Object o = arrowNames.get(as);
		if (o != null)
			arrow = o.toString();
		else if (as.getType() == 0)
			arrow = as.getName();
		return arrow;
	}

	public static String lineStyleName(byte lineStyle)
	{
		// Any code other than 1 or 2 gives "line", the same name as code 0.
		String outlineStyle = "line";
		switch (lineStyle)
		{
			case 0:
				outlineStyle = "line";
				break;
			case 1:
				outlineStyle = "dashed";
				break;
			case 2:
				outlineStyle = "dotted";
				break;
		}
		return outlineStyle;
	}

}
