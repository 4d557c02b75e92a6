/*
 * A trigger container with a display name and an id that is generated from the application context
 * the first time it is needed. getLabel returns that id, and writeTo always saves it.
 */
package com.zendeno.frontend.trigger3;

import org.jdom.Element;

import com.A.A.B.chooser.Labeled;
import com.A.A.B.chooser.NamedItem;
import com.zendeno.frontend.settings2.ApplicationContext;

public class TriggerGroup extends TriggerContainer implements NamedItem, Labeled {
    private static final String ID = "id";
    private static final String NAME = "name";
    
    private String id = null;
    private String name = "";

    public String getLabel() {
        // A group read from an element that has an id keeps it, since readFrom assigns id before
        // any later getLabel call.
        if (id == null) {
            id = ApplicationContext.current().generateId();
        }
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeTo(Element element) {
        super.writeTo(element);
        writeString(element, ID, getLabel());
        writeString(element, NAME, name);
    }

    @Override
    public void readFrom(Element element) {
        super.readFrom(element);
        id = readString(element, ID, id);
        name = readString(element, NAME, name);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Gives config the empty trigger list of a new group instead of this group's triggers; the
     * unique id set on that temporary group does not reach config.
     */
    public void applyTo(LogOutputSettings config) {
        String uniqueId = getUniqueId();
        TriggerGroup emptyGroup = new TriggerGroup();
        emptyGroup.setUniqueId(uniqueId);
        config.setTriggers(emptyGroup.getTriggers());
    }
}
