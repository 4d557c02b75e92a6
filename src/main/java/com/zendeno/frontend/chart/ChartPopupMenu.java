package com.zendeno.frontend.chart;

import com.app.ui.menu.MenuBuilder;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

/**
 * Popup menu of a chart view. The entries are built again each time the menu is shown, so that
 * they reflect the current state of the chart; the x position of the click is kept for entries
 * that act on the clicked time.
 */
public class ChartPopupMenu implements ActionListener
{
    private ChartPanel2 chart;
    private JPopupMenu popupMenu;
    private int clickX;

    public ChartPopupMenu(ChartPanel2 chart)
    {
        this.chart = chart;
    }

    public ChartPanel2 getChart()
    {
        return chart;
    }

    public ChartPanel2 getChartPanel()
    {
        return chart;
    }

    public int getClickX()
    {
        return clickX;
    }

    /**
     * Builds the menu entries.
     */
    protected void addMenuItems()
    {
        MenuBuilder builder = new MenuBuilder();
        buildMenu(builder);
        // The menu is replaced on every build, so entries from an earlier showing never carry
        // over.
        popupMenu = builder.createPopupMenu();
    }

    protected void buildMenu(MenuBuilder builder)
    {
        builder.createItemLast(chart.getZoomLevelMenu(), MenuBuilder.PRIORITY_HIGH);
        builder.createItemLast(chart.getZoomRangeMenu(), MenuBuilder.PRIORITY_HIGH);
        builder.createItemLast(chart.getZoomOptionsMenu(), MenuBuilder.PRIORITY_HIGH);
        builder.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
        builder.createItemLast(chart.getExportAction(), MenuBuilder.PRIORITY_LOWEST);
    }

    public void showMenu(Component invoker, int x, int y)
    {
        // Set before the entries are built so that an overridden buildMenu can read the clicked
        // position through getClickX.
        clickX = x;
        addMenuItems();
        // A build that yields no entries shows nothing at all.
        if (popupMenu.getComponentCount() > 0)
            popupMenu.show(invoker, x, y);
    }

    public void actionPerformed(ActionEvent e)
    {
    }
}
