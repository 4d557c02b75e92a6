package com.zendeno.frontend.views;

/**
 * A view that is one named tab of a section; as a ViewRegistry it tells the session controller
 * whether it is showing data of a kind.
 */
public interface TabView extends ViewRegistry {

    /** The name of this view's tab, e.g. "ThreadMonitor". */
    String getTabName();
}
