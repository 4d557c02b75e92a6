/*
 * Menu section for the recorded-objects view that adds clear, selection, mode-control and record
 * items to the shared aggregation menu. The record item is visible only while the recording scope
 * is not LIVE, both at build time and after each setRecordingMode call. The base constructor is
 * told not to initialize, so initialize runs only after owner has been stored.
 */
package com.zendeno.frontend.aggregation;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.memory.actions.GcModeControl;

import javax.swing.JMenuItem;

public class AggregationToolBar extends AggregationToolBarBase
{
    private GcModeControl modeSelector;

    private RecordedObjectsView owner;
    private JMenuItem recordingMenuItem;

    public AggregationToolBar(RecordedObjectsView owner)
    {
        super(owner, false);
        this.owner = owner;
        initialize();
    }

    /**
     * Needs buildMenu to have run first, because it creates modeSelector and recordingMenuItem.
     */
    public void setRecordingMode(ObjectScope mode)
    {
        modeSelector.setMode(mode);
        recordingMenuItem.setVisible(mode != ObjectScope.LIVE);
    }

    @Override
    protected void buildMenu(MenuBuilder menuBuilder)
    {
        super.buildMenu(menuBuilder);
        menuBuilder.createItemLast(owner.getClearAction(), MenuBuilder.PRIORITY_LOW);
        menuBuilder.createItemLast(owner.getSelectionAction(), MenuBuilder.PRIORITY_LOW);

        // The mode control works over the owner's liveness action and is added as a ready-made
        // item rather than created from an action.
        modeSelector = new GcModeControl(owner.getLivenessAction(), owner);
        modeSelector.setIcon(FrontendApplication.RECORD_MODE);
        menuBuilder.addItemLast(modeSelector, MenuBuilder.PRIORITY_MEDIUM);

        recordingMenuItem = menuBuilder.createItemLast(owner.getRecordAction(), MenuBuilder.PRIORITY_MEDIUM);
        recordingMenuItem.setVisible(owner.getRecordingMode() != ObjectScope.LIVE);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }
}
