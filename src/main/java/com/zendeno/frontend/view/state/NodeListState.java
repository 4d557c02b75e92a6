/*
 * View state holding a list of IntRange nodes, stored as given without a copy and null until set.
 */
package com.zendeno.frontend.view.state;

import com.zendeno.frontend.chart.IntRange;
import com.zendeno.frontend.heapwalker.ViewStateBase;

import java.util.List;

public class NodeListState extends ViewStateBase
{
	private List<IntRange> nodes;

	public List<IntRange> getNodes()
	{
		return nodes;
	}

	public void setNodes(List<IntRange> nodes)
	{
		this.nodes = nodes;
	}
}
