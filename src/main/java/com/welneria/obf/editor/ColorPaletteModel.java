/*
 * Keeps an ordered list of at most capacity colors with no duplicates, with the most recent color
 * last. Adding a color moves it to the end, and when the list is full the entry at index 0 is
 * dropped.
 */
package com.welneria.obf.editor;

import java.awt.Color;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;

class ColorPaletteModel extends DefaultComboBoxModel implements PaletteModel {
	private int capacity;
	private int count;
	
	public ColorPaletteModel(int capacity)
	{
		this.capacity = capacity;
		
	}
	public ColorPaletteModel(int capacity, Collection colors)
	{
		this(capacity);
		Iterator i = colors.iterator();
		while (i.hasNext()) {
			Color c = (Color) i.next();
			addColor(c);
		}
	}

	/**
	 * Example with capacity 8 holding a to h: adding i makes count 9, so a is removed and i is
	 * appended, giving b to i. Adding c instead removes c, count stays 8, and c is appended at the
	 * end. Returns the updated count.
	 */
	public int addColor(Color color) {
		if (getIndexOf(color) >= 0) {
			removeElement(color);
			--count;
		} 

		++count;
		if (count == capacity + 1) {
			// remove first element
			removeElementAt(0);
			--count;
		} 
		
		// now place the color at position count
		if (count >= getSize()) {
			addElement(color);
		} else {
			setColorAt(count, color);
		}
		
		return count;
	}

	public Color getSelectedColor() {
		return (Color) getSelectedItem();
	}

	public void setSelectedColor(Color color) {
		setSelectedItem(color);
	}

	public void setColorAt(int index, Color color) {
		removeElementAt(index);
		insertElementAt(color, index);
	}

	/**
	 * @see com.welneria.obf.ui.editor.PaletteModel#colorAt(int)
	 */
	public Color colorAt(int index) {
		return (Color) getElementAt(index);
	}

	public int getCapacity() {
		return capacity;
	}

	/**
	 * Affects only later addColor calls; colors already held are not trimmed.
	 */
	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}
}
