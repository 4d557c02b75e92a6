/*
 * Holds the TelemetryType passed at construction and hands it to subclasses through
 * getTelemetryType; the window goes to the ViewBase superclass.
 */
package com.zendeno.frontend.settings;

import com.zendeno.core.charts.TelemetryType;
import com.zendeno.frontend.FrontendView;

public abstract class SettingsViewBase <W extends FrontendView> extends ViewBase <W>
{
	private TelemetryType settings;
	
	protected SettingsViewBase(W window, TelemetryType settings)
	{
		super(window);
		
		this.settings = settings;
	}
	
	/**
	 * Returns the settings
	 * 
	 * @return the settings
	 */
	protected TelemetryType getTelemetryType()
	{
		return settings;
	}
}
