/*
 * Callback interface through which listeners receive ModelEvent instances.
 */
package com.welneria.obf.tree;

import java.util.EventListener;

public interface ViewListener extends EventListener {
    void handleEvent(ModelEvent event);
}
