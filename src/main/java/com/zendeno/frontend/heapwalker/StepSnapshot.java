/*
 * Holds shallow copies of a selection step list and its matching panel list. The lists are copied
 * in the constructor and again on every get, so later changes to either list, by the owner or by a
 * caller, don't reach the stored ones; the elements themselves are shared.
 */
package com.zendeno.frontend.heapwalker;

import java.util.LinkedList;

import javax.swing.JPanel;

/**
 * Copy of the selection steps and their panels.
 */
public class StepSnapshot
{
    private LinkedList<CallFilter> steps;
    private LinkedList<JPanel> panels;

    public StepSnapshot(LinkedList<CallFilter> steps, LinkedList<JPanel> panels)
    {
        this.steps = new LinkedList<CallFilter>(steps);
        this.panels = new LinkedList<JPanel>(panels);
    }

    public LinkedList<CallFilter> getSteps()
    {
        return new LinkedList<CallFilter>(steps);
    }

    public LinkedList<JPanel> getPanels()
    {
        return new LinkedList<JPanel>(panels);
    }

}
