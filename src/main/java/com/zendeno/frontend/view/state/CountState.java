/*
 * View state holding a single count, which is zero until set.
 */
package com.zendeno.frontend.view.state;

import com.zendeno.frontend.heapwalker.ViewStateBase;

public class CountState extends ViewStateBase
{
	private int count;

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}
}
