/*
 * Array state with one extra int size, zero until set.
 */
package com.zendeno.frontend.view.state;

public class SizeState extends ArrayState
{
	private int size;

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}
}
