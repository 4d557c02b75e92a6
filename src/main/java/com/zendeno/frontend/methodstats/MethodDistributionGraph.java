/*
 * Chart tab showing the duration distribution of the method selected in a MethodStatisticsView. It
 * creates a DistributionGraphPanel as its widget and a DistributionGraphMenu as its popup, and
 * reads and writes the log-scale flag in the session's method distribution settings.
 * refreshDistribution pushes the selected SlotStats into the panel, while refresh and onEvent copy
 * the stored flag into the toggle action's model so the menu check box follows it. The
 * SelectionRequiredHint provider reports the chart available only while a table row is selected,
 * and CSV export takes its rows from the panel's bins.
 */
package com.zendeno.frontend.methodstats;

import com.ui.widgets.ToolbarAction;
import com.app.ui.html.HtmlWriter;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.chart.BookmarkManager;
import com.zendeno.frontend.chart.ChartPopupMenu;
import com.zendeno.frontend.chart.TimelineBase;
import com.zendeno.frontend.methodstats.toolbar.LogarithmicDisplayAction;
import com.zendeno.frontend.settings.ViewSettingsDialog;
import com.zendeno.frontend.settings.views.MethodDistributionConfig;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.ui.TreeModelHolder;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class MethodDistributionGraph extends TimelineBase<SessionWindow, DistributionGraphPanel> {

    /**
     * Fallback returned by getViewConfig while no session exists. It is one static instance, so a
     * flag set without a session is kept in it and shared by every graph.
     */
    private static final MethodDistributionConfig emptyStatistics = new MethodDistributionConfig();

    private MethodStatisticsView view;
    private LogarithmicDisplayAction toggleAction;

    public MethodDistributionGraph(MethodStatisticsView view) {
        super(view.getParentTabs());
        this.view = view;
        initialize("Method statistics - Distribution Graph");
        setProvider(new SelectionRequiredHint());
    }

    public MethodStatisticsView getView() {
        return view;
    }

    /**
     * Null until createActions has run; DistributionGraphMenu wraps this action, and refresh and
     * onEvent dereference it.
     */
    public LogarithmicDisplayAction getToggleAction() {
        return toggleAction;
    }

    /**
     * Writes the flag to the current config (the shared fallback when no session exists), redraws
     * this chart, then asks the application context to refresh everything.
     */
    public void setDistributionEnabled(boolean enabled) {
        getViewConfig().setDistributionEnabled(enabled);
        getChartWidget().refreshChart();
        ApplicationContext.getInstance().refreshAll();
    }

    @Override
    protected DistributionGraphPanel createChartWidget() {
        return new DistributionGraphPanel(this);
    }

    @Override
    protected ViewSettingsDialog createSettingsDialog() {
        return null;
    }

    @Override
    public MethodDistributionConfig getViewConfig() {
        ProfilingSession session = getModel().getSession();
        if(session == null) {
            return emptyStatistics;
        }
        return session.getMethodDistributionSettings();
    }

    @Override
    public String getConfigKey() {
        // Needs a session: unlike getViewConfig there is no fallback here.
        return getModel().getSession().getMethodDistributionSettings().getClassName();
    }

    @Override
    public void onEvent(ChartEvent j) {
        super.onEvent(j);
        // Only events whose message equals this view's settings class name resync the toggle check
        // mark and redraw.
        if(j.getMessage().equals(getConfigKey())) {
            toggleAction.getModel().setSelected(getViewConfig().isDistributionEnabled());
            getChartWidget().refreshChart();
        }
    }

    @Override
    protected BookmarkManager createBookmarkManager() {
        return null;
    }
    @Override
    protected void onReset() {
    }

    public void refreshDistribution() {
        // The selected SlotStats is pushed into the panel first, so the content refresh draws the
        // newly selected method.
        getChartWidget().setMethodData(view.getSelectedMethod());
        refreshContent();
    }

    @Override
    protected ChartPopupMenu createPopupMenu() {
        return new DistributionGraphMenu(this);
    }

    @Override
    public void refresh() {
        super.refresh();
        // After the base refresh the toggle model is set from the stored flag, so the menu check
        // box shows the persisted setting.
        toggleAction.getModel().setSelected(getViewConfig().isDistributionEnabled());
    }

    @Override
    protected void createActions() {
        super.createActions();
        // Created after the base actions; this is the only place the field is assigned.
        toggleAction = new LogarithmicDisplayAction(this);
    }

    @Override
    protected void addInfoRows(List<ToolItem> items) {
        super.addInfoRows(items);
        JTable table = view.getTable();
        // The cast assumes the view's table uses a MethodStatisticsTableModel, as
        // MethodStatisticsView.createModel provides.
        MethodStatisticsTableModel model = (MethodStatisticsTableModel) table.getModel();
        int row = table.getSelectedRow();
        TableColumnModel columnModel = table.getColumnModel();
        int columnCount = columnModel.getColumnCount();
        // one entry per visible column with the rendered text of the selected row
        for (int column = 0; column < columnCount; column++) {
            // Visible order can differ from model order, so value and title are looked up by
            // model index.
            int mappedIndex = columnModel.getColumn(column).getModelIndex();
            TableCellRenderer renderer = table.getCellRenderer(row, column);
            Object value = model.getValueAt(row, mappedIndex);
            // Rendering through the column's own renderer yields the same formatted text the table
            // displays. The cast relies on that renderer being a JLabel, and the text is
            // HTML-escaped before it becomes a ToolItem.
            JLabel label = (JLabel)renderer.getTableCellRendererComponent(table, value, false, false, row, column);
            items.add(new ToolItem(model.getColumnName(mappedIndex), HtmlWriter.escapeHtml(label.getText())));
        }
    }

    @Override
    protected void writeHeader(PrintWriter pw, File file) {
        super.writeHeader(pw, file);
        // The header and footer wrap the exported chart in a one-cell table, with a second row
        // carrying the "Call duration" caption under it.
        pw.println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td>");
    }

    @Override
    protected void writeFooter(PrintWriter pw, File file) {
        super.writeFooter(pw, file);
        pw.println("</td></tr><tr><td align=\"center\">Call duration</td></tr></table>");
    }

    @Override
    protected void fillHeaderRow(List<String> names) {
        // The two CSV columns, matching the x and y axes of the histogram.
        names.add("Call duration");
        names.add("Invocation count");
    }

    @Override
    protected boolean hasMoreRows(int row, List<String> values) {
        // Each export row is filled by the panel from its bins; the panel's return value decides
        // whether another row follows.
        return getChartWidget().getBinValues(row, values);
    }

    @Override
    protected boolean supportsFormat(ExportTarget.ExportFormat format) {
        // Adds CSV to whatever formats the base accepts.
        return super.supportsFormat(format) || format instanceof ExportTarget.CsvFormat;
    }

    /**
     * Availability provider: the chart is offered only while the statistics table has a selected
     * row, otherwise a message asks for a selection, with no icon or action.
     */
    private class SelectionRequiredHint extends TreeModelHolder<SessionWindow> {
        @Override
        public boolean isAvailable(SessionWindow context) {
            return view.getSelectedMethod() != null;
        }

        @Override
        public String getUnavailableMessage(SessionWindow context) {
            return "Please select a method above";
        }

        @Override
        public Icon getUnavailableIcon(SessionWindow context) {
            return null;
        }

        @Override
        public ToolbarAction getUnavailableAction(SessionWindow host) {
            return null;
        }

        @Override
        public TreeModelHolder<SessionWindow> copy() {
            // It holds no state besides the outer graph, so the same instance serves as its copy.
            return this;
        }
    }
}
