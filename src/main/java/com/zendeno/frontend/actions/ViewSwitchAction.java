/*
 * The base class for the section-switching actions. Subclasses name a page class, and either a
 * click or a direct activate call asks the section panel to show that section with this action.
 * Its putValue override also stores a grayed large icon.
 */
package com.zendeno.frontend.actions;

import com.ui.widgets.IconUtils;
import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.SessionWindow;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public abstract class ViewSwitchAction extends ToolbarAction {

    public static final String LARGE_GRAYED_ICON_KEY = "largeGrayedIcon";

    private SessionWindow frame;

    public ViewSwitchAction(SessionWindow frame) {
        this.frame = frame;
    }

    public abstract Class getPageClass();

    public void actionPerformed(ActionEvent event) {
        activate();
    }

    public void activate() {
        frame.getSectionPanel().showSection(getPageClass(), this);
    }

    // every large icon also gets a grayed variant
    @Override
    public void putValue(String key, Object newValue) {
        super.putValue(key, newValue);
        if (key.equals("largeIcon")) {
            // The frame field is read here, so largeIcon may only be put after the constructor has
            // assigned frame. The subclasses do this by putting it after super(frame).
            putValue(LARGE_GRAYED_ICON_KEY, IconUtils.createGrayedIcon((Icon) newValue, frame.getWindow()));
        }
    }

}
