package com.zendeno.core.timeline;

/**
 * Boolean switch passed to models and telemetry.
 */
public interface Toggle
{
	/**
	 * @return true if the toggle is on.
	 */
	boolean isOn();
}
