/*
 * Adds a description and a system flag to a profiling configuration, written as two extra
 * attributes after everything the base class writes and read back after the base values in the
 * same way, keeping the current value when an attribute is missing.
 */
package com.zendeno.frontend.settings2;

import org.jdom.Element;

public class ProfilingTemplate extends Persistable {
    private static final String DESCRIPTION_KEY = "description"; // NOI18N
    private static final String SYSTEM_KEY = "system"; // NOI18N

    private String description = "";
    /**
     * Has no setter here; it changes only when writeTo reads the system attribute from an element.
     */
    private boolean system = false;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSystem() {
        return system;
    }

    @Override
    public void readFrom(Element e) {
        super.readFrom(e);
        putAttribute(e, DESCRIPTION_KEY, description);
        putBooleanAttribute(e, SYSTEM_KEY, system);
    }

    @Override
    public void writeTo(Element e) {
        super.writeTo(e);
        description = getStringAttribute(e, DESCRIPTION_KEY, description);
        system = getBooleanAttribute(e, SYSTEM_KEY, system);
    }
}
