/*
 * Telemetry comparison dialog on top of SettingsViewBase. It adds a snapshot symbol radio group
 * below the superclass's bottom controls and keeps that symbol in the telemetry comparison chart
 * settings from ApplicationContext. The superclass loads its options first and saves its options
 * last.
 */
package com.zendeno.frontend.settings.comparison;

import com.zendeno.core.charts.TelemetryType;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings.views.SnapshotGraphConfig;
import com.zendeno.frontend.choices.MarkerShape;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.settings.SettingsViewBase;
import com.ui.widgets.EnumRadioGroup;

import java.awt.GridBagConstraints;

import javax.swing.JPanel;

/**
 * The comparison telemetry settings.
 */
public class TelemetryComparisonSettings extends SettingsViewBase <ComparisonFrontend>
{
	public TelemetryComparisonSettings(ComparisonFrontend frontend, TelemetryType settings)
	{
		super(frontend, settings);
		
		initDialog();
	}

	@Override
	public String getHelpKey()
	{
		return settingsKey;
	}

	@Override
	protected void loadFromModel()
	{
		super.loadFromModel();
		
		snapshotSymbol.select(getChartSettings().getSnapshotSymbol());
	}

	@Override
	protected boolean saveToModel()
	{
		// The symbol is stored before the superclass saves, and the superclass result is passed on
		// unchanged.
		getChartSettings().setSnapshotSymbol(snapshotSymbol.getSelected());
		
		return super.saveToModel();
	}

	@Override
	protected SnapshotGraphConfig getChartSettings()
	{
		return ApplicationContext.getInstance().getComparisonSettings().getTelemetryComparison();
	}

	@Override
	protected String getDisplayName()
	{
		return "Telemetry comparison";
	}

	protected boolean supportsSymbols()
	{
		return true;
	}

	@Override
	protected void createComponents()
	{
		super.createComponents();
		
		snapshotSymbol = new EnumRadioGroup<MarkerShape>(MarkerShape.values());
	}
	
	@Override
	protected void addBottomControls(JPanel panel, GridBagConstraints c)
	{
		// The superclass adds its rows first. Raising gridy afterwards puts the symbol group on
		// the row below the last one it used.
		super.addBottomControls(panel, c);
		
		c.gridy++;
		panel.add(createGroupPanel("Symbol for Snapshot Points", snapshotSymbol), c);
	}
	
	private EnumRadioGroup<MarkerShape> snapshotSymbol;
	
	private static final String settingsKey = "zendeno.comparisons.telemetry.settings";
}
