/*
 * CPU call tree comparison dialog built on CallTreeComparisonSettings. It adds a time scale radio
 * group as the first layout row and keeps the scale in the CPU call tree comparison settings from
 * ApplicationContext, next to the superclass's node and difference options.
 */
package com.zendeno.frontend.settings.comparison;

import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.choices.TimeUnit;
import com.zendeno.frontend.settings.hotspots.CpuCalltreeSettings;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.ui.widgets.EnumRadioGroup;

import java.awt.GridBagConstraints;

import javax.swing.JPanel;

public class CpuCallTreeComparisonSettings extends CallTreeComparisonSettings
{
	/**
	 * Creates a new instance
	 * 
	 * @param frontend
	 */
	public CpuCallTreeComparisonSettings(ComparisonFrontend frontend)
	{
		super(frontend);
	}

	@Override
	protected String getHelpKey()
	{
		return s_settingsKey;
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings#getComparisonDialogTitle()
	 */
	@Override
	protected String getComparisonDialogTitle()
	{
		return "CPU Call Tree Comparison View Settings";
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings#getDifferenceLabel()
	 */
	@Override
	protected String getDifferenceLabel()
	{
		return "Time Differences";
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings#getSettings()
	 */
	@Override
	public CpuCalltreeSettings getSettings()
	{
		return ApplicationContext.getInstance().getComparisonSettings().getCpuCallTreeComparison();
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings#loadFromModel()
	 */
	@Override
	protected void loadFromModel()
	{
		// The superclass options load first, then the scale is selected from the same settings
		// object.
		super.loadFromModel();
		
		timeScale.select(getSettings().getScale());
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings#saveToModel()
	 */
	@Override
	protected boolean saveToModel()
	{
		// The scale is saved ahead of the superclass. The superclass changed flag ignores it, so a
		// scale-only change is not reported by isSettingsChanged.
		getSettings().setScale(timeScale.getSelected());
		
		return super.saveToModel();
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings#createComponents()
	 */
	@Override
	protected void createComponents()
	{
		super.createComponents();
		
		timeScale = new EnumRadioGroup<>(TimeUnit.values());
	}
	
	/**
	 * @see com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings#addOptionRows(javax.swing.JPanel, java.awt.GridBagConstraints)
	 */
	@Override
	protected void addOptionRows(JPanel panel, GridBagConstraints c)
	{
		// Adds the time scale at the caller's current row, then moves gridy on so the node
		// description goes directly below it.
		panel.add(createGroupPanel("Time Scale", timeScale), c);
		
		c.gridy++;
	}

	private EnumRadioGroup<TimeUnit> timeScale;
	
	private static final String s_settingsKey = "zendeno.comparisons.cpu.calltree.settings";
}
