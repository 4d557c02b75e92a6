package com.zendeno.frontend.ui.views.modes;

import com.zendeno.frontend.ui.InitializableMenu;

/**
 * Context menu of an alternative view mode of a view, e.g. of a tree map. Subclasses build their
 * entries in buildMenu; the menu is built by the constructor.
 */
public abstract class ViewMenuBuilder extends InitializableMenu {
    /**
     * Pass false when buildMenu needs subclass fields: they are not set yet while this constructor
     * runs, so the subclass calls initialize() later.
     */
    protected ViewMenuBuilder(boolean initialize) {
        if (initialize) {
            initialize();
        }
    }
}
