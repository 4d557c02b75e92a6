/*
 * Three ways to read a telemetry value, each with a display label and a key. fromKey maps a null
 * key to CURRENT and an unknown key to null.
 */
package com.zendeno.frontend.compare.options;

import com.zendeno.core.comm.message.Labeled;

public enum TelemetryValueMode implements Labeled
{
	CURRENT	("Current value (when snapshot was saved)", "current"),
	MAXIMUM	("Maximum value", "maximum"),
	BOOKMARK	("Value at bookmark", "bookmark");

	private String label;
	private String key;


	public static TelemetryValueMode fromKey(String key)
	{
		if (key == null)
			return CURRENT;

		for (TelemetryValueMode mode : values())
		{
			if (mode.getKey().equals(key))
				return mode;
		}

		return null;
	}

	TelemetryValueMode(String label, String key)
	{
		this.label = label;
		this.key = key;
	}

	public String getLabel()
	{
		return label;
	}

	public String getKey()
	{
		return key;
	}

	@Override
	public String toString()
	{
		// The label doubles as the display text in widgets that call toString.
		return label;
	}
}
