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

    /**
     * For a change of view settings, the message is the class name of the changed settings.
     */
    public String getClassName() {
        return getMessage();
    }

    public String getSettingsName() {
        return getMessage();
    }

    public String getViewName() {
        return getMessage();
    }

    public String getKey() {
        return getMessage();
    }
}
