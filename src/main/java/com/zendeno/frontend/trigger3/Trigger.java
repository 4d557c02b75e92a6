/*
 * Holds the settings shared by every trigger kind: an enabled flag, an optional group id, a
 * description mode with manual text, and an ordered list of actions, all persisted to a JDOM
 * element. writeTo puts the shared fields on the trigger's own element and nests one actions
 * element holding a child per action. readFrom reverses this, creating each action through
 * ActionType.forKey and createAction and letting it load its own child. Subclasses supply
 * computeDescription, and getDescription caches its result until clearCachedDescription is called.
 */
package com.zendeno.frontend.trigger3;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import com.zendeno.frontend.settings2.ConfigBase;

public abstract class Trigger extends ConfigBase implements Cloneable {
    private String xmlName;

    private boolean enabled = true;
    private boolean useGroupId = false;
    private String groupId = "";

    private TriggerMode descriptionType = TriggerMode.AUTOMATIC;
    private String manualDescription = "";

    /**
     * This is the live list returned by getActions; setActions swaps the reference, and
     * readActions then clears and refills whichever list is current.
     */
    private List<Action2> actions;

    /**
     * Null means not yet computed; getDescription fills it lazily, and none of the setters here
     * clear it.
     */
    private String cachedDescription = null;

    protected Trigger(String xmlName) {
        this.xmlName = xmlName;
        actions = new ArrayList<Action2>();
    }

    public void clearCachedDescription() {
        cachedDescription = null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Each setter fires before assigning, so the event gets the old value from the field and
        // the new one from the argument.
        fireBooleanChange("enabled", this.enabled, enabled);
        this.enabled = enabled;
    }

    public boolean isUseGroupId() {
        return useGroupId;
    }

    public void setUseGroupId(boolean useGroupId) {
        fireBooleanChange("useGroupId", this.useGroupId, useGroupId);
        this.useGroupId = useGroupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        fireStringChange("groupId", this.groupId, groupId);
        this.groupId = groupId;
    }

    public List<Action2> getActions() {
        return actions;
    }

    /**
     * Stores the caller's list by reference and fires no change event.
     */
    public void setActions(List<Action2> actions) {
        this.actions = actions;
    }

    public TriggerMode getDescriptionType() {
        return descriptionType;
    }

    public void setDescriptionType(TriggerMode descriptionType) {
        fireEnumChange("descriptionType", this.descriptionType, descriptionType);
        this.descriptionType = descriptionType;
    }

    public String getManualDescription() {
        return manualDescription;
    }

    public void setManualDescription(String manualDescription) {
        fireStringChange("manualDescription", this.manualDescription, manualDescription);
        this.manualDescription = manualDescription;
    }

    public String getXmlName() {
        return xmlName;
    }

    @Override
    public void readFrom(Element element) {
        super.readFrom(element);
        readActions(element);
    }

    @Override
    public void writeTo(Element element) {
        super.writeTo(element);
        writeActions(element);
    }

    protected abstract String computeDescription();

    /**
     * Clears the list first, so rereading from an element without an actions child leaves no
     * actions. The enabled, group and description fields are read only once that child is found;
     * otherwise they keep their current values. Children with no matching ActionType key are
     * skipped, and the rest are added in document order.
     */
    private void readActions(Element element) {
        actions.clear();
        Element element2 = element.getChild("actions");
        if (element2 == null) {
            return;
        }
        enabled = readBoolean(element, "enabled", enabled);
        groupId = readString(element, "groupId", groupId);
        useGroupId = readBoolean(element, "useGroupId", useGroupId);
        descriptionType = readEnum(element, "descriptionType", descriptionType);
        manualDescription = readString(element, "manualDescription", manualDescription);
        for (Element element3 : (List<Element>) element2.getChildren()) {
            ActionType type = ActionType.forKey(element3.getName());
            if (type != null) {
                Action2 action = type.createAction();
                action.load(element3);
                actions.add(action);
            }
        }
    }

    /**
     * writeActions always appends an actions element, empty if there are no actions, which
     * readActions needs before it rereads the shared fields.
     */
    private void writeActions(Element element) {
        writeBoolean(element, "enabled", enabled);
        writeString(element, "groupId", groupId);
        writeBoolean(element, "useGroupId", useGroupId);
        writeEnum(element, "descriptionType", descriptionType);
        writeString(element, "manualDescription", manualDescription);
        Element element2 = new Element("actions");
        for (Action2 action : actions) {
            Element element3 = new Element(action.getXmlName());
            action.save(element3);
            element2.addContent(element3);
        }
        element.addContent(element2);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        registerListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        unregisterListener(listener);
    }

    public void init() {
    }

    /**
     * MANUAL mode returns the stored text and ignores the cache. Any other mode runs
     * computeDescription once and reuses the result: a first AUTOMATIC call computes it, and a
     * second returns the same string without calling it. After inputs change,
     * clearCachedDescription must be called.
     */
    public String getDescription() {
        if (descriptionType == TriggerMode.MANUAL) {
            return manualDescription;
        }
        if (cachedDescription == null) {
            cachedDescription = computeDescription();
        }
        return cachedDescription;
    }

    /**
     * The CloneNotSupportedException branch returns null.
     */
    public Trigger copy() {
        try {
            Trigger clone = (Trigger) clone();
            clone.setUniqueId(clone.getUniqueId());
            return clone;
        } catch (CloneNotSupportedException e) {
            // impossible, we are cloneable
            return null;
        }
    }

}
