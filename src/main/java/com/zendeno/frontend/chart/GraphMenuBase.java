/*
 * Context menu for graph panels. When the panel's interval mode is not NONE, it adds items that
 * select an interval from the start up to the clicked x, or from that x to the end. It handles
 * clicks on those two items itself and passes every other action to the base menu.
 */
package com.zendeno.frontend.chart;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.FrontendApplication;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class GraphMenuBase extends ChartPopupMenu
{
    private static final Icon UP_TO_HERE_ICON = FrontendApplication.loadIcon("selection_uptohere_16.png");
    private static final Icon FROM_HERE_ICON = FrontendApplication.loadIcon("selection_fromhere_16.png");

    private JMenuItem upToHereItem, fromHereItem;

    public GraphMenuBase(AbstractGraphPanel chart)
    {
        this(chart, true);
    }

    protected GraphMenuBase(AbstractGraphPanel chart, boolean useItems)
    {
        super(chart);

        // Subclasses pass false to skip addMenuItems here.
        if(useItems)
            addMenuItems();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        ChartPanel chartPanel = (ChartPanel)getChart().getChartWidget();
        Object source = e.getSource();

        // Compared by identity with the items from the latest build, since buildMenu creates new
        // ones each time.
        if(source == upToHereItem)
            chartPanel.addIntervalFromStart(getClickX());
        else if(source == fromHereItem)
            chartPanel.addIntervalToEnd(getClickX());
        else
            super.actionPerformed(e);
    }

    @Override
    protected void buildMenu(MenuBuilder builder)
    {
        super.buildMenu(builder);

        AbstractGraphPanel chartPanel = (AbstractGraphPanel)getChartPanel();

        // With interval mode NONE, neither these items nor the renderer item and separator are
        // added.
        if(chartPanel.getIntervalMode() != AbstractGraphPanel.IntervalMode.NONE)
        {
            upToHereItem = new JMenuItem("Select Up To Here", UP_TO_HERE_ICON);
            upToHereItem.addActionListener(this);
            fromHereItem = new JMenuItem("Select From Here", FROM_HERE_ICON);
            fromHereItem.addActionListener(this);

            builder.addItemLast(upToHereItem, MenuBuilder.PRIORITY_LOW);
            builder.addItemLast(fromHereItem, MenuBuilder.PRIORITY_LOW);
            builder.createItemLast(chartPanel.getRenderer(), MenuBuilder.PRIORITY_LOW + 10);
            builder.addSeparatorLast(MenuBuilder.PRIORITY_LOW + 10);
        }
    }

}
