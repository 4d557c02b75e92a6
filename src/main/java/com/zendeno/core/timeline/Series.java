package com.zendeno.core.timeline;

import com.zendeno.core.charts.Metric;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Sample buffer for one metric that also tracks its own maximum and widens the owning model's
 * value and time range.
 */
public class Series extends SampleBuffer
{
	/**
	 * Filter interface for method accepts(int timestamp)
	 */
	public interface Filter
	{
		public boolean accepts(int timestamp);
	}

	private DataModel model;
	private Metric metric;
	private String label;
	private int maxValue = 0;
	private Color color;
	private int threshold = 0;
	private Filter filter;

	public Series(DataModel callBackModel, Metric seriesMetric)
	{
		model = callBackModel;
		metric = seriesMetric;
		label = metric.toString();
		// Colored models get the metric color at 70 percent brightness; hue and saturation stay
		// unchanged.
		if (callBackModel.isColored())
		{
			Color c = seriesMetric.getColor();
			float[] components = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
			color = Color.getHSBColor(components[0], components[1], components[2] * 0.7f);
		}
		else
			color = metric.getColor();
	}

	/**
	 * @return
	 * 
	 *         return true if the given value reaches the threshold and passes
	 *         the filter
	 * 
	 */
	public boolean isVisible(int value)
	{
		// The filter is applied to the value, although its parameter is called timestamp.
		return value >= threshold && (filter == null || filter.accepts(value));
	}

	/**
	 * Call super method and sets {@link #maxValue} to zero
	 */
	@Override
	public void reset()
	{
		super.reset();
		maxValue = 0;
	}

	public Series withThreshold(int value)
	{
		threshold = value;
		return this;
	}

	/**
	 * @param f
	 * 
	 *          Set a Filter on Object
	 * 
	 */
	public void setFilter(Filter f)
	{
		filter = f;
	}

	/**
	 * @return
	 * 
	 *         return model
	 * 
	 */
	public DataModel getModel()
	{
		return model;
	}

	/**
	 * @return
	 * 
	 *         return Metric Object
	 * 
	 */
	public Metric getMetric()
	{
		return metric;
	}

	/**
	 * @return
	 * 
	 *         return Label
	 * 
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * @return color
	 */
	public Color getColor()
	{
		return color;
	}

	/**
	 * @return Maximum Value
	 */
	public int getMaxValue()
	{
		return maxValue;
	}

	/**
	 * Returns label element as String
	 */
	@Override
	public String toString()
	{
		return label;
	}

	/**
	 * @param values
	 * @param times
	 * 
	 *          Add the given values and times to the buffer
	 * 
	 *          After adding elements the maximum value and the start and end of
	 *          the model are updated
	 * 
	 */
	@Override
	public synchronized void addSamples(int[] values, int[] times)
	{
		super.addSamples(values, times);

		// updates max value if necessary
		for (int value : values)
			maxValue = Math.max(maxValue, value);
		model.updateMaxValue(maxValue);

		// updates start and end if necessary
		SampleBuffer.Storage s = getBuffer();
		int[] samplesTimes = s.getTimes();
		// A compacted buffer keeps its oldest time in slot 0, so this is the earliest time still
		// stored.
		model.updateStart(samplesTimes[0]);
		if (s.getSize() == 0)
			model.updateEnd(100);
		else
			model.updateEnd(samplesTimes[s.getSize() - 1]);
	}

	/**
	 * @param data
	 * @throws IOException
	 * 
	 *           Writes the maximum value and call super's method
	 */
	@Override
	public void write(DataOutput data) throws IOException
	{
		// The maximum comes first; read() expects the same order.
		data.writeInt(maxValue);
		super.write(data);
	}

	/**
	 * @param data
	 * @param version
	 * @return
	 * @throws IOException
	 * 
	 *           read maximum value from given DataInput and call super's method
	 */
	@Override
	public boolean read(DataInput data, int version) throws IOException
	{
		maxValue = data.readInt();
		return super.read(data, version);
	}

	@Override
	protected int interpolate(int i, int[] values, int[] times)
	{
		// Compaction replaces two neighbouring samples with their integer mean, e.g. 3 and 6 give
		// 4.
		return (values[i] + values[i + 1]) / 2;
	}

	/**
	 * @param src
	 * 
	 *          Copies state from given Series
	 */
	public void copyStateFrom(Series src)
	{
		// Copies the source's storage arrays, so later samples added to either series stay apart.
		super.copyFrom(src);
		this.maxValue = src.maxValue;
	}
}
