/*
 * A SingleItemMessage whose only change is to turn on the alternate item.
 */
package com.zendeno.core.comm.messages;

public class SimpleResponse extends SingleItemMessage {

    @Override
    protected boolean useAlternateItem() {
        return true;
    }
}
