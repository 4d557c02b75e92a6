package com.zendeno.frontend.config;

import com.zendeno.frontend.settings2.ConfigBase;

import org.jdom.Element;

/**
 * Encapsulate the enabled state of a warning
 */
public class WarningConfig extends ConfigBase {
    private WarningType warning;
    private boolean enabled = true;

    public WarningConfig(WarningType warning) {
        this.warning = warning;
    }

    /**
     * Retrieve the warning type
     */
    public WarningType getWarning() {
        return warning;
    }

    /**
     * Determine whether this warning is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set the enabled status of this warning
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void readXml(Element element) {
        // The attribute name is the warning's key, so all warnings can sit as separate boolean
        // attributes on one element; enabled defaults to true when absent.
        enabled = readBoolean(element, warning.getKey(), enabled);
    }

    @Override
    public void writeXml(Element element) {
        writeBoolean(element, warning.getKey(), enabled);
    }

    @Override
    public String toString() {
        // Shows the description rather than the key, as WarningType.toString returns the key.
        return warning.getDescription();
    }
}
