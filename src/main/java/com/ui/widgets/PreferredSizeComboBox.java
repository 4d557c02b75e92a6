/*
 * Combo box whose minimum size is its preferred size, so layouts that shrink components to their
 * minimum cannot make it narrower than its content needs.
 */
package com.ui.widgets;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class PreferredSizeComboBox extends JComboBox
{
	@SuppressWarnings("unchecked")
	public PreferredSizeComboBox(ComboBoxModel aModel)
	{
		super(aModel);
	}

	@SuppressWarnings("unchecked")
	public PreferredSizeComboBox(Object[] items)
	{
		super(items);
	}

	@SuppressWarnings("unchecked")
	public PreferredSizeComboBox(Vector<?> items)
	{
		super(items);
	}

	@SuppressWarnings("unchecked")
	public PreferredSizeComboBox()
	{
		super();
	}

	@Override
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}
}
