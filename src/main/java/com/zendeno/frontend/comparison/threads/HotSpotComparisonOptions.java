/*
 * Extends the call-time options with a hot spot type combo box. The box is laid out after the base
 * selectors, described as an export setting, read from the "hotspottype" property and stored under
 * hotspotType. Choosing a type in it applies that type to the inherited thread status selector.
 */
package com.zendeno.frontend.comparison.threads;

import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.SettingsMap;
import com.zendeno.frontend.tree.view.CategoryRegistry;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget.ExportFormat;
import com.zendeno.frontend.views.hotspot.HotSpotTypeComboBox;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Properties;

public class HotSpotComparisonOptions extends CallTimeComparisonOptions
{
	public static final String HOTSPOT_TYPE_KEY = "hotspotType";

	private HotSpotTypeComboBox hotspotSelector;


	public HotSpotComparisonOptions(ComparisonBase pageGroup)
	{
		super(pageGroup);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Only events from the hot spot box are handled here; every other source goes to the base
		// class.
		if (event.getSource() == hotspotSelector)
			hotspotSelector.applyTo(getThreadStatusSelector());
		else
			super.actionPerformed(event);
	}

	public HotSpotTypeComboBox getHotspotSelector()
	{
		return hotspotSelector;
	}

	@Override
	public void addResultParameters(ComparisonContext context)
	{
		super.addResultParameters(context);

		context.getSettings().put(HOTSPOT_TYPE_KEY, new SettingsMap("Hotspot type", hotspotSelector.getSelectedType()));
	}

	@Override
	public void addParameters(List<Descriptor2> parameters)
	{
		super.addParameters(parameters);
		parameters.add(hotspotSelector.buildExportSetting());
	}

	@Override
	public boolean applyProperties(Properties properties, ExportFormat format)
	{
		if (!super.applyProperties(properties, format))
			return false;

		String hotspotName = properties.getProperty("hotspottype", null);
		// Read only after every base property succeeded; a failed selection here fails the whole
		// call.
		if (!hotspotSelector.selectByName(hotspotName))
			return false;

		return true;
	}

	@Override
	protected void init()
	{
		super.init();
		// Created after super.init so the base selectors already exist.
		hotspotSelector = new HotSpotTypeComboBox(new CategoryRegistry());
	}

	@Override
	protected void addListeners()
	{
		super.addListeners();
		hotspotSelector.addActionListener(this);
	}

	@Override
	protected void layoutSelectors(GridBagConstraints constraints)
	{
		super.layoutSelectors(constraints);
		// The row lands after thread status and aggregation but before the difference calculation
		// rows.
		addRow("Hot spot type", hotspotSelector, constraints);
	}
}
