package com.zendeno.frontend.snapshots.comparison.telemetry;

import com.zendeno.core.charts.Metric;
import com.zendeno.core.charts.TelemetryBase;
import com.zendeno.core.charts.TelemetryType;
import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.core.timeline.DataModel;
import com.zendeno.core.timeline.SampleBuffer;
import com.zendeno.core.timeline.Series;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.choices.MarkerShape;
import com.zendeno.frontend.compare.options.TelemetryValueMode;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings.comparison.TelemetryComparisonSettings;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.views.comparisons.common.ComparisonResultView;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Compares one value of a telemetry across all snapshots: the current value, the maximum or the
 * value at a bookmark, for each selected measurement. The view draws a graph with one point per
 * snapshot and lists the values below it.
 */
public class TelemetrySnapshotComparison extends Comparison
{
    private static final String SETTINGS_KEY = "zendeno.comparisons.telemetry";

    private TelemetryType telemetryType;
    private TelemetryValueMode valueType;
    private EdgeStyle bookmark;
    private List<Metric> metrics;
    /**
     * One array per loaded snapshot in load order; index m of each array belongs to
     * metrics.get(m).
     */
    private List<long[]> values = new ArrayList<long[]>();

    public TelemetrySnapshotComparison(ComparisonContext context, ComparisonFrontend frontend, TelemetryType telemetryType)
    {
        super(context, frontend);
        this.telemetryType = telemetryType;
    }

    @Override
    public String getSettingsKey()
    {
        return SETTINGS_KEY;
    }

    @Override
    public int getFlags()
    {
        return super.getFlags() | 16;
    }

    public TelemetryType getTelemetryType()
    {
        return telemetryType;
    }

    public List<Metric> getMetrics()
    {
        return metrics;
    }

    /**
     * For each snapshot in order, one value per measurement.
     */
    public List<long[]> getValues()
    {
        return values;
    }

    @Override
    public void readSettings()
    {
        super.readSettings();
        Map map = getSettings().getMap();
        // CURRENT applies when no value type is stored.
        valueType = (TelemetryValueMode)readSettingOrDefault("telemetryValueType", map, TelemetryValueMode.CURRENT);
        bookmark = (EdgeStyle)readSetting("bookmark", map);
        // Null means no measurement was chosen; loadResult then takes the default metric of the
        // first loaded snapshot.
        metrics = (List<Metric>)readSetting("feedLineTypes", map);
    }

    @Override
    public void loadResult(int index, ProfileData data) throws ProfileException
    {
        super.loadResult(index, data);
        // The telemetry has to be loaded before findTelemetry looks through the feeds.
        data.loadTelemetry();
        DataModel telemetry = findTelemetry(data);
        // The measurement list is fixed by the first snapshot, so every later array has the same
        // length.
        if (metrics == null)
        {
            metrics = new ArrayList<Metric>();
            metrics.add(((TelemetryBase)telemetry).getDefaultMetric());
        }
        long[] snapshotValues = new long[metrics.size()];
        for (int i = 0; i < metrics.size(); i++)
        {
            Series series = telemetry == null ? null : telemetry.getSeries(metrics.get(i));
            // A measurement missing from a snapshot counts as 0, which keeps the columns aligned.
            snapshotValues[i] = series == null ? 0 : valueOf(series, data);
        }
        // Row i of the table and the XML export is paired with snapshot i of the settings, so
        // results have to be loaded in snapshot order.
        values.add(snapshotValues);
    }

    /**
     * The data of the compared telemetry type in the snapshot.
     */
    protected DataModel findTelemetry(ProfileData data) throws ProfileException
    {
        for (TelemetryBase feed : data.getSnapshotModel().getFeeds())
        {
            if (feed.getType() == telemetryType)
            {
                return feed;
            }
        }
        // A snapshot without this telemetry type fails the whole load instead of adding zeros.
        throw new ProfileException("The snapshot " + data.getFile() + " has no " + telemetryType.getLabel() + " telemetry.");
    }

