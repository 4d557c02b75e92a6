/*
 * Settings panel for call-time comparisons with a thread status, an aggregation level and a
 * difference calculation mode. addParameters describes the accepted properties, and
 * applyProperties reads them in that order, stopping at the first value that cannot be applied.
 * addResultParameters copies the current choices into the context settings. Subclasses add
 * selector rows through layoutSelectors and reach the thread status combo box through its getter.
 */
package com.zendeno.frontend.comparison.threads;

import com.ui.widgets.EnumRadioGroup;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.frontend.comparison.setup.ComparisonPanel;
import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.SettingsMap;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.AggregationLevelComboBox;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget.ExportFormat;
import com.zendeno.frontend.window.ui.threadselector.StatusColorModel;
import com.zendeno.frontend.window.ui.threadselector.ThreadStatusComboBox;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class CallTimeComparisonOptions extends ComparisonPanel
{
	public static final String THREAD_STATUS_KEY = "threadStatus";
	/**
	 * Used as the settings key for the selected CallTimesMode value, written in
	 * addResultParameters.
	 */
	public static final String USE_AVERAGE_TIMES_KEY = "useAverageTimes";

	public static final String DIFFERENCE_CALCULATION_KEY = "differencecalculation";
	/**
	 * Shared descriptor whose value list is every CallTimesMode key joined with pipes.
	 */
	public static final Descriptor2 DIFFERENCE_CALCULATION_PARAMETER = new Descriptor2(
			DIFFERENCE_CALCULATION_KEY,
			AbstractGraphExporter.joinWithPipes(CallTimesMode.values()),
			"Selects the difference calculation method for call times. The default value is total times.");

	private ThreadStatusComboBox	threadStatusSelector;
	private AggregationLevelComboBox	aggregationSelector;

	private EnumRadioGroup<CallTimesMode> differenceSelector;


	public CallTimeComparisonOptions(ComparisonBase reference)
	{
		super(reference);
	}

	@Override
	public void addResultParameters(ComparisonContext context)
	{
		ThreadStatus2 selectedStatus = threadStatusSelector.getSelectedStatus();
		// A new color model set to the chosen status is stored next to the status in the same
		// settings entry.
		StatusColorModel colorModel = new StatusColorModel(null, Color.black);
		colorModel.setThreadStatus(selectedStatus);

		context.getSettings().put(THREAD_STATUS_KEY, new SettingsMap("Thread status", selectedStatus, colorModel));
		// The settings key here is "aggregationLevel", while the property read in applyProperties
		// is "aggregation".
		context.getSettings().put("aggregationLevel", new SettingsMap("Aggregation", aggregationSelector.getSelectedLevel()));
		context.getSettings().put(USE_AVERAGE_TIMES_KEY, new SettingsMap("Difference calculation", differenceSelector.getSelectedValue()));
	}

	@Override
	public void addParameters(List<Descriptor2> parameters)
	{
		super.addParameters(parameters);
		parameters.add(AbstractGraphExporter.threadStatusOption);
		parameters.add(AbstractGraphExporter.aggregationMethodsOption);
		parameters.add(DIFFERENCE_CALCULATION_PARAMETER);
	}

	@Override
	public boolean applyProperties(Properties properties, ExportFormat format)
	{
		if (!super.applyProperties(properties, format))
			return false;

		// Property names are lowercase and differ from the settings keys. A missing property
		// reaches the selector as null, and the selector's result decides success.
		String statusName = properties.getProperty("threadstatus", null);
		if (!threadStatusSelector.selectStatus(statusName))
			return false;

		String aggregationLevel = properties.getProperty("aggregation", null);
		if (!aggregationSelector.selectLevel(aggregationLevel))
			return false;

		String differenceCalculation = properties.getProperty(DIFFERENCE_CALCULATION_KEY, null);
		CallTimesMode mode = CallTimesMode.fromKey(differenceCalculation);
		// A missing or unknown key fails the whole call, but the status and aggregation already
		// selected stay changed.
		if (mode == null)
		{
			System.err.println("Cound not find difference calculation method with name \"" + differenceCalculation + "\"");
			return false;
		}

		differenceSelector.select(mode);
		return true;
	}

	@Override
	protected void init()
	{
		super.init();

		threadStatusSelector = new ThreadStatusComboBox();
		aggregationSelector = new AggregationLevelComboBox(true);
		differenceSelector = new EnumRadioGroup<CallTimesMode>(CallTimesMode.values());
	}

	@Override
	protected void layoutComponents(GridBagConstraints constraints)
	{
		super.layoutComponents(constraints);

		layoutSelectors(constraints);

		// The label is given only on the first radio row; the second row passes null.
		addRow("Difference calculation", createRadioRow(differenceSelector.getButton(CallTimesMode.TOTAL_TIMES)), constraints);
		addRow(null, createRadioRow(differenceSelector.getButton(CallTimesMode.AVERAGE_TIMES)), constraints);
	}

	/**
	 * Hook that subclasses extend to add rows after thread status and aggregation, which places
	 * them before the difference calculation rows.
	 */
	protected void layoutSelectors(GridBagConstraints constraints)
	{
		addRow("Thread status", threadStatusSelector, constraints);
		addRow("Aggregation level", aggregationSelector, constraints);
	}

	private JComponent createRadioRow(JRadioButton button)
	{
		Box box = Box.createHorizontalBox();
		box.add(button);
		// The glue takes up the remaining width so the button stays at the left edge.
		box.add(Box.createHorizontalGlue());
		return box;
	}

	protected ThreadStatusComboBox getThreadStatusSelector()
	{
		return threadStatusSelector;
	}
}
