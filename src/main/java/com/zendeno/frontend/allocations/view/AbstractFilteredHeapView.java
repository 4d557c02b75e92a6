package com.zendeno.frontend.allocations.view;

import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.view.state.SizeState;

import javax.swing.Box;

/**
 * Heap view with paging. restrictionState, the Pager, brackets activation with begin() and saving
 * with end().
 */
public abstract class AbstractFilteredHeapView<V extends ViewPanel> extends AbstractHeapViewPanel<V> implements PagingListener
{
	private Pager restrictionState;

    protected AbstractFilteredHeapView(HeapViewPanel parent)
    {
        super(parent);
    }

    @Override
    public void setActive(boolean active) {
    	// Called before super, because super.setActive refreshes the view, which loads through the
    	// pager.
    	restrictionState.begin();
    	super.setActive(active);
    }

    public Pager getRestrictionState()
    {
        return restrictionState;
    }

    @Override
    public void restoreState(ViewStateBase state)
    {
        super.restoreState(state);
        ((SizeState) state).setSize(restrictionState.getPageSize());
    }

    @Override
    public void saveState(ViewStateBase state)
    {
    	restrictionState.end();
    	super.saveState(state);
    }

    @Override
    protected void onReleaseState()
    {
        restrictionState.release();
    }

    @Override
    protected void initialize()
    {
        super.initialize();

        // Created after super.initialize, so overridden hooks reached from there must not use
        // restrictionState.
        restrictionState = new Pager(this, this);
    }

    @Override
    protected void addToolbarItems(Box box)
    {
    	// The paging controls go to the left of the inherited toolbar items.
    	restrictionState.addControls(box);

        super.addToolbarItems(box);
    }

    @Override
    protected void addFooterItems(Box box)
    {
        super.addFooterItems(box);
        restrictionState.addFooter(box);
    }

    @Override
    public void setSelectorVisible(boolean visible)
    {
        super.setSelectorVisible(visible);
        restrictionState.setPagingVisible(visible);
    }

    public void onLoadStart()
    {
    }

    public void onLoadEnd()
    {
    }

    public void onReset()
    {
    }
}
