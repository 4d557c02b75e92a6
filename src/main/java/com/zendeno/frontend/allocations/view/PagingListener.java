package com.zendeno.frontend.allocations.view;

/**
 * Told by a {@link Pager} when it starts and ends loading an object of the current object set, and
 * when it goes back to the first object.
 */
public interface PagingListener
{
    void onLoadStart();

    void onLoadEnd();

    void onReset();
}
