package com.zendeno.frontend.chart;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.settings.ViewSettingsDialog;
import com.zendeno.frontend.settings.views.TimeViewConfig;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.views.chart.actions.ZoomLevelMenu;
import com.zendeno.frontend.views.chart.actions.ZoomOptionsMenu;
import com.zendeno.frontend.views.chart.actions.ZoomRangeMenu;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A view that hosts one chart widget, together with its zoom actions, its bookmarks, its popup menu
 * and its settings dialog. Subclasses create the widget and name the view settings it reads.
 */
public abstract class ChartPanel2<F extends FrontendView, T extends GraphComponent<F>> extends AbstractGraphExporter<F>
{
    private T chartWidget;
    private BookmarkManager bookmarkManager;
    private ViewSettingsDialog settingsDialog;
    private ChartPopupMenu popupMenu;
    private ZoomLevelMenu zoomLevelMenu;
    private ZoomRangeMenu zoomRangeMenu;
    private ZoomOptionsMenu zoomOptionsMenu;
    private MouseListener mouseListener;
    private JPanel contentPanel;

    public ChartPanel2(ComparisonSettings<F> comparisonSettings)
    {
        super(comparisonSettings);
    }

    public ChartPanel2(ComparisonSettings<F> comparisonSettings, TreeModelHolder<F> treeModelHolder)
    {
        super(comparisonSettings, treeModelHolder);
    }

    protected abstract T createChartWidget();

    protected abstract ViewSettingsDialog createSettingsDialog();

    public abstract TimeViewConfig getViewConfig();

    protected abstract BookmarkManager createBookmarkManager();

    /**
     * Name of this chart in exports and dialogs; the view name by default.
     */
    protected String getDisplayName()
    {
        return getTitle();
    }

    @Override
    protected String getExportName()
    {
        return getDisplayName();
    }

    /**
     * Key of the view settings of this chart.
     */
    public String getConfigKey()
    {
        // Each subclass gets its own key, but two subclasses with the same simple name in
        // different packages share one.
        return getClass().getSimpleName();
    }

    public T getChartWidget()
    {
        return chartWidget;
    }

    public F getFrontend()
    {
        return getModel();
    }

    public Window getParentWindow()
    {
        return SwingUtilities.getWindowAncestor(this);
    }

    public BookmarkManager getBookmarkManager()
    {
        return bookmarkManager;
    }

    public ZoomLevelMenu getZoomLevelMenu()
    {
        return zoomLevelMenu;
    }

    public ZoomRangeMenu getZoomRangeMenu()
    {
        return zoomRangeMenu;
    }

    public ZoomOptionsMenu getZoomOptionsMenu()
    {
        return zoomOptionsMenu;
    }

    public JPanel getContentPanel()
    {
        return contentPanel;
    }

    /**
     * The dialog is created on first use and kept.
     */
    public ViewSettingsDialog getSettingsDialog()
    {
        // The dialog is created on the first call, not while the view is built.
        if (settingsDialog == null)
            settingsDialog = createSettingsDialog();
        return settingsDialog;
    }

    protected ChartPopupMenu createPopupMenu()
    {
        return new ChartPopupMenu(this);
    }

    /**
     * Shows the chart's popup menu for popup triggers on the chart and on its row header.
     */
    public MouseListener getMouseListener()
    {
        return mouseListener;
    }

    public MouseListener getSecondaryMouseListener()
    {
        // Chart and row header share one listener.
        return mouseListener;
    }

    /**
     * Lays out the chart again after its size or its legend changed.
     */
    public void refreshPanel()
    {
        revalidate();
        repaint();
    }

    public void refreshGraph()
    {
        // No widget before buildComponents.
        if (chartWidget != null)
            chartWidget.refreshView();
    }

    public void refreshData()
    {
        if (chartWidget != null)
        {
            // The center is rebuilt from the data before it is repainted.
            chartWidget.rebuildCenter();
            chartWidget.refreshView();
        }
    }

    public void refreshContent()
    {
        refreshData();
    }

    @Override
    public void startView()
    {
        super.startView();
        // The hook runs after the superclass has started the view.
        onAttached();
    }

