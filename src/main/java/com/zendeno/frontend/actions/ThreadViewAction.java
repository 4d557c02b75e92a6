/*
 * A view-switch action for the threads section. It sets labels and icons and names ThreadsView as
 * the page class that ViewSwitchAction shows on each click.
 */
package com.zendeno.frontend.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.views.ThreadsView;

import javax.swing.Action;
import javax.swing.Icon;

public class ThreadViewAction extends ViewSwitchAction {

    private static final Icon threadsSmallIcon = FrontendApplication.loadIcon("threads_16.png");
    private static final Icon threadsLargeIcon = FrontendApplication.loadIcon("threads_32.png");

    public ThreadViewAction(SessionWindow frame) {
        super(frame);

        putValue(Action.NAME, "Thread Views");
        putValue(Action.SMALL_ICON, threadsSmallIcon);
        // As in the other sections, largeIcon also yields a grayed icon that
        // ViewSwitchAction.putValue stores.
        putValue("largeIcon", threadsLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, "Switch to the threads view section");
    }

    @Override
    public Class getPageClass() {
        return ThreadsView.class;
    }
}
