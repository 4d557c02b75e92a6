package com.zendeno.frontend.chart;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.core.charts.TelemetryBase;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.choices.GraphStyle;
import com.zendeno.frontend.settings.views.GraphTypeConfig;
import com.zendeno.frontend.settings.views.TimeViewConfig;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.views.chart.actions.ItemAction;

/**
 * Telemetry view whose chart can be switched between a line graph and an area graph. The choice is
 * kept in the view settings when they are graph type settings.
 */
public abstract class GraphTypePanel<F extends FrontendView, T extends DifferentialGraph<F>> extends GraphModelBase<F, T>
{
    private ItemAction lineAction;
    private ItemAction areaAction;
    private GraphStyle graphType = GraphStyle.LINE;

    public GraphTypePanel(ComparisonSettings<F> cs, TelemetryBase telemetry, TreeModelHolder<F> modelHolder)
    {
        super(cs, telemetry, modelHolder);
    }

    public ItemAction getLineAction()
    {
        return lineAction;
    }

    public ItemAction getAreaAction()
    {
        return areaAction;
    }

    public GraphStyle getGraphType()
    {
        TimeViewConfig config = getViewConfig();
        // A non-null style in graph type settings wins over the field; otherwise the field is
        // used, which starts as LINE.
        if (config instanceof GraphTypeConfig && ((GraphTypeConfig)config).getGraphType() != null)
            return ((GraphTypeConfig)config).getGraphType();
        return graphType;
    }

    public void setGraphType(GraphStyle graphType)
    {
        // Both the field and the settings are written, so the choice also holds for settings that
        // are not graph type settings.
        this.graphType = graphType;
        TimeViewConfig config = getViewConfig();
        if (config instanceof GraphTypeConfig)
            ((GraphTypeConfig)config).setGraphType(graphType);
        // Refreshed only after the style is stored, because painting reads it back through
        // getGraphType.
        refreshGraph();
    }

    @Override
    protected void createActions()
    {
        super.createActions();
        // configureMenu adds these fields, so it depends on createActions having run first.
        lineAction = new ItemAction(this, GraphStyle.LINE);
        areaAction = new ItemAction(this, GraphStyle.AREA);
    }

    @Override
    protected void configureMenu(MenuBuilder menuBuilder)
    {
        super.configureMenu(menuBuilder);
        menuBuilder.createItemLast(lineAction, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(areaAction, MenuBuilder.PRIORITY_MEDIUM);
    }
}
