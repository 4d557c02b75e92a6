/*
 * Lists two sort choices, by values or by percentages. Each has a short code returned by getCode
 * and getKey, and a label returned by toString for display.
 */
package com.zendeno.frontend.settings.hotspots;

import com.ui.platform.EnumOptions;

public enum SortOrder implements EnumOptions<SortOrder>
{
	VALUES("1", "Sort by values"),
	PERCENTAGES("2", "Sort by percentages");

	private String code;
	private String label;

	SortOrder(String code, String label)
	{
		this.code = code;
		this.label = label;
	}

	public String getCode()
	{
		return code;
	}

	/**
	 * all and getOptions both return values(), which yields a new array on each call, so changing
	 * the result does not affect the enum.
	 */
	public SortOrder[] all()
	{
		return values();
	}

	@Override
	public String toString()
	{
		return label;
	}

	public String getKey() {
		return getCode();
	}

	public SortOrder[] getOptions() {
		return values();
	}
}
