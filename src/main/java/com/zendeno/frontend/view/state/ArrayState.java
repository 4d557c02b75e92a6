/*
 * Holder for an index array and two arrays of TableSupport. The setters store the arrays as given
 * without copying, so later changes by the caller show through.
 */
package com.zendeno.frontend.view.state;

import com.A.A.B.tree2.TableSupport;
import com.zendeno.frontend.heapwalker.ViewStateBase;

public class ArrayState extends ViewStateBase
{
	private int[] indices;
	private TableSupport[] primary;
	private TableSupport[] secondary;

	public int[] getIndices()
	{
		return indices;
	}

	public void setIndices(int[] indices)
	{
		this.indices = indices;
	}

	public TableSupport[] getPrimary()
	{
		return primary;
	}

	public void setPrimary(TableSupport[] primary)
	{
		this.primary = primary;
	}

	public TableSupport[] getSecondary()
	{
		return secondary;
	}

	public void setSecondary(TableSupport[] secondary)
	{
		this.secondary = secondary;
	}
}
