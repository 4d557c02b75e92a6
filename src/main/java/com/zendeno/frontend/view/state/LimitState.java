/*
 * Size state with one extra int limit, zero until set.
 */
package com.zendeno.frontend.view.state;

public class LimitState extends SizeState
{
	private int limit;

	public int getLimit()
	{
		return limit;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}
}
