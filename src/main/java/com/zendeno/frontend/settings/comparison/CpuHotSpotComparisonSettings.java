/*
 * CPU hot spot comparison dialog built on HotSpotComparisonSettings. It supplies TimeUnit choices
 * for the scale row the superclass lays out first. It stores the scale in the CPU hot spots
 * comparison settings from ApplicationContext, next to the superclass's signature and difference
 * options.
 */
package com.zendeno.frontend.settings.comparison;

import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.choices.TimeUnit;
import com.zendeno.frontend.settings.hotspots.CpuHotspotsSettings;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.ui.widgets.EnumRadioGroup;

import javax.swing.JPanel;

public class CpuHotSpotComparisonSettings extends HotSpotComparisonSettings
{
	/**
	 * Creates a new instance
	 * 
	 * @param frontend
	 */
	public CpuHotSpotComparisonSettings(ComparisonFrontend frontend)
	{
		super(frontend);
	}
	
	/**
	 * @see com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings#getSettings()
	 */
	@Override
	public CpuHotspotsSettings getSettings()
	{
		return ApplicationContext.getInstance().getComparisonSettings().getCpuHotspotsComparison();
	}

	@Override
	public String getHelpKey()
	{
		return s_settingsKey;
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings#getDifferenceLabel()
	 */
	@Override
	protected String getDifferenceLabel()
	{
		return "Time Differences";
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings#getComparisonDialogTitle()
	 */
	@Override
	protected String getComparisonDialogTitle()
	{
		return "CPU Hot Spot Comparison View Settings";
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings#loadFromModel()
	 */
	@Override
	protected void loadFromModel()
	{
		super.loadFromModel();
		timeScale.select(getSettings().getScale());
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings#saveToModel()
	 */
	@Override
	protected boolean saveToModel()
	{
		// The scale is written before the superclass saves its options, and the superclass result,
		// always true, is returned.
		getSettings().setScale(timeScale.getSelected());
		
		return super.saveToModel();
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings#createComponents()
	 */
	@Override
	protected void createComponents()
	{
		super.createComponents();
		
		timeScale = new EnumRadioGroup<>(TimeUnit.values());
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings#createSizeScalePanel()
	 */
	@Override
	protected JPanel createSizeScalePanel()
	{
		return createGroupPanel("Time Scale", timeScale);
	}

	private EnumRadioGroup<TimeUnit> timeScale;

	private static final String s_settingsKey = "zendeno.comparisons.cpu.hotspots.settings";
}
