/*
 * Allocation tree comparison dialog built on CallTreeComparisonSettings. It adds a
 * cumulate-allocations check box and a size scale, which go into rows placed above the shared node
 * description. It loads and saves them next to the superclass options in the allocation call tree
 * comparison settings taken from ApplicationContext.
 */
package com.zendeno.frontend.settings.comparison;

import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.choices.SizeUnit;
import com.zendeno.frontend.settings.hotspots.AllocationCalltreeSettings;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.ui.widgets.EnumRadioGroup;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class AllocationTreeComparisonSettings extends CallTreeComparisonSettings
{
	/**
	 * Creates a new instance
	 * 
	 * @param frontend
	 */
	public AllocationTreeComparisonSettings(ComparisonFrontend frontend)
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
		return "Allocation Tree Comparison View Settings";
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings#getDifferenceLabel()
	 */
	@Override
	protected String getDifferenceLabel()
	{
		return "Size Differences";
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings#saveToModel()
	 */
	@Override
	protected boolean saveToModel()
	{
		AllocationCalltreeSettings settings = getSettings();
		
		settings.setCumulate(cumulateAllocations.isSelected());
		settings.setScale(sizeScale.getSelected());
		
		return super.saveToModel();
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings#loadFromModel()
	 */
	@Override
	protected void loadFromModel()
	{
		AllocationCalltreeSettings settings = getSettings();
		
		cumulateAllocations.setSelected(settings.isCumulate());
		sizeScale.select(getSettings().getScale());
		
		super.loadFromModel();
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings#getSettings()
	 */
	@Override
	public AllocationCalltreeSettings getSettings()
	{
		return ApplicationContext.getInstance().getComparisonSettings().getAllocationCallTreeComparison();
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings#createComponents()
	 */
	@Override
	protected void createComponents()
	{
		super.createComponents();
		
		cumulateAllocations = new JCheckBox("Cumulate allocations");
		sizeScale = new EnumRadioGroup<>(SizeUnit.values());
	}

	/**
	 * @see com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings#addOptionRows(javax.swing.JPanel, java.awt.GridBagConstraints)
	 */
	@Override
	protected void addOptionRows(JPanel panel, GridBagConstraints c)
	{
		panel.add(createViewModePanel(), c);
		
		c.gridy++;
		panel.add(createGroupPanel("Size Scale", sizeScale), c);

		c.gridy++;
	}
	
	private JPanel createViewModePanel()
	{
		JPanel panel = createBoxPanel("View Mode");
		
		panel.add(cumulateAllocations);
		
		return panel;
	}

	private EnumRadioGroup<SizeUnit> sizeScale;
	private JCheckBox cumulateAllocations;
	
	private static final String s_settingsKey = "zendeno.comparisons.memory.calltree.settings";
}
