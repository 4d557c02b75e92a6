/*
 * Draws an arrow style as a horizontal line with its tip in list and table cells. Each render call
 * clears the label text and stores the value in a field shared by both delegate labels. Their
 * overridden paintComponent then calls paintDecoration, which reads that field, so what is drawn
 * is whatever was rendered last. Values that are not an ArrowStyle give an empty cell.
 */
package com.welneria.obf.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import com.welneria.graph.view.ArrowStyle;
import com.welneria.graph.view.Style;

public class LineCellRenderer implements ListCellRenderer, TableCellRenderer {
	private final DefaultListCellRenderer listRenderer;
	private final DefaultTableCellRenderer tableRenderer;
	private ArrowStyle item = null;

	/**
	 * Renders a line in a list or table.
	 */
	public LineCellRenderer() {
		super();
		// The decoration is painted after the normal label painting, so it lies on top of the
		// background and border the label draws.
		listRenderer = new DefaultListCellRenderer() {
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				paintDecoration(this, g);
			}
		};
		tableRenderer = new DefaultTableCellRenderer() {
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				paintDecoration(this, g);
			}
		};
	}
	/**
	 * Return the renderer component
	 */
	public Component getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus) {
		JLabel renderer =
			(JLabel) listRenderer.getListCellRendererComponent(
				list,
				value,
				index,
				isSelected,
				cellHasFocus);
		renderer.setPreferredSize(new Dimension(30, 20));
		renderer.setText("");
		if (value instanceof ArrowStyle) {
			item = (ArrowStyle) value;
		} else {
			item = null;
		}
		return renderer;
	}

	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {
		JLabel renderer =
			(JLabel) tableRenderer.getTableCellRendererComponent(
				table,
				value,
				isSelected,
				hasFocus,
				row,
				column);
		renderer.setPreferredSize(new Dimension(30, 20));
		renderer.setText("");
		if (value instanceof ArrowStyle) {
			item = (ArrowStyle) value;
		} else {
			item = null;
		}
		return renderer;

	}

	void paintDecoration(JComponent renderer, Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Dimension size = renderer.getSize();
		if (item != null) {
			Color oldC = g2.getColor();
			Stroke oldS = g2.getStroke();
			Object oldV = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			try {
				g2.setColor(renderer.getForeground());
				g2.setStroke(Style.STROKE);
				Insets insets = renderer.getInsets();
				if (insets == null) {
					insets = new Insets(0,0,0,0);
				}
				// The line runs at the vertical center of the area inside the insets. It starts 5
				// pixels past the left inset and ends where the setback and tip begin. For a width
				// of 30, no insets, setback 2 and tip width 8, the line spans 5 to 15 and the tip
				// is translated to 17.
				int y = insets.top + (int) ((size.getHeight() - insets.top - insets.bottom) / 2.0);
				g2.drawLine(insets.left + 5, y, (int) (size.getWidth() - 5 - item.getSetback() - 
					item.getTipWidth()) - insets.right, y);
				AffineTransform at = AffineTransform.getTranslateInstance(size
						.getWidth()
						- 5 - item.getTipWidth() - insets.right, y);
				g2.setRenderingHint(
					RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
				item.paint(g2, at);
				// A tip with positive width also gets a vertical bar 5 pixels from the right edge.
				if (item.getTipWidth() > 0.0) {
					g2.drawLine(
					    (int) size.getWidth() - 5,
						insets.top + 1,
						(int) (size.getWidth() - 5),
						(int) (size.getHeight() - insets.top - insets.bottom - 1));
				}
			} finally {
				// Color, stroke and antialiasing are restored even if painting the tip throws, so
				// later painting with this Graphics is not affected.
				g2.setColor(oldC);
				g2.setStroke(oldS);
				g2.setRenderingHint(
					RenderingHints.KEY_ANTIALIASING,
					oldV);
			}
		}
	}
}
