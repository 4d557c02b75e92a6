package com.ui.platform;

/**
 * A setting with a fixed sequence of values, each known by a short key.
 */
public interface SequenceConfig<E> {
    String getKey();

    /**
     * The values in their fixed order.
     */
    E[] getAll();
}
