/*
 * Adds one string, the external key, to the profile template's persisted state, written as an
 * attribute on the same element after the template's own.
 */
package com.zendeno.frontend.settings2;

import org.jdom.Element;

public class ExternalKeySessionConfig extends ProfileTemplate {
    private static final String EXTERNAL_KEY_TAG = "externalKey";

    private String externalKey = "";

    // -------------------------------------------------------------------
    // ExternalKeySessionConfig methods
    // -------------------------------------------------------------------

    public String getExternalKey() {
        return externalKey;
    }

    public void setExternalKey(String externalKey) {
        this.externalKey = externalKey;
    }

    // -------------------------------------------------------------------
    // XmlPropertyBean methods
    // -------------------------------------------------------------------

    @Override
    public void writeXml(Element parent) {
        super.writeXml(parent);
        putAttribute(parent, EXTERNAL_KEY_TAG, externalKey);
    }

    @Override
    public void readXml(Element parent) {
        super.readXml(parent);
        // An absent attribute keeps the current value, which starts as an empty string.
        externalKey = getStringAttribute(parent, EXTERNAL_KEY_TAG, externalKey);
    }
}
