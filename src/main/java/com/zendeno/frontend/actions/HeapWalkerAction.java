/*
 * A view-switch action for the heap walker section. It sets its own name, icons and tooltip, and
 * returns HeapWalkerView as the page class that ViewSwitchAction shows on a click.
 */
package com.zendeno.frontend.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.views.HeapWalkerView;

import javax.swing.Action;
import javax.swing.Icon;

public class HeapWalkerAction extends ViewSwitchAction {

    private static final Icon heapSmallIcon = FrontendApplication.loadIcon("heapwalker_16.png");
    /**
     * The large icon file is named with _32, like the other view-switch actions, while the plain
     * toolbar actions here load _24 files.
     */
    private static final Icon heapLargeIcon = FrontendApplication.loadIcon("heapwalker_32.png");

    public HeapWalkerAction(SessionWindow frame) {
        super(frame);

        putValue(Action.NAME, "Heap Walker");
        putValue(Action.SMALL_ICON, heapSmallIcon);
        putValue("largeIcon", heapLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, "Switch to the heap walker view section");
    }

    @Override
    public Class getPageClass() {
        return HeapWalkerView.class;
    }
}
