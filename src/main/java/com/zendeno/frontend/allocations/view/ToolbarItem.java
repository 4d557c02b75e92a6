package com.zendeno.frontend.allocations.view;

import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Wraps a control of a heap walker view's tool bar row. Callers show and hide the control through
 * this wrapper, its parent.
 */
public class ToolbarItem extends JPanel
{
    public ToolbarItem(JComponent component)
    {
        this(component, false);
    }

    /**
     * @param separated whether a gap is kept to the left of the control
     */
    public ToolbarItem(JComponent component, boolean separated)
    {
        // Zero gaps, so the wrapper adds no space of its own around the control.
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Transparent, so the tool bar's background shows through.
        setOpaque(false);
        if (separated)
        {
            // The same 5-pixel gap as the struts placed between tool bar items.
            add(Box.createHorizontalStrut(5));
        }
        add(component);
    }
}
