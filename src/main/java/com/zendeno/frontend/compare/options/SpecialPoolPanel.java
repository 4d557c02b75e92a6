/*
 * Row with a "Use special pool" checkbox and a combo of pool names whose first item is a
 * placeholder. The combo is usable only while the checkbox is both checked and enabled, and
 * updateEnabled reapplies that rule after each change to either state. getSelectedValue returns
 * null for the placeholder, and isSelectionValid fails only when the box is checked but no real
 * pool is chosen.
 */
package com.zendeno.frontend.compare.options;

import com.zendeno.frontend.compare.wizard.OptionComponent;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SpecialPoolPanel extends JPanel implements OptionComponent
{
    /**
     * Compared by identity in setItems and isSelectionValid, which works because this same
     * constant is the object added to the combo.
     */
    private static final String PLACEHOLDER = "[Choose one]";
    private JComboBox poolCombo;
    private JCheckBox useSpecialPool;
    
    public SpecialPoolPanel()
    {
        useSpecialPool = new JCheckBox("Use special pool:");
        poolCombo = new JComboBox();
        resetItems();

        setLayout(new MigLayout("insets 0", "[][grow, fill]", "[]"));
        add(useSpecialPool);
        add(poolCombo);
    }
    
    public void updateEnabled()
    {
        poolCombo.setEnabled(useSpecialPool.isSelected() && useSpecialPool.isEnabled());
    }
    
    public void setItems(List<String> names)
    {
        Object oldValue = poolCombo.getSelectedItem();
        // The previous real choice is kept if the new list contains an equal name; otherwise the
        // placeholder stays selected. With null names only the placeholder remains.
        String selection = oldValue == PLACEHOLDER ? null : (String) oldValue;
        resetItems();
        if (names == null)
        {
            return;
        }
        
        for (String name: names)
        {
            poolCombo.addItem(name);
            if (name.equals(selection))
            {
                poolCombo.setSelectedItem(name);
            }
        }
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        useSpecialPool.setEnabled(enabled);
        // The combo follows through updateEnabled, so disabling the panel also disables the combo.
        updateEnabled();
    }

    public void setUseSpecialPool(boolean selected)
    {
        useSpecialPool.setSelected(selected);
        updateEnabled();
    }

    public boolean isUseSpecialPool()
    {
        return useSpecialPool.isSelected();
    }

    public void resetItems()
    {
        poolCombo.removeAllItems();
        poolCombo.addItem(PLACEHOLDER);
    }

    public String getSelectedValue()
    {
        if (poolCombo.getSelectedIndex() == 0)
        {
            return null;
        }
        return (String) poolCombo.getSelectedItem();
    }

    public void setSelectedValue(String selectedValue)
    {
        // For a non-editable JComboBox, a value that is not among its items leaves the selection
        // unchanged.
        poolCombo.setSelectedItem(selectedValue);
    }

    /**
     * Lets a shared ActionListener tell checkbox toggles apart from events of other sources.
     */
    public boolean isCheckSource(Object source)
    {
        return source == useSpecialPool;
    }

    public void addToggleListener(ActionListener l)
    {
        useSpecialPool.addActionListener(l);
    }

    public boolean isSelectionValid()
    {
        return !useSpecialPool.isSelected() || poolCombo.getSelectedItem() != PLACEHOLDER;
    }

    public JComboBox getComboBox()
    {
        return poolCombo;
    }
}
