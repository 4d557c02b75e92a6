package com.zendeno.core.timeline;

/**
 * Class encapsulating common functionality of buffers that have a name and that
 * can be hidden
 */
public abstract class NamedBuffer extends SampleBuffer
{
	/**
	 * Hides the sample buffer behind a name and a hidden flag; the flag has no effect inside this
	 * class.
	 */
	private String name;
	private boolean hidden;

	/**
	 * Assign given name to field name
	 * 
	 * @param name
	 *            name to be assigned
	 */
	public NamedBuffer(String name)
	{
		super();
		this.name = name;
	}

	/**
	 * Get name element
	 * 
	 * @return name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Set given name to name element
	 * 
	 * @param name
	 *            String to be set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Set hidden field
	 * 
	 * @param hidden
	 *            true to set and false otherwise
	 */
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	/**
	 * return true if this object is hidden
	 * 
	 * @return
	 */
	public boolean isHidden()
	{
		return hidden;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	private boolean selected;
}
