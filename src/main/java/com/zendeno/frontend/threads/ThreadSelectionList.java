/*
 * A popup list whose menu holds a SelectionPanel for the owning view; the panel is enabled only
 * while the selected value is a ThreadSnapshot.
 */
package com.zendeno.frontend.threads;

import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.frontend.views.threads.selection.SelectionPanel;
import com.ui.widgets.DialogKeyBinder;
import com.ui.widgets.PopupList;
import com.app.ui.menu.MenuBuilder;

/**
 * List for selecting threads with a popup menu.
 */
public class ThreadSelectionList extends PopupList {

    private SelectionPanel selectionPanel;

    public ThreadSelectionList(ThreadDumpsView owner) {
        selectionPanel = new SelectionPanel(owner);

        DialogKeyBinder.bind(0, this, selectionPanel);
    }

    @Override
    protected void fireSelectionValueChanged(
        int first, int last, boolean isAdjusting
    ) {
        super.fireSelectionValueChanged(first, last, isAdjusting);
        // With no selection getSelectedValue yields null, so instanceof is false and the panel is
        // disabled.
        selectionPanel.setEnabled(getSelectedValue() instanceof ThreadSnapshot);
    }

    @Override
    protected void configurePopup(MenuBuilder menuBuilder) {
        // The one selection panel, built in the constructor, is reused for every popup shown.
        menuBuilder.createItemLast(selectionPanel, MenuBuilder.PRIORITY_MEDIUM);
    }

}
