/*
 * Names an action kind and supplies the Action2 class built for it.
 */
package com.zendeno.frontend.trigger3;

public interface ActionKind {
    String getName();

    Class<? extends Action2> getCommandClass();
}
