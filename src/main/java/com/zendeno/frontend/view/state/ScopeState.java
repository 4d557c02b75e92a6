/*
 * Navigation state that also keeps a call tree model plus start, end and depth ints. The ints are
 * zero until set and are stored without any check.
 */
package com.zendeno.frontend.view.state;

import com.zendeno.frontend.calltree.CallTreeModel;

public class ScopeState extends NavigationState
{
	private CallTreeModel root;
	private int start;
	private int end;
	private int depth;

	public CallTreeModel getRoot()
	{
		return root;
	}

	public void setRoot(CallTreeModel root)
	{
		this.root = root;
	}

	public int getStart()
	{
		return start;
	}

	public void setStart(int start)
	{
		this.start = start;
	}

	public int getEnd()
	{
		return end;
	}

	public void setEnd(int end)
	{
		this.end = end;
	}

	public int getDepth()
	{
		return depth;
	}

	public void setDepth(int depth)
	{
		this.depth = depth;
	}
}
