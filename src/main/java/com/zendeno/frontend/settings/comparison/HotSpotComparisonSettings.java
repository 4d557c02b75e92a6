/*
 * Base dialog for hot spot comparison views. It lays out four rows in one column: a scale panel
 * supplied by the subclass, a node description with only the signature option, the differences
 * panel, and a filler. load and save cover only the signature and difference options, so
 * subclasses add their own scale handling around super calls.
 */
package com.zendeno.frontend.settings.comparison;

import com.zendeno.frontend.settings.hotspots.HotspotSettings;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.settings.DifferencesPanel;
import com.zendeno.frontend.settings.SettingsView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public abstract class HotSpotComparisonSettings extends SettingsView<ComparisonFrontend>
{
	/**
	 * Creates a new instance
	 * 
	 * @param frontend the frontend
	 */
	protected HotSpotComparisonSettings(ComparisonFrontend frontend)
	{
		super(frontend);
		setUseTabs(false);
		
		initDialog();
	}
	
	@Override
	public abstract HotspotSettings getSettings();

	protected abstract String getDifferenceLabel();

	@Override
	protected void loadFromModel()
	{
		HotspotSettings settings = getSettings();

		showSignature.setSelected(settings.isAlwaysShowSignature());
		
		differencesPanel.load(settings);
	}

	@Override
	protected boolean saveToModel()
	{
		HotspotSettings settings = getSettings();

		settings.setAlwaysShowSignature(showSignature.isSelected());

		differencesPanel.save(settings);
		
		return true;
	}

	@Override
	protected void createComponents()
	{
		super.createComponents();

		showSignature = new JCheckBox("Always show signature");
		// The label comes from the subclass's getDifferenceLabel, so that method must return a
		// value without relying on subclass fields.
		differencesPanel = new DifferencesPanel(getDifferenceLabel());
	}

	@Override
	protected void layoutDialog()
	{
		super.layoutDialog();
		setTitle(getComparisonDialogTitle());
		
		JPanel panel = getPlainPanel();
		panel.setLayout(new GridBagLayout());
		
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        
        panel.add(createSizeScalePanel(), c);

		c.gridy++;
		panel.add(createNodeDescriptionPanel(), c);
		
		c.gridy++;
		panel.add(differencesPanel, c);
		
		// The filler row takes all spare height with weighty 1, which keeps the three option rows
		// at the top.
		c.gridy++;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
        panel.add(new JPanel(), c);
	}

	protected abstract String getComparisonDialogTitle();
	
	/**
	 * Called during layout; the returned panel becomes row 0.
	 */
	protected abstract JPanel createSizeScalePanel();
	
	private JPanel createNodeDescriptionPanel()
	{
		JPanel panel = createBoxPanel("Node Description");
		panel.add(showSignature);
		
		return panel;
	}

	private JCheckBox showSignature;
	private DifferencesPanel differencesPanel;
}
