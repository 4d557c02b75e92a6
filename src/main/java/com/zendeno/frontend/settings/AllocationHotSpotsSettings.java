/*
 * Edits the allocation hot spots view settings held by the session window's view settings.
 * createComponents builds the check boxes and enum radio groups, and layoutDialog stacks them in
 * one column of the plain panel. loadFromModel copies the stored values into the controls, and
 * saveToModel writes the controls back into the same configuration object. Tabs are switched off
 * before initDialog runs.
 */
package com.zendeno.frontend.settings;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.AllocationHotspotsConfig;
import com.zendeno.frontend.choices.OrderMode;
import com.zendeno.frontend.choices.PathStyle;
import com.zendeno.frontend.choices.SizeUnit;
import com.zendeno.frontend.settings.hotspots.SortOrder;
import com.ui.widgets.EnumRadioGroup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class AllocationHotSpotsSettings extends SettingsView<SessionWindow>
{
	/**
	 * Creates a new instance
	 * 
	 * @param frontend the frontend
	 */
	public AllocationHotSpotsSettings(SessionWindow frontend)
	{
		super(frontend);
		setUseTabs(false);
		
		initDialog();
	}
	
	@Override
	protected String getHelpKey()
	{
		return settingsKey;
	}

	/**
	 * The configuration is fetched from the frontend on every call, so load and save both act on
	 * the object the frontend holds rather than on a private copy.
	 */
	@Override
	public AllocationHotspotsConfig getSettings()
	{
		return getFrontend().getViewSettings().getAllocationHotspots();
	}

	/**
	 * Each control is written straight into the shared configuration, and the method always
	 * returns true.
	 */
	@Override
	protected boolean saveToModel()
	{
		AllocationHotspotsConfig settings = getSettings();

		settings.setShowPercentageBar(showPercentageBar.isSelected());
		settings.setAlwaysShowFqn(showFullyQualifiedNames.isSelected());
		settings.setAlwaysShowSignature(showSignature.isSelected());
		settings.setPercentageBase(percentageCalculation.getSelected());
		settings.setDifferenceDisplayType(differenceSorting.getSelected());
		// The check box maps to two order modes: checked gives ABSOLUTE and unchecked gives
		// NORMAL.
		settings.setDiffColumnOrder(sortByAbsolute.isSelected() ? OrderMode.ABSOLUTE : OrderMode.NORMAL);
		settings.setScale(sizeScale.getSelected());
		
		return true;
	}

	@Override
	protected void loadFromModel()
	{
		AllocationHotspotsConfig settings = getSettings();

		showPercentageBar.setSelected(settings.isShowPercentageBar());
		showFullyQualifiedNames.setSelected(settings.isAlwaysShowFqn());
		showSignature.setSelected(settings.isAlwaysShowSignature());
		percentageCalculation.select(settings.getPercentageBase());
		differenceSorting.select(settings.getDifferenceDisplayType());
		// The reverse mapping checks the box only for ABSOLUTE, so any other stored mode shows as
		// unchecked.
		sortByAbsolute.setSelected(settings.getDiffColumnOrder() == OrderMode.ABSOLUTE);
		sizeScale.select(settings.getScale());
	}

	@Override
	protected void createComponents()
	{
		// The superclass components are created first; the radio groups here are built from every
		// constant of their enum.
		super.createComponents();

		showPercentageBar = new JCheckBox("Show percentage bar");
		showFullyQualifiedNames = new JCheckBox("Always show fully qualified names");
		showSignature = new JCheckBox("Always show signature");
		percentageCalculation = new EnumRadioGroup<PathStyle>(PathStyle.values());
		sizeScale = new EnumRadioGroup<SizeUnit>(SizeUnit.values());
		sortByAbsolute = new JCheckBox("Sort by absolute values");
		differenceSorting = new EnumRadioGroup<SortOrder>(SortOrder.values());
	}

	@Override
	protected void layoutDialog()
	{
		super.layoutDialog();
		setTitle("Allocation Hot Spots View Settings");
		
		// One column at gridx 0 with weightx 1 and horizontal fill stretches each group across the
		// dialog width; rows are stacked by raising gridy.
		JPanel panel = getPlainPanel();
		panel.setLayout(new GridBagLayout());
		
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        
        panel.add(createGroupPanel("Size Scale", sizeScale), c);

        c.gridy++;
        panel.add(createNodeDescriptionPanel(), c);
        
        c.gridy++;
        panel.add(createGroupPanel("Percentage Calculation", percentageCalculation), c);
        
        c.gridy++;
        panel.add(createSortingPanel(), c);
		
		// The last row is an empty panel with weighty 1 and fill BOTH. It takes up the leftover
		// height, so rows 0 to 3 stay packed at the top.
		c.gridy++;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
        panel.add(new JPanel(), c);
	}
	
	private JPanel createNodeDescriptionPanel()
	{
		JPanel panel = createBoxPanel("Node Description");
		
		panel.add(showPercentageBar);
		panel.add(showFullyQualifiedNames);
		panel.add(showSignature);
		
		return panel;
	}
	
	private JPanel createSortingPanel()
	{
		// The radio buttons and the check box are stacked vertically, with a 5 pixel strut between
		// the two parts.
		JPanel panel = createBoxPanel("Sorting of Difference Column", BoxLayout.Y_AXIS);
		
		differenceSorting.addTo(panel);
		
		panel.add(Box.createVerticalStrut(5));
		
		panel.add(sortByAbsolute);
		
		return panel;
	}
	
	private JCheckBox showPercentageBar;
	private JCheckBox showSignature;
	private JCheckBox showFullyQualifiedNames;
	/**
	 * The chosen value is stored as the percentage base of the configuration.
	 */
	private EnumRadioGroup<PathStyle> percentageCalculation;
	private EnumRadioGroup<SizeUnit> sizeScale;
	private JCheckBox sortByAbsolute;
	private EnumRadioGroup<SortOrder> differenceSorting;
	
	private static final String settingsKey = "zendeno.views.memory.allocationHotspots.settings";
}
