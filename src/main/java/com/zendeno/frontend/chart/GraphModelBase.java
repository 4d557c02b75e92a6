/*
 * Backs a telemetry line-chart page. It listens to its telemetry, and each data event clears the
 * paused flag and schedules prepareData on the event thread, which fits the chart span to the
 * telemetry's end and refreshes the display and labels. stopTelemetry stops the telemetry and sets
 * the flag until new data or loadData clears it. Export writes a header with a time or number
 * column and one column per series, then one row per sample index through hasMoreRows, and adds
 * CSV to the supported formats.
 */
package com.zendeno.frontend.chart;

import com.zendeno.core.charts.TelemetryBase;
import com.zendeno.core.charts.TelemetryType;
import com.zendeno.core.timeline.DataEvent;
import com.zendeno.core.timeline.DataListener;
import com.zendeno.core.timeline.SampleBuffer;
import com.zendeno.core.timeline.Series;
import com.zendeno.frontend.settings.views.ChartViewSettings;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.FrontendView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.SwingUtilities;

public abstract class GraphModelBase<F extends FrontendView, T extends LineGraph<F>>
        extends TimelineBase<F, T> implements DataListener
{
    private final static String VIEW_ID = "zendeno.views.telemetry";

    protected TelemetryBase telemetry;

    private TelemetryType telemetryInfo;

    private boolean paused = false;

    public GraphModelBase(ComparisonSettings<F> cs, TelemetryBase telemetry,
            TreeModelHolder<F> modelHolder)
    {
	super(cs, modelHolder);

	this.telemetry = telemetry;
	telemetryInfo = telemetry.getType();
	initialize(telemetryInfo.getLabel());

	telemetry.addListener(this);
    }

    public TelemetryBase getTelemetry()
    {
	return telemetry;
    }

    public void replaceTelemetry(TelemetryBase replacement)
    {
	// The listener moves to the replacement before the replacement is started.
	telemetry.removeListener(this);
	telemetry = replacement;
	replacement.addListener(this);
	replacement.start();
    }

    @Override
    public String getConfigKey()
    {
	return telemetryInfo.getConfigKey();
    }

    @Override
    protected String getDisplayName()
    {
	return getName() + " telemetry";
    }

    protected void stopTelemetry()
    {
	// Stopping, pausing and resetting the zoom all happen while holding the telemetry object's
	// lock.
	synchronized(getActiveTelemetry())
	{
	    getActiveTelemetry().stop();
	    paused = true;

	    getChartWidget().resetZoom();
	}
    }

    public ChartViewSettings getDataModel2()
    {
	return (ChartViewSettings) getViewConfig();
    }

    @Override
    public String getViewId()
    {
	return VIEW_ID;
    }

    /**
     * Any data event clears the paused state; the data is prepared again on the event thread, where
     * the pool pages also list the pools that arrived.
     */
    @Override
    public void onDataChanged(DataEvent evt)
    {
	paused = false;

	SwingUtilities.invokeLater(new Runnable()
	{
	    @Override
	    public void run()
	    {
		prepareData();
	    }
	});
    }

    protected void refreshFromTelemetry()
    {
	LineGraph graphWidget = (LineGraph) getChartWidget();
	// An end of Integer.MIN_VALUE resets the zoom; otherwise the span runs from the graph's time
	// offset to the end, so end 50000 with offset 2000 gives 48000.
	if(telemetry.getEnd() == Integer.MIN_VALUE)
	    graphWidget.resetZoom();
	else
	    graphWidget.setTotalSpan(telemetry.getEnd()
		    - ((LineGraph) getChartWidget()).getTimeOffset());

	graphWidget.refreshDisplay();
	updateLabels();
    }

    @Override
    protected void fillHeaderRow(List<String> elements)
    {
	if(((LineGraph) getChartWidget()).usesNumberLabels())
	    elements.add("Number");
	else
	    elements.add("Time [s]");

	Iterator<Series> i = telemetry.seriesIterator();
	while(i.hasNext())
	    elements.add(i.next().getLabel());
    }

    @Override
    protected boolean hasMoreRows(int index, List<String> elements)
    {
	// An empty series map yields no rows at all.
	if(telemetry.getSeriesMap().size() == 0)
	    return false;

	LinkedHashMap<Integer, Series> seriesMap = telemetry.getSeriesMap();
        // assume that all arrays are equally large
        Series heapSampleSeries = seriesMap.get(seriesMap.keySet().iterator().next());
        // The first series' buffer decides how many rows there are; rows stop at its size.
        SampleBuffer.Storage buffer = heapSampleSeries.getBuffer();
	if(index >= buffer.getSize())
	    return false;

	// time
	if(((LineGraph) getChartWidget()).usesNumberLabels())
	{
	    // Number mode writes a 1-based row number.
	    elements.add(String.valueOf(index + 1));
	}
	else
	{
	    // Sample time minus the model start, in large units, rounded to three decimals: a
	    // difference of 12345 with a large unit of 100 gives 123.45.
	    elements.add(String.valueOf(Math.round(1000.0f * (buffer.getTimes()[index] - heapSampleSeries.getModel().getStart())
                / ((LineGraph) getChartWidget()).getLargeUnit()) / 1000f));
	}

	// series data
	Iterator<Series> i = telemetry.seriesIterator();
	while(i.hasNext())
	{
	    Series series = i.next();
	    // One formatted value per series at the same index.
	    elements.add(String.valueOf(((LineGraph) getChartWidget()).formatExportValue(
                    series.getBuffer().getValues()[index], true, false, false)));
	}

	return true;
    }

    @Override
    protected boolean supportsFormat(ExportTarget.ExportFormat format)
    {
	return super.supportsFormat(format) || format instanceof ExportTarget.CsvFormat;
    }

    @Override
    protected boolean supportsSelection()
    {
	return false;
    }

    public TelemetryType getTelemetryInfo()
    {
	return telemetryInfo;
    }
    
    public void onActivated()
    {
    }

    /**
     * A live session's reset activates the page as a snapshot's data does once it is read.
     */
    @Override
    protected void onReset()
    {
	onActivated();
    }

    /**
     * Shows the data that the telemetry has received so far and follows its updates again.
     */
    public void loadData()
    {
	paused = false;
	refreshFromTelemetry();
    }

    @Override
    protected void prepareData()
    {
	refreshFromTelemetry();
    }

    public boolean isPaused()
    {
	return paused;
    }

    public TelemetryBase getActiveTelemetry()
    {
	return getTelemetry();
    }

}
