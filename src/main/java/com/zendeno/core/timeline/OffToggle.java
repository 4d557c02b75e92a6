package com.zendeno.core.timeline;

/**
 * Toggle that is always off.
 */
public class OffToggle implements Toggle
{
	/**
	 * Created lazily and without synchronization; concurrent first calls may create more than one
	 * instance.
	 */
	private static OffToggle instance;

	public static OffToggle getInstance()
	{
		if (instance == null)
		{
			instance = new OffToggle();
		}
		return instance;
	}

	/**
	 * @return
	 * 
	 *         return false as always toggle is off
	 */
	public boolean isOn()
	{
		return false;
	}
}
