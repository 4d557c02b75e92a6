package com.zendeno.frontend.trigger3;

import com.zendeno.frontend.settings2.ConfigBase;

/**
 * Base of all action configurations; the XML name becomes the element name written by Trigger.
 */
public abstract class Action2 extends ConfigBase {
    private String xmlName;

    protected Action2(String xmlName) {
        this.xmlName = xmlName;
    }

    public String getXmlName() {
        return xmlName;
    }

    /**
     * Throws NullPointerException for null text; whitespace-only text counts as blank.
     */
    protected boolean isNotBlank(String text) {
        return text.trim().length() > 0;
    }

}
