/*
 * Array state with one extra int flag, zero until set.
 */
package com.zendeno.frontend.view.state;

public class FlagState extends ArrayState
{
	private int flag;

	public int getFlag()
	{
		return flag;
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}
}