    private long valueOf(Series series, ProfileData data)
    {
        SampleBuffer.Storage buffer = series.getBuffer();
        int size = buffer.getSize();
        if (size == 0)
        {
            // An empty series gives 0 in every mode.
            return 0;
        }
        int[] samples = buffer.getValues();
        switch (valueType)
        {
            case MAXIMUM:
                long maximum = samples[0];
                for (int i = 1; i < size; i++)
                {
                    maximum = Math.max(maximum, samples[i]);
                }
                return maximum;
            case BOOKMARK:
                // The bookmark is looked up by its label, its time differs from snapshot to snapshot.
                int time = -1;
                for (EdgeStyle snapshotBookmark : data.getSnapshotModel().getMonitors())
                {
                    if (snapshotBookmark.getLabel().equals(bookmark.getLabel()))
                    {
                        time = snapshotBookmark.getIndex();
                        break;
                    }
                }
                int[] times = buffer.getTimes();
                long value = 0;
                // Takes the last sample at or before the bookmark, e.g. times 0, 10, 20 with the
                // bookmark at 15 give the sample at 10. The loop stops at the first later time, so
                // the times are taken as ascending.
                for (int i = 0; i < size && times[i] <= time; i++)
                {
                    value = samples[i];
                }
                return value;
            default:
                // CURRENT and any other mode give the last sample.
                return samples[size - 1];
        }
    }

    @Override
    protected AbstractGraphExporter<ComparisonFrontend> createView()
    {
        return new TelemetryComparisonView(getComparisonSettings(), this);
    }

    /**
     * Graph and table of the compared values.
     */
    public static class TelemetryComparisonView extends ComparisonResultView<TelemetrySnapshotComparison>
    {
        private static final int MARGIN = 30;

        private TelemetryComparisonSettings settingsView;
        private JComponent graph;
        private JTable table;

        public TelemetryComparisonView(ComparisonSettings<ComparisonFrontend> settings, TelemetrySnapshotComparison comparison)
        {
            super(settings, comparison);
            initialize(comparison.getTitle());
        }

        @Override
        public SettingsView getSettingsView()
        {
            // Built on first request and reused afterwards.
            if (settingsView == null)
            {
                settingsView = new TelemetryComparisonSettings(getModel(), comparison.getTelemetryType());
            }
            return settingsView;
        }

        @Override
        protected void buildComponents()
        {
            super.buildComponents();
            graph = new JComponent()
            {
                @Override
                protected void paintComponent(Graphics g)
                {
                    paintGraph((Graphics2D)g, getWidth(), getHeight());
                }
            };
            graph.setPreferredSize(new Dimension(600, 300));
            table = new JTable(new ValuesTableModel());
        }

        @Override
        protected void layoutComponents()
        {
            super.layoutComponents();
            JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, graph, new JScrollPane(table));
            // The graph gets 70% of any extra height, the table the rest.
            splitPane.setResizeWeight(0.7);
            getTopPanel().add(splitPane, BorderLayout.CENTER);
        }

        private void paintGraph(Graphics2D g, int width, int height)
        {
            g.setColor(Color.white);
            g.fillRect(0, 0, width, height);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            List<long[]> values = comparison.getValues();
            if (values.isEmpty())
            {
                return;
            }
            // Starting at 1 keeps the division below from ever being by zero; if all values are 0,
            // the points lie on the baseline.
            long maximum = 1;
            for (long[] snapshotValues : values)
            {
                for (long value : snapshotValues)
                {
                    maximum = Math.max(maximum, value);
                }
            }
            // The plot area is inset by MARGIN on every side, e.g. 600 x 300 gives 540 x 240.
            int graphWidth = width - 2 * MARGIN;
            int graphHeight = height - 2 * MARGIN;
            g.setColor(Color.gray);
            g.drawLine(MARGIN, height - MARGIN, width - MARGIN, height - MARGIN);
            g.drawLine(MARGIN, MARGIN, MARGIN, height - MARGIN);
            MarkerShape symbol = ApplicationContext.getInstance().getComparisonSettings().getTelemetryComparison().getSnapshotSymbol();
            g.setStroke(new BasicStroke(2f));
            for (int m = 0; m < comparison.getMetrics().size(); m++)
            {
                g.setColor(comparison.getMetrics().get(m).getColor());
                // -1 marks that there is no earlier point, so the first point of each line is not
                // joined to anything.
                int lastX = -1, lastY = -1;
                for (int i = 0; i < values.size(); i++)
                {
                    // A single snapshot is centred; otherwise the points span the full width, e.g.
                    // 3 snapshots on 540 pixels land at x = 30, 300 and 570.
                    int x = MARGIN + (values.size() == 1 ? graphWidth / 2 : i * graphWidth / (values.size() - 1));
                    // Multiplies before dividing in long arithmetic, e.g. a value of 50 with a
                    // maximum of 200 on 240 pixels lies 60 pixels above the baseline, at y = 300 -
                    // 30 - 60 = 210.
                    int y = height - MARGIN - (int)(values.get(i)[m] * graphHeight / maximum);
                    if (lastX >= 0)
                    {
                        g.drawLine(lastX, lastY, x, y);
                    }
                    // Any other symbol draws only the connecting lines.
                    if (symbol == MarkerShape.CIRCLE)
                    {
                        g.fillOval(x - 4, y - 4, 8, 8);
                    }
                    else if (symbol == MarkerShape.RECT)
                    {
                        g.drawRect(x - 4, y - 4, 8, 8);
                    }
                    lastX = x;
                    lastY = y;
                }
            }
        }

