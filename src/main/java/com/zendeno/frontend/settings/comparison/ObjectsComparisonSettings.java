/*
 * Objects comparison dialog that edits the objects comparison settings taken from
 * ApplicationContext. It shows a size scale group, a PrimaryMeasurePanel and a DifferencesPanel in
 * one column. Load and save move values between those three controls and the same settings object.
 * The class shares its simple name with the settings model type, so that type is written with its
 * full package name.
 */
package com.zendeno.frontend.settings.comparison;

import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.choices.SizeUnit;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.settings.DifferencesPanel;
import com.zendeno.frontend.settings.PrimaryMeasurePanel;
import com.zendeno.frontend.settings.SettingsView;
import com.ui.widgets.EnumRadioGroup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class ObjectsComparisonSettings extends SettingsView<ComparisonFrontend>
{
	/**
	 * Creates a new instance
	 * 
	 * @param frontend the frontend
	 */
	public ObjectsComparisonSettings(ComparisonFrontend frontend)
	{
		super(frontend);
		setUseTabs(false);
		
		initDialog();
	}
	
	@Override
	public String getHelpKey()
	{
		return s_settingsKey;
	}

	@Override
	public com.zendeno.frontend.settings.hotspots.ObjectsComparisonSettings getSettings()
	{
		return ApplicationContext.getInstance().getComparisonSettings().getObjectsComparison();
	}

	@Override
	protected void loadFromModel()
	{
		com.zendeno.frontend.settings.hotspots.ObjectsComparisonSettings settings = getSettings();
		// The stored scale is read through getScale, while saveToModel writes it back through
		// setSizeScale.
		sizeScale.select(settings.getScale());
		
		differencesPanel.load(settings);
		// Each panel reads and writes its own part of the shared settings object.
		optionsPanel.loadFrom(settings);
	}

	@Override
	protected boolean saveToModel()
	{
		com.zendeno.frontend.settings.hotspots.ObjectsComparisonSettings settings = getSettings();
		settings.setSizeScale(sizeScale.getSelected());
		
		differencesPanel.save(settings);
		optionsPanel.saveTo(settings);
		
		return true;
	}

	@Override
	protected void createComponents()
	{
		super.createComponents();

		sizeScale = new EnumRadioGroup<>(SizeUnit.values());
		differencesPanel = new DifferencesPanel("Differences of Primary Measure");
		optionsPanel = new PrimaryMeasurePanel();
	}

	@Override
	protected void layoutDialog()
	{
		super.layoutDialog();
		setTitle("Objects Comparison View Settings");
		
		JPanel panel = getPlainPanel();
		panel.setLayout(new GridBagLayout());
		
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        
        // Rows from the top: size scale, primary measure options, differences, then an empty
        // filler with weighty 1 that absorbs extra height.
        panel.add(createGroupPanel("Size Scale", sizeScale), c);

		c.gridy++;
		panel.add(optionsPanel, c);

		c.gridy++;
		panel.add(differencesPanel, c);
		
		c.gridy++;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
        panel.add(new JPanel(), c);
	}

	private EnumRadioGroup<SizeUnit> sizeScale;
	private DifferencesPanel differencesPanel;
	private PrimaryMeasurePanel optionsPanel;
	
	private static final String s_settingsKey = "zendeno.comparisons.memory.objects.settings";
}
