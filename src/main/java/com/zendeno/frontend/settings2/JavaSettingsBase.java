/*
 * Gives settings an id and a name and persists both as attributes, with the id created on demand
 * from the application context.
 */
package com.zendeno.frontend.settings2;

import com.A.A.B.chooser.Labeled;
import com.A.A.B.chooser.NamedItem;

import org.jdom.Element;

public abstract class JavaSettingsBase extends ConfigBase implements Cloneable, NamedItem, Labeled {
    private static final String ID_KEY = "id";
    private static final String NAME_KEY = "name";

    private String id = null;
    /**
     * Set through the overridable defaultName during construction, before any subclass field or
     * constructor body runs, so an override must not rely on subclass fields.
     */
    private String name = defaultName();

    public String getLabel() {
        // The id is created on the first request and kept after that, so writeXml, which calls
        // getLabel, also assigns an id to settings that had none.
        if (id == null) {
            id = ApplicationContext.current().generateId();
        }

        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name of new settings; subclasses that are created by the user give one.
     */
    protected String defaultName() {
        return "";
    }

    @Override
    public void writeXml(Element parent) {
        putAttribute(parent, ID_KEY, getLabel());
        putAttribute(parent, NAME_KEY, name);
    }

    @Override
    public void readXml(Element parent) {
        id = getStringAttribute(parent, ID_KEY, id);
        // An absent name falls back to the id just read, not to the current name.
        name = getStringAttribute(parent, NAME_KEY, id);
    }

    public void copyNameFrom(JavaSettingsBase newSettings) {
        this.name = newSettings.name;
    }

    @Override
    public String toString() {
        return name;
    }
}
