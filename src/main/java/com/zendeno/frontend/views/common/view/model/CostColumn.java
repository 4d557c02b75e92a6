package com.zendeno.frontend.views.common.view.model;

import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A measure that a tree map can size its cells by, e.g. the time or the invocation count of the
 * nodes. Choosing the action makes it the measure of its tree map.
 */
public class CostColumn extends ToolbarAction {
    public interface Owner {
        void setMeasure(CostColumn column);

        CostColumn getMeasure();
    }

    private Owner owner;
    private String key;

    public CostColumn(Owner owner, String key, String name, String description) {
        this.owner = owner;
        this.key = key;
        putValue(NAME, name);
        putValue(SHORT_DESCRIPTION, description);
    }

    public String getKey() {
        return key;
    }

    public boolean isSelected() {
        // Compares identity, not equals: only the very instance set on the owner counts as
        // selected.
        return owner.getMeasure() == this;
    }

    public void actionPerformed(ActionEvent e) {
        // The selection state lives only in the owner.
        owner.setMeasure(this);
    }

    /**
     * A legend line that names the measure; a compact legend shows the name only.
     */
    public JComponent createLegend(boolean compact) {
        String name = (String)getValue(NAME);
        // The suffix appears only for the selected measure in a full legend.
        JLabel label = new JLabel(compact || !isSelected() ? name : name + " (size of cells)");
        return label;
    }
}
