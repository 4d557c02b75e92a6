/*
 * Base dialog for call tree comparison views. Subclasses supply the settings object, the title,
 * the difference label and any extra top rows through addOptionRows. The node description and
 * difference options go below those rows. saveToModel also records whether the difference options
 * or the common-call-stacks choice changed during the current showing, which callers read through
 * isSettingsChanged.
 */
package com.zendeno.frontend.settings.comparison;

import com.zendeno.frontend.settings.hotspots.DifferenceSettings;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.settings.DifferencesPanel;
import com.zendeno.frontend.settings.SettingsView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public abstract class CallTreeComparisonSettings extends SettingsView<ComparisonFrontend>
{
	/**
	 * Creates a new instance
	 * 
	 * @param frontend
	 */
	protected CallTreeComparisonSettings(ComparisonFrontend frontend)
	{
		super(frontend);
		
		setUseTabs(false);
		initDialog();
	}

	@Override
	public abstract DifferenceSettings getSettings();

	protected abstract String getComparisonDialogTitle();

	protected abstract String getDifferenceLabel();
	
	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
			settingsChanged = false;
		
		super.setVisible(visible);
	}
	
	/**
	 * Returns if the settings have been changed
	 * 
	 * @return <code>true</code> when the settings have been changed.
	 */
	public boolean isSettingsChanged()
	{
		return settingsChanged;
	}

	@Override
	protected boolean saveToModel()
	{
		DifferenceSettings settings = getSettings();

		// The flag compares the controls against the values still stored. It must be computed
		// before the writes below, because afterwards the two always match and the flag would
		// always be false.
		settingsChanged = differencesPanel.isModified(settings) || onlyCommonCallStacks.isSelected() != settings.isShowCommonOnly();

		settings.setShowPercentageBar(showPercentageBar.isSelected());
		settings.setAlwaysShowFqn(showFullyQualifiedNames.isSelected());
		settings.setAlwaysShowSignature(showSignature.isSelected());

		differencesPanel.save(settings);
		
		settings.setShowCommonOnly(onlyCommonCallStacks.isSelected());
		
		return true;
	}

	@Override
	protected void loadFromModel()
	{
		DifferenceSettings settings = getSettings();
		
		showPercentageBar.setSelected(settings.isShowPercentageBar());
		showFullyQualifiedNames.setSelected(settings.isAlwaysShowFqn());
		showSignature.setSelected(settings.isAlwaysShowSignature());
		
		differencesPanel.load(settings);
		onlyCommonCallStacks.setSelected(settings.isShowCommonOnly());
	}

	@Override
	protected void createComponents()
	{
		super.createComponents();

		showPercentageBar = new JCheckBox("Show percentage bar");
		showFullyQualifiedNames = new JCheckBox("Always show fully qualified names");
		showSignature = new JCheckBox("Always show signature");
		// The label comes from the subclass, so getDifferenceLabel must not depend on fields the
		// subclass has yet to create.
		differencesPanel = new DifferencesPanel(getDifferenceLabel());
		onlyCommonCallStacks = new JCheckBox("Only show call stacks that appear in both snapshots");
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

        // Subclass rows start at gridy 0 and must leave gridy at the next free row. With the
        // default empty hook, the node description lands on row 0.
        addOptionRows(panel, c);
		
		panel.add(createNodeDescriptionPanel(), c);
		
		c.gridy++;
		panel.add(differencesPanel, c);

		c.gridy++;
		// The common-call-stacks box is placed inside the differences panel rather than in a grid
		// row of its own.
		differencesPanel.add(onlyCommonCallStacks);

		c.gridy++;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
        panel.add(new JPanel(), c);
	}
	
	/**
	 * Does nothing by default, so subclasses without extra options need not override it.
	 */
	protected void addOptionRows(JPanel panel, GridBagConstraints c)
	{
	}

	private JPanel createNodeDescriptionPanel()
	{
		JPanel panel = createBoxPanel("Node Description");
		
		panel.add(showPercentageBar);
		panel.add(showFullyQualifiedNames);
		panel.add(showSignature);
		
		return panel;
	}
	
	private JCheckBox showPercentageBar;
	private JCheckBox showSignature;
	private JCheckBox showFullyQualifiedNames;
	private DifferencesPanel differencesPanel;
	private JCheckBox onlyCommonCallStacks;
	private boolean	settingsChanged;
}
