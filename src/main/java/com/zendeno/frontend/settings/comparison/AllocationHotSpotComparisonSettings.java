/*
 * Allocation hot spot comparison dialog built on HotSpotComparisonSettings. It adds a size scale
 * radio group that fills the scale row the superclass reserves, and it reads and writes the scale
 * alongside the superclass's signature and difference options. Its settings come from the
 * application-wide comparison settings rather than from the frontend.
 */
package com.zendeno.frontend.settings.comparison;

import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.choices.SizeUnit;
import com.zendeno.frontend.settings.hotspots.AllocationHotspotsSettings;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.ui.widgets.EnumRadioGroup;

import javax.swing.JPanel;

public class AllocationHotSpotComparisonSettings extends HotSpotComparisonSettings
{
	/**
	 * Creates a new instance
	 * 
	 * @param frontend
	 */
	public AllocationHotSpotComparisonSettings(ComparisonFrontend frontend)
	{
		super(frontend);
	}

	@Override
	public String getHelpKey()
	{
		return s_settingsKey;
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings#getSettings()
	 */
	@Override
	public AllocationHotspotsSettings getSettings()
	{
		return ApplicationContext.getInstance().getComparisonSettings().getAllocationHotspotsComparison();
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings#getDifferenceLabel()
	 */
	@Override
	protected String getDifferenceLabel()
	{
		return "Size Differences";
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings#getComparisonDialogTitle()
	 */
	@Override
	protected String getComparisonDialogTitle()
	{
		return "Allocation Hot Spot Comparison View Settings";
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings#loadFromModel()
	 */
	@Override
	protected void loadFromModel()
	{
		// The superclass loads the signature and difference options first; only the scale is added
		// here.
		super.loadFromModel();
		
		sizeScale.select(getSettings().getScale());
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings#saveToModel()
	 */
	@Override
	protected boolean saveToModel()
	{
		// The scale is written before the superclass saves the rest, and the superclass result,
		// always true, is returned.
		getSettings().setScale(sizeScale.getSelected());
		
		return super.saveToModel();
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings#createComponents()
	 */
	@Override
	protected void createComponents()
	{
		super.createComponents();
		
		sizeScale = new EnumRadioGroup<>(SizeUnit.values());
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings#createSizeScalePanel()
	 */
	@Override
	protected JPanel createSizeScalePanel()
	{
		return createGroupPanel("Size Scale", sizeScale);
	}

	private EnumRadioGroup<SizeUnit> sizeScale;
	
	private static final String s_settingsKey = "zendeno.comparisons.memory.hotspots.settings";
}
