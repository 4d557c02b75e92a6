/*
 * Holds a count (inherited), an index, a selected reference display mode, and its own navigation
 * and array states. The two nested states are created with the object and have getters but no
 * setters, so callers fill them in place.
 */
package com.zendeno.frontend.view.state;

import com.zendeno.frontend.heapwalker.references2.ReferenceDisplayMode;

public class CompositeState extends CountState
{
	private NavigationState navigation = new NavigationState();
	private int index;
	private ArrayState arrayState = new ArrayState();
	private ReferenceDisplayMode selected;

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

	public ReferenceDisplayMode getSelected()
	{
		return selected;
	}

	public void setSelected(ReferenceDisplayMode selected)
	{
		this.selected = selected;
	}
}
