package com.zendeno.frontend.allocations.view;

import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.view.state.SizeState;

import javax.swing.Box;

/**
 * Heap view with paging. restrictionState, the Pager, goes back to the first object when the object
 * set changes (onHide) and loads the object of a restored state (onRestore).
 */
public abstract class AbstractFilteredHeapView<V extends ViewPanel> extends AbstractHeapViewPanel<V> implements PagingListener
{
	private Pager restrictionState;

    protected AbstractFilteredHeapView(HeapViewPanel parent)
    {
        super(parent);
    }

    @Override
    public void onVisibilityChanged(boolean active) {
    	// Called before super, because super.onVisibilityChanged refreshes the view, which loads
    	// through the pager.
    	restrictionState.onHide();
    	super.onVisibilityChanged(active);
    }

    public Pager getRestrictionState()
    {
        return restrictionState;
    }

    @Override
    public void saveViewState(ViewStateBase state)
    {
        super.saveViewState(state);
        ((SizeState) state).setSize(restrictionState.getIndex());
    }

    @Override
    public void restoreViewState(ViewStateBase state)
    {
    	restrictionState.onRestore();
    	super.restoreViewState(state);
    }

    @Override
    public void onShow()
    {
        restrictionState.onRelease();
    }

    @Override
    protected void initComponents()
    {
        super.initComponents();

        // Created before the tool bar row is laid out, which adds the pager's controls.
        restrictionState = new Pager(this, this);
    }

    @Override
    protected void addButtons(Box box)
    {
    	// The paging controls go to the left of the inherited toolbar items.
    	restrictionState.addToolbar(box);

        super.addButtons(box);
    }

    @Override
    protected void addExtraButtons(Box box)
    {
        super.addExtraButtons(box);
        restrictionState.addStatusBar(box);
    }

    @Override
    public void setControlsEnabled(boolean visible)
    {
        super.setControlsEnabled(visible);
        restrictionState.setControlsEnabled(visible);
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
