/*
 * Attaches a Pager to a tree view and forwards the view's lifecycle to it. The pager is built in
 * initComponents with this view as both its owner and its paging listener. Its toolbar is placed
 * before the inherited buttons and its status bar after the inherited extra buttons. Hide,
 * restore, show and enable calls reach the pager, and a saved state records the pager's index as
 * its count.
 */
package com.zendeno.frontend.allocations.view;

import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.view.state.CountState;

import javax.swing.Box;

public abstract class AbstractPagedView extends BaseTreeView implements PagingListener {
    /**
     * Assigned only in initComponents, so every method that forwards to the pager needs
     * initComponents to have run first.
     */
    private Pager pager;

    protected AbstractPagedView(HeapViewPanel heapViewPanel) {
        super(heapViewPanel, true);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Runs on every visibility change, whether visible is true or false, and before the
        // superclass reacts.
        pager.onHide();
        super.onVisibilityChanged(visible);
    }

    public Pager getPager() {
        return pager;
    }

    @Override
    public void saveViewState(ViewStateBase state) {
        super.saveViewState(state);
        // The state must be a CountState; any other ViewStateBase throws ClassCastException here.
        CountState countState = (CountState) state;
        countState.setCount(pager.getIndex());
    }

    @Override
    public void restoreViewState(ViewStateBase state) {
        // The pager is notified before the inherited restore runs.
        pager.onRestore();
        super.restoreViewState(state);
    }

    @Override
    public void onShow() {
        pager.onRelease();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        pager = new Pager(this, this);
    }

    @Override
    protected void addButtons(Box box) {
        // The paging toolbar comes ahead of the inherited buttons in the box.
        pager.addToolbar(box);
        super.addButtons(box);
    }

    @Override
    protected void addExtraButtons(Box box) {
        super.addExtraButtons(box);
        // The status bar follows the inherited extra buttons.
        pager.addStatusBar(box);
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        super.setControlsEnabled(enabled);
        pager.setControlsEnabled(enabled);
    }

    /**
     * Empty hooks of PagingListener that subclasses may override.
     */
    public void onLoadEnd() {
    }

    public void onReset() {
    }

    public void onLoadStart() {
    }
}
