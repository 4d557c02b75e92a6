/*
 * Combo box listing every ObjectScope constant in declaration order, with typed getter and setter
 * so callers need no casts.
 */
package com.zendeno.frontend.views.filter;

import com.zendeno.core.comm.message.ObjectScope;

import javax.swing.JComboBox;

public class EnumComboBox extends JComboBox
{
    public EnumComboBox()
    {
        super(ObjectScope.values());
    }

    public ObjectScope getSelectedValue()
    {
        return (ObjectScope) getSelectedItem();
    }

    public void setSelectedValue(ObjectScope objectScope)
    {
        setSelectedItem(objectScope);
    }

    public String getSelectedName()
    {
        // Gives the toString text of the selected constant.
        return getSelectedItem().toString();
    }
}
