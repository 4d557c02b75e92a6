package com.zendeno.frontend.chart;

import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.views.chart.actions.ClearSelectionAction;

/**
 * A chart view whose time axis can carry selected intervals. The interval mode decides whether
 * none, one or several intervals can be selected; the clear action removes them.
 */
public abstract class AbstractGraphPanel<F extends FrontendView, T extends GraphComponent<F>> extends ChartPanel2<F, T>
{
    public enum IntervalMode
    {
        NONE,
        SINGLE_INTERVAL,
        MULTIPLE_INTERVALS
    }

    private ClearSelectionAction renderer;

    public AbstractGraphPanel(ComparisonSettings<F> comparisonSettings)
    {
        super(comparisonSettings);
    }

    public AbstractGraphPanel(ComparisonSettings<F> comparisonSettings, TreeModelHolder<F> treeModelHolder)
    {
        super(comparisonSettings, treeModelHolder);
    }

    public IntervalMode getIntervalMode()
    {
        // No interval selection by default. Subclasses that allow selection override this.
        return IntervalMode.NONE;
    }

    /**
     * The action that clears the selected intervals.
     */
    public ClearSelectionAction getRenderer()
    {
        return renderer;
    }

    @Override
    protected void createActions()
    {
        super.createActions();
        // Created in createActions, which ChartPanel2.buildComponents runs before the superclass
        // builds the menus.
        renderer = new ClearSelectionAction(this);
    }

    /**
     * Clears the selected intervals and repaints the chart.
     */
    public void refreshView2()
    {
        // Needs the widget, so only valid after buildComponents.
        T chart = getChartWidget();
        // Only ChartPanel widgets hold intervals. Any other widget is only repainted.
        if (chart instanceof ChartPanel)
            ((ChartPanel)chart).clearIntervals();
        chart.refreshView();
    }
}
