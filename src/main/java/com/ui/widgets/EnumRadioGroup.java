/*
 * Builds a Swing button group with one radio button per enum constant and keeps two maps in step
 * with the group. The first maps each value to its button, for lookups by constant. The second
 * maps each button model back to its value, to turn the group's selected model into a constant.
 * Both maps keep insertion order, so buttons are listed in the order of the options array. Each
 * method that looks up a value expects that value to have a button, and selection itself is left
 * to the inherited ButtonGroup model handling.
 */
package com.ui.widgets;

import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * Utility class for setting up group of radio buttons from Java5 enums. The individual buttons will
 * have ' ' + toString(enumValue) as labels. 
 */
public class EnumRadioGroup<E extends Enum<E>> extends ButtonGroup
{
	private Map<E, JRadioButton> buttonsByValue = new LinkedHashMap<E, JRadioButton>();
	/**
	 * Keyed by model because ButtonGroup.getSelection reports the selected ButtonModel, not the
	 * button.
	 */
	private Map<ButtonModel, E> valuesByModel = new LinkedHashMap<ButtonModel, E>();

	public EnumRadioGroup(E[] options)
	{
		for (E optionValue : options)
		{
			JRadioButton rb = new JRadioButton(" " + optionValue.toString()); //$NON-NLS-1$
			add(rb);
			// Tested before the put below, so it is true only for the first option; an empty
			// options array leaves nothing selected.
			if (buttonsByValue.isEmpty())
			{
				// select first by default.
				setSelected(rb.getModel(), true);
			}
			// A repeated constant gets a second button: this map then keeps only the later button,
			// while both models map to the constant.
			buttonsByValue.put(optionValue, rb);
			valuesByModel.put(rb.getModel(), optionValue);
		}
	}

	public Collection<JRadioButton> getButtons()
	{
		return buttonsByValue.values();
	}

	public JRadioButton getButton(E value)
	{
		return buttonsByValue.get(value);
	}

	public void setButtonSelected(JRadioButton rb, boolean selected)
	{
		setSelected(rb.getModel(), selected);
	}

	public boolean isButtonSelected(JRadioButton rb)
	{
		return isSelected(rb.getModel());
	}

	public void select(E value)
	{
		// The value must have a button here; otherwise the null button makes getModel throw
		// NullPointerException.
		setButtonSelected(buttonsByValue.get(value), true);
	}

	public boolean isValueSelected(E value)
	{
		return isButtonSelected(buttonsByValue.get(value));
	}

	public void setSelectedValue(E value)
	{
		select(value);
	}

	public E getSelected()
	{
		return getSelectedValue();
	}

	public E getSelectedValue()
	{
		// getSelection is null when no button is selected, and the map then answers null.
		return valuesByModel.get(getSelection());
	}

	public void addTo(JComponent component)
	{
		for (AbstractButton b : buttons)
		{
			component.add(b);
		}
	}

	public void addActionListenerToAll(ActionListener l)
	{
		for (AbstractButton b : buttons)
		{
			b.addActionListener(l);
		}
	}

	public void removeActionListenerFromAll(ActionListener l)
	{
		for (AbstractButton b : buttons)
		{
			b.removeActionListener(l);
		}
	}

	public boolean containsButton(Object o)
	{
		JRadioButton rb = toButton(o);
		// A non-radio object becomes null, which the group's button list does not contain, so the
		// answer is false.
		return buttons.contains(rb);
	}

	/**
	 * Returns the associated value for the specified button, or <code>null</code>
	 * if the button doesn't belong to the group.
	 */
	public E valueOf(Object o)
	{
		JRadioButton rb = toButton(o);
		if (rb == null)
		{
			return null;
		}
		else
		{
			return valuesByModel.get(rb.getModel());
		}
	}

	private JRadioButton toButton(Object o)
	{
		return (o instanceof JRadioButton) ? (JRadioButton) o : null;
	}

	public JRadioButton getSelectedButton()
	{
		E selectedOption = getSelectedValue();
		return selectedOption == null ? null : buttonsByValue.get(selectedOption);
	}

	public boolean isValueActive(E value)
	{
		AbstractButton b = getButton(value);
		// Like select, this needs a button for the value; the result is true only when that button
		// is both selected and enabled.
		return b.isSelected() && b.isEnabled();
	}

	public void removeValue(E value)
	{
		// Both maps and the group are updated together, so lookups by value and by model stay
		// consistent; an unknown value is ignored.
		AbstractButton rb = buttonsByValue.remove(value);
		if (rb != null)
		{
			valuesByModel.remove(rb.getModel());
			remove(rb);
		}
	}

	public void setAllVisible(boolean visible)
	{
		for (AbstractButton b : buttons)
		{
			b.setVisible(visible);
		}
	}

	public void setAllEnabled(boolean enabled)
	{
		for (AbstractButton b : buttons)
		{
			b.setEnabled(enabled);
		}
	}
}
