/*
 * Declares what a memory view host supplies: an activation switch taking an update-link flag, its
 * view toolbar and its view filter action.
 */
package com.zendeno.frontend.aggregation;

import com.zendeno.frontend.views.memory.actions.ViewFilterAction;
import com.zendeno.frontend.views.memory.actions.ViewToolBar;

public interface MemoryViewHost {

    public void setActive(boolean updateLink);

    public ViewToolBar getToolBar();

    public ViewFilterAction getViewFilterAction();
}