        @Override
        protected boolean writeBody(PrintWriter writer, File targetDir)
        {
            // Reads from the table model, so the HTML shows the same formatted numbers as the
            // table.
            ValuesTableModel model = (ValuesTableModel)table.getModel();
            writer.print("<table border=\"1\">\n<tr>");
            for (int column = 0; column < model.getColumnCount(); column++)
            {
                writer.print("<th>" + model.getColumnName(column) + "</th>");
            }
            writer.print("</tr>\n");
            for (int row = 0; row < model.getRowCount(); row++)
            {
                writer.print("<tr>");
                for (int column = 0; column < model.getColumnCount(); column++)
                {
                    writer.print("<td>" + model.getValueAt(row, column) + "</td>");
                }
                writer.print("</tr>\n");
            }
            writer.print("</table>\n");
            return true;
        }

        @Override
        protected void fillHeaderRow(List<String> header)
        {
            ValuesTableModel model = (ValuesTableModel)table.getModel();
            for (int column = 0; column < model.getColumnCount(); column++)
            {
                header.add(model.getColumnName(column));
            }
        }

        @Override
        protected boolean hasMoreRows(int row, List<String> columns)
        {
            ValuesTableModel model = (ValuesTableModel)table.getModel();
            // Called with growing row numbers; false past the last row ends the export, otherwise
            // the cells of that row are appended.
            if (row >= model.getRowCount())
            {
                return false;
            }
            for (int column = 0; column < model.getColumnCount(); column++)
            {
                columns.add(String.valueOf(model.getValueAt(row, column)));
            }
            return true;
        }

        @Override
        protected void writeXmlBody(PrintWriter writer)
        {
            writer.print("<snapshots>\n");
            List<long[]> values = comparison.getValues();
            for (int i = 0; i < values.size(); i++)
            {
                // Snapshot i of the settings is paired with values.get(i).
                writer.print("<snapshot file=\"" + comparison.getSettings().getSnapshots().get(i).getFile().getPath() + "\">\n");
                for (int m = 0; m < comparison.getMetrics().size(); m++)
                {
                    // Exports the raw numbers, not the formatted text shown in the table.
                    writer.print("<value measurement=\"" + comparison.getMetrics().get(m).getKey() + "\" value=\"" + values.get(i)[m] + "\"/>\n");
                }
                writer.print("</snapshot>\n");
            }
            writer.print("</snapshots>\n");
        }

        private class ValuesTableModel extends AbstractTableModel
        {
            public int getRowCount()
            {
                return comparison.getValues().size();
            }

            public int getColumnCount()
            {
                // Before any settings or results exist, the metrics are null and only the snapshot
                // column is shown.
                return comparison.getMetrics() == null ? 1 : 1 + comparison.getMetrics().size();
            }

            @Override
            public String getColumnName(int column)
            {
                return column == 0 ? "Snapshot" : comparison.getMetrics().get(column - 1).getDescription();
            }

            public Object getValueAt(int row, int column)
            {
                if (column == 0)
                {
                    return comparison.getSettings().getSnapshots().get(row).getFile().getName();
                }
                // Column 0 holds the snapshot name, so the value index is shifted down by one.
                return FrontendApplication.formatNumber(comparison.getValues().get(row)[column - 1]);
            }
        }
    }
}
