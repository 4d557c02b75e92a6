/*
 * Renders an image value in list and table cells by acting as its own Icon. Each render call loads
 * the image from an ImageValue, an Image or a URL. It stores the image and its scaled size in
 * fields that paintIcon and the size getters read later. Painting therefore uses whatever cell was
 * rendered last.
 */
package com.welneria.obf.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ImageOptionRenderer implements Icon, ListCellRenderer, TableCellRenderer {
	private DefaultListCellRenderer listRenderer = new DefaultListCellRenderer();
	private DefaultTableCellRenderer tableRenderer = new DefaultTableCellRenderer();
	private Image image;
	private int iconWidth;
	private int iconHeight;
	int maxWidth;
	int maxHeight;
	private Resources resources;
	private String noImageText;

	/**
	 * With null resources the no-image label comes from the default parameter set. maxWidth and
	 * maxHeight bound the icon only in list cells.
	 */
	public ImageOptionRenderer(Resources resources, int maxWidth, int maxHeight) {
		super();
		this.resources = resources;
		if (resources == null) {
			noImageText = ParameterSet.defaults().getValue("IMAGE_OPTION_ITEM.NO_IMAGE");
		} else {
			noImageText = resources.getString("IMAGE_OPTION_ITEM.NO_IMAGE");
		}
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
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
		// Prepares the shared label for this cell, with its colors, using empty text before the
		// icon is chosen.
		listRenderer.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
		if (value == null) {
			listRenderer.setIcon(null);
			listRenderer.setText(" ");
			image = null;
			return listRenderer;
		}
		image = null;

		// Any other value type leaves image null, and so does a URL that cannot be read.
		if (value instanceof ImageValue) {
			image = ((ImageValue) value).getImage();
		} else if (value instanceof Image) {
			image = (Image) value;
		} else if (value instanceof URL) {
			try {
				image = ImageIO.read((URL) value);
			} catch (IOException e) {
				image = null;
			}
		}
		if (image != null) {
			iconWidth = image.getWidth(listRenderer);
			iconHeight = image.getHeight(listRenderer);
			// Scales by the longer side and keeps the aspect ratio. A 200x100 image with maxWidth
			// 40 gives f 5 and a 40x20 icon. A 50x100 image with maxHeight 40 gives f 2.5 and a
			// 20x40 icon. Small images are enlarged as well.
			if (iconWidth > iconHeight) {
				double f = ((double) iconWidth) / maxWidth;
				iconWidth = maxWidth;
				iconHeight /= f;
			} else {
				double f = ((double) iconHeight) / maxHeight;
				iconWidth = (int) (iconWidth / f);
				iconHeight = maxHeight;
			}
			listRenderer.setIcon(this);
		} else {
			listRenderer.setIcon(null);
			listRenderer.setText("");
		}
		return listRenderer;
	}

	// Icon implementation
	// -------------------------------------------------------------------

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (image != null) {
			// When the cell is shorter than the icon, the image is scaled down by the ratio of the
			// heights and shifted down by half the height it lost. A 48-pixel icon in a 24-pixel
			// cell is drawn 24 high at an offset of 12.
			if (c.getHeight() < iconHeight) {
				float f = ((float) c.getHeight()) / iconHeight;
				g.drawImage(image, x, (int) (y + 0.5f * iconHeight * (1.0f - f)), (int) (iconWidth * f), (int) (iconHeight * f), c);
			} else {
				g.drawImage(image, x, y, iconWidth, iconHeight, c);
			}
		}
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value != null) {
			image = null;
			if (value instanceof ImageValue) {
				ImageValue iv = (ImageValue) value;
				// An empty ImageValue shows the no-image text without a tooltip, instead of an
				// icon.
				if (iv.isEmpty()) {
					tableRenderer.setIcon(null);
					JComponent component  = (JComponent) tableRenderer.getTableCellRendererComponent(table, noImageText, isSelected, hasFocus, row, column);
					component.setToolTipText(null);
					return component;
				}
				image = iv.getImage();
			} else if (value instanceof Image) {
				image = (Image) value;
			} else if (value instanceof URL) {
				try {
					image = ImageIO.read((URL) value);
				} catch (IOException e) {
					image = null;
				}
			}
			Component renderer = tableRenderer.getTableCellRendererComponent(table,"", isSelected,  hasFocus, row, column);
			JComponent component = (JComponent) renderer;
			
			if (image != null) {
				iconWidth = image.getWidth(listRenderer);
				iconHeight = image.getHeight(listRenderer);
				// Uses the same aspect-preserving scaling as list cells, but to a fixed 48 pixels
				// instead of maxWidth and maxHeight.
				if (iconWidth > iconHeight) {
					double f = iconWidth / 48.0;
					iconWidth = 48;
					iconHeight /= f;
				} else {
					double f = iconHeight / 48.0;
					iconWidth = (int) (iconWidth / f);
					iconHeight = 48;
				}
				tableRenderer.setIcon(this);
				tableRenderer.setText(""); 
			} else {
				tableRenderer.setIcon(null);
			}
			// The tooltip is the value's string form, and it is set even when no image could be
			// loaded.
			component.setToolTipText(value.toString());
			return component;
		} 
		// A null value shows the no-image text and clears any tooltip left from an earlier cell.
		tableRenderer.setIcon(null);
		JComponent component  = (JComponent) tableRenderer.getTableCellRendererComponent(table, noImageText, isSelected, hasFocus, row, column);
		component.setToolTipText(null);
		return component;
	}
}
