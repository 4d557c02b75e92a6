package com.zendeno.frontend.trigger3;

import org.jdom.Element;

import com.ui.platform.ValidationError;
import com.ui.platform.ValidationResult;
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
     * Reads the action's settings from its own element; subclasses add their values.
     */
    public void load(Element element) {
    }

    /**
     * Writes the action's settings into its own element; subclasses add their values.
     */
    public void save(Element element) {
    }

    /**
     * Returns the first problem with the action's settings, or null if they are valid.
     */
    public ValidationError validate() {
        return null;
    }

    /**
     * The validation result the actions table checks before the trigger is accepted.
     */
    @Override
    public ValidationResult getKind() {
        ValidationError error = validate();
        return error != null ? error : super.getKind();
    }

    /**
     * Throws NullPointerException for null text; whitespace-only text counts as blank.
     */
    protected boolean isNotBlank(String text) {
        return text.trim().length() > 0;
    }

}
