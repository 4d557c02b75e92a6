package com.zendeno.frontend.view.state;

import com.zendeno.frontend.view.heapwalker.ui.references.tree.ReferenceTree;

/**
 * Count state that combines a navigation state and an array state. Both are created eagerly and
 * never replaced, so callers fill them in place.
 */
public class CompositeState extends CountState
{
	private NavigationState navigation = new NavigationState();
	private int index;
	private ArrayState arrayState = new ArrayState();
	private ReferenceTree selected;

	public ArrayState getArrayState()
	{
		return arrayState;
	}

	public NavigationState getNavigation()
	{
		return navigation;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public ReferenceTree getSelected()
	{
		return selected;
	}

	public void setSelected(ReferenceTree selected)
	{
		this.selected = selected;
	}
}
