/*
 * Serves as the base for actions that act on a set of recording kinds, tracking which
 * RecordingType values are enabled. Persistence writes one child element per type, named by the
 * type's key. The loadType and saveType hooks let subclasses add their own per-type entries inside
 * that child.
 */
package com.zendeno.frontend.commands;

import java.util.EnumSet;

import org.jdom.Element;

import com.zendeno.frontend.trigger3.Action2;

public abstract class RecordingCommand extends Action2 {
    private EnumSet<RecordingType> enabledTypes = EnumSet.noneOf(RecordingType.class);

    protected RecordingCommand(String name) {
        super(name);
    }

    public boolean isEnabled(RecordingType type) {
        return enabledTypes.contains(type);
    }

    /**
     * add and remove return whether the set changed, so enabling a type that is already enabled
     * reports nothing; a real change is reported under "enabled" with null values.
     */
    public void setEnabled(RecordingType type, boolean enabled) {
        boolean changed;
        if (enabled)
            changed = enabledTypes.add(type);
        else
            changed = enabledTypes.remove(type);

        if (changed)
            stringChanged("enabled", null, null);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // A type whose child element is missing is skipped, so its enabled state stays as it was.
        for (RecordingType type : RecordingType.values()) {
            Element typeElement = element.getChild(type.getKey());
            if (typeElement != null) {
                loadType(typeElement, type);
            }
        }
    }

    protected void loadType(Element element, RecordingType type) {
        if (readBoolean(element, "enabled", false)) {
            enabledTypes.add(type);
        }
    }

    @Override
    public void save(Element element) {
        super.save(element);
        // Every type gets a child, even a disabled one, which then carries enabled set to false.
        for (RecordingType type : RecordingType.values()) {
            Element typeElement = new Element(type.getKey());
            saveType(typeElement, type);
            element.addContent(typeElement);
        }
    }

    protected void saveType(Element element, RecordingType type) {
        writeBoolean(element, "enabled", enabledTypes.contains(type));
    }

}
