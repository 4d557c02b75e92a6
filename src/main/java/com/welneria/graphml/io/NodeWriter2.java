/*
 * Writes a node's Figure as key/value pairs. It writes the center and size first, then attributes
 * for shape, image or generic realizers, then the fill and outline colors and the outline style.
 * Last it unwraps a BaseGraphNode and writes padding insets and the considerLabels flag from the
 * inner figure. Defaults are handled in two ways: a width of 1 and style 0 are omitted, while a
 * missing background or border is written as an explicit false flag.
 */
package com.welneria.graphml.io;

import com.welneria.obf.graph.io.Colors;
import com.welneria.obf.graph.util.Logger2;
import com.welneria.obf.graph.util.Serializers;
import com.welneria.graph.view.BaseGraphNode;
import com.welneria.graph.view.Figure;
import com.welneria.graph.view.GenericNodeRealizer;
import com.welneria.obf.graph.view.ImageNode;
import com.welneria.obf.graph.view.ShapeNode;
import com.welneria.graph.view.Style;
import com.welneria.obf.tree.GroupNode;
import com.welneria.obf.tree.Padding;
import com.welneria.obf.tree.ResizableNode;

import java.awt.Insets;
import java.io.IOException;

public class NodeWriter2 implements ElementWriter
{

	public NodeWriter2()
	{
		super();
	}

	public void write(Object o, XmlWriter writer) throws IOException
	{
		// o must be a Figure, or the cast throws ClassCastException.
		Figure r = (Figure)o;

		// The center is written, not the corner, and every value is cast to float.
		writer.writeDouble("x", (float)r.getCenterX());
		writer.writeDouble("y", (float)r.getCenterY());
		
		writer.writeDouble("w", (float)r.getWidth());
		writer.writeDouble("h", (float)r.getHeight());

		String shapeName = "rectangle";
		// Only the ShapeNode branch writes a type attribute, using the shapeName mapping.
		if (r instanceof ShapeNode)
		{
			ShapeNode sn = (ShapeNode)r;
			writer.writeString("type", shapeName(sn.getShape()));
			// The drop shadow is written only when it has a color and at least one nonzero offset.
			if (sn.getDropShadowColor() != null &&
				(sn.getDropShadowOffsetX() != 0 || sn.getDropShadowOffsetY() != 0))
			{
				writer.writeString("dropShadowColor", Colors.toHex(sn.getDropShadowColor()));
				writer.writeInt("dropShadowOffsetX", sn.getDropShadowOffsetX());
				writer.writeInt("dropShadowOffsetY", sn.getDropShadowOffsetY());
			}
		}
		else if (r instanceof ImageNode)
		{
			ImageNode sn = (ImageNode)r;
			if (sn.getImage() != null)
			{
				writer.writeString("image", sn.getImage().toString());
				// alphaImage is written only when true, and only together with an image.
				if (sn.isAlphaImage())
					writer.writeBoolean("alphaImage", true);
			}
		}
		else if (r instanceof GenericNodeRealizer)
		{
			GenericNodeRealizer nr = (GenericNodeRealizer)r;

			writer.writeString("customconfiguration", nr.getConfigurationName());

			if (r instanceof ResizableNode)
			{
				ResizableNode gnr = (ResizableNode)r;
				writer.writeBoolean("group", true);
				writer.writeBoolean("autoResize", gnr.isLayoutEnabled());
				
				// With the icon shown, the closed size is the current size; otherwise it is the
				// minimum size. The closed flag below repeats isShowIcon.
				if (gnr.isShowIcon())
				{
					writer.writeDouble("closedHeight", gnr.getHeight());
					writer.writeDouble("closedWidth", gnr.getWidth());
				}
				else
				{
					writer.writeDouble("closedHeight", gnr.getMinHeight());
					writer.writeDouble("closedWidth", gnr.getMinWidth());
				}
				
				Insets i = gnr.getPaddingInsets();
				// Null padding or margin insets are skipped.
				if (i != null)
				{
					writer.writeInt("borderInsetBottom", i.bottom);
					writer.writeInt("borderInsetLeft", i.left);
					writer.writeInt("borderInsetTop", i.top);
					writer.writeInt("borderInsetRight", i.right);
				}
				
				i = gnr.getMargin();
				if (i != null)
				{
					writer.writeInt("minimalInsetBottom", i.bottom);
					writer.writeInt("minimalInsetLeft", i.left);
					writer.writeInt("minimalInsetTop", i.top);
					writer.writeInt("minimalInsetRight", i.right);
				}
				
				writer.writeBoolean("closed", gnr.isShowIcon());
			}
			
			if (nr.getUserData() != null)
			{
				// serialize runs before either write, so a failure is logged and neither
				// userdataclass nor userdata is written.
				try
				{
					String content = Serializers.getInstance().serialize(nr.getUserData(), nr.getUserData().getClass());
					writer.writeString("userdataclass", nr.getUserData().getClass().getName());
					writer.writeString("userdata", content);
				}
				catch (Exception e)
				{
					Logger2.log("Could not write userdata " + nr.getUserData() + " " + e);
				}
			}
		}

		// A missing background is written as hasFill=false and a missing border as
		// hasOutline=false, whereas a missing fill2 is just omitted.
		if (r.getBackgroundColor() != null)
			writer.writeString("fill", Colors.toHex(r.getBackgroundColor()));
		else
			writer.writeBoolean("hasFill", false);
		if (r.getFillColor() != null)
			writer.writeString("fill2", Colors.toHex(r.getFillColor()));
		if (r.getBorderColor() != null)
			writer.writeString("outline", Colors.toHex(r.getBorderColor()));
		else
			writer.writeBoolean("hasOutline", false);
			
		Style style = r.getStyle();
		// Same defaults as the edge line, written under outline keys: width 1 and style 0 are
		// omitted, and other widths are truncated to an int.
		if (style.getLineWidth() != 1.0f)
			writer.writeInt("outlineWidth", (int)style.getLineWidth());
		if (style.getLineStyle() != 0)
			writer.writeString("outlineStyle", EdgeWriter2.lineStyleName(style.getLineStyle()));

		Figure fig = r;
		// A BaseGraphNode wraps another figure, and the padding and group checks below look at
		// that inner figure.
		if (fig instanceof BaseGraphNode)
			fig = ((BaseGraphNode)fig).getFigure();

		if (fig instanceof Padding)
		{
			Insets i = ((Padding)fig).getPaddingInsets();

			writer.writeInt("topBorderInset", i.top);
			writer.writeInt("bottomBorderInset", i.bottom);
			writer.writeInt("leftBorderInset", i.left);
			writer.writeInt("rightBorderInset", i.right);
		}

		if (fig instanceof GroupNode)
		{
			GroupNode gn = (GroupNode)fig;
			// considerLabels is written only when true.
			if (gn.isUsePreferredSize())
				writer.writeBoolean("considerLabels", gn.isUsePreferredSize());
		}
	}

	/**
	 * Maps a shape code to the name written to the file; unknown codes give "rectangle".
	 */
	public static String shapeName(byte shape)
	{
		switch (shape)
		{
			case 0:
				return "rectangle";
			case 1:
				return "roundrectangle";
			case 2:
				return "ellipse";
			case 3:
				return "parallelogram";
			case 4:
				return "hexagon";
			case 5:
				return "triangle";
			case 6:
				return "rectangle3d";
			case 7:
				return "octagon";
			case 8:
				return "diamond";
			case 9:
				return "trapezoid";
			case 10:
				return "trapezoid2";
		}
		
		return "rectangle";
	}

}
