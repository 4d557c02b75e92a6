/*
 * Stands in for JIDE Grids' AbstractComboBox (commercial, served by no registry): the base of the combo boxes
 * with their own popup panel. The stand-in is a JComboBox whose selection may be any object.
 */
package com.jidesoft.combobox;

import javax.swing.JComboBox;

public abstract class AbstractComboBox extends JComboBox {
    protected AbstractComboBox() {
        super();
    }

    /** Takes any item, not only one of the model's list. */
    public void setSelectedItem(Object item) {
        getModel().setSelectedItem(item);
    }
}
