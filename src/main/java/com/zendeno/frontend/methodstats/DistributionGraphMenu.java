/*
 * Context menu for the method distribution graph: after the base chart entries it adds a check box
 * item bound to the graph's logarithmic toggle action, followed by a separator.
 */
package com.zendeno.frontend.methodstats;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.chart.GraphMenuBase;
import com.zendeno.frontend.methodstats.toolbar.LogarithmicDisplayAction;

import javax.swing.JCheckBoxMenuItem;

public class DistributionGraphMenu extends GraphMenuBase {
    private MethodDistributionGraph graph;
    private JCheckBoxMenuItem toggleItem;

    public DistributionGraphMenu(MethodDistributionGraph graph) {
        super(graph, false);
        this.graph = graph;
        addMenuItems();
    }

    @Override
    protected void buildMenu(MenuBuilder builder) {
        super.buildMenu(builder);
        LogarithmicDisplayAction action = graph.getToggleAction();
        toggleItem = new JCheckBoxMenuItem(action);
        // Sharing the action's toggle model keeps the check mark in step with the selection that
        // MethodDistributionGraph writes into that model in refresh and onEvent.
        toggleItem.setModel(action.getModel());
        builder.addItemLast(toggleItem, MenuBuilder.PRIORITY_MEDIUM);
        builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }
}