    @Override
    public void showView()
    {
        super.showView();
        onShow();
    }

    @Override
    public void hideView()
    {
        super.hideView();
        onHide();
    }

    /**
     * Called when the session is started or attached.
     */
    public void onAttached()
    {
    }

    public void onShow()
    {
        prepareData();
    }

    /**
     * Brings the chart up to date with its data before it is shown.
     */
    protected void prepareData()
    {
        refreshGraph();
    }

    /**
     * Brings the labels around the chart up to date after the data changed.
     */
    protected void updateLabels()
    {
        refreshPanel();
    }

    public void onHide()
    {
    }

    /**
     * Drops the data and the selection of the chart.
     */
    public void reset()
    {
        // Zoom is reset before the subclass hook runs.
        if (chartWidget != null)
            chartWidget.resetZoom();
        onReset();
    }

    protected void onReset()
    {
    }

    protected void createActions()
    {
        zoomLevelMenu = new ZoomLevelMenu(this);
        zoomRangeMenu = new ZoomRangeMenu(this);
        zoomOptionsMenu = new ZoomOptionsMenu(this);
    }

    protected void createControls()
    {
    }

    protected void addControls()
    {
    }

    @Override
    protected void buildComponents()
    {
        // The actions come first, since the menus built by the superclass and the chart's buttons use
        // them.
        createActions();
        super.buildComponents();
        // The bookmarks exist before the widget, which is created with access to this view.
        bookmarkManager = createBookmarkManager();
        contentPanel = new JPanel(new BorderLayout());
        chartWidget = createChartWidget();
        popupMenu = createPopupMenu();
        // The listener is only created here, not attached. getMouseListener() returns null before
        // buildComponents.
        mouseListener = new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // Both press and release are checked, since platforms differ on which of them is
                // the popup trigger.
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                showPopup(e);
            }
        };
        // Runs after the widget exists, so controls can refer to it. They are added in addControls
        // during layout.
        createControls();
    }

    private void showPopup(MouseEvent e)
    {
        if (e.isPopupTrigger() && popupMenu != null)
            popupMenu.showMenu(e.getComponent(), e.getX(), e.getY());
    }

    @Override
    protected void layoutComponents()
    {
        super.layoutComponents();
        // The widget and the subclass controls go into the content panel, which fills the top
        // panel's center.
        contentPanel.add(chartWidget, BorderLayout.CENTER);
        addControls();
        getTopPanel().add(contentPanel, BorderLayout.CENTER);
        // Refreshed after the layout, once the chart is in place.
        zoomOptionsMenu.refresh();
    }

    @Override
    protected void configureMenu(MenuBuilder menuBuilder)
    {
        super.configureMenu(menuBuilder);
        menuBuilder.createItemLast(getExportAction(), MenuBuilder.PRIORITY_LOW);
    }

    /**
     * An export without a window (the command line) lays the view out at the default size, so the
     * chart has the height that it shows in the window.
     */
    @Override
    public boolean loadFormat(Properties settings, ExportTarget.ExportFormat format)
    {
        return loadDimensions(settings, format, "");
    }

    /**
     * The chart is written as a PNG image next to the HTML file, followed by its legend and the
     * bookmarks.
     */
    @Override
    protected boolean writeBody(PrintWriter writer, File targetDir)
    {
        writeHeader(writer, targetDir);
        BufferedImage image = chartWidget.captureImage();
        // Without an image, the export has no picture but still writes the chart data.
        if (image != null)
        {
            writeImage(writer, image, "chart", targetDir);
            writer.print("<br />\n");
        }
        chartWidget.writeData(writer, targetDir);
        writeFooter(writer, targetDir);
        // Bookmarks come after the footer, and only when the subclass created a bookmark manager.
        if (bookmarkManager != null)
            bookmarkManager.writeBookmarksHtml(writer, targetDir);
        return true;
    }

    protected void writeHeader(PrintWriter writer, File targetDir)
    {
    }

    protected void writeFooter(PrintWriter writer, File targetDir)
    {
    }

    protected boolean supportsSelection()
    {
        // False before the widget exists.
        return chartWidget != null && chartWidget.supportsSelection();
    }
}
