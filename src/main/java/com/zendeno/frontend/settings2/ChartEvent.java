package com.zendeno.frontend.settings2;

import java.util.EventObject;

/**
 * Event carrying a text message beside its source; EventObject rejects a null source.
 */
public class ChartEvent extends EventObject {
    private String message;

    public ChartEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
