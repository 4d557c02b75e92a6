/*
 * Keeps an ordered list of triggers and persists them as child elements of one JDOM element, each
 * named by its trigger's XML name. readFrom and readXml replace the list with one trigger per
 * child whose name TriggerType.forKey recognizes; each is created by createTrigger and filled by
 * its own readFrom. writeTo and writeXml append one child per trigger after the ConfigBase state.
 */
package com.zendeno.frontend.trigger3;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import com.zendeno.frontend.settings2.ConfigBase;

public abstract class TriggerContainer extends ConfigBase {
    private List<Trigger> triggers = new ArrayList<Trigger>();

    protected TriggerContainer() {
    }

    public List<Trigger> getTriggers() {
        return triggers;
    }

    public void setTriggers(List<Trigger> triggers) {
        this.triggers = triggers;
    }

    /**
     * The triggers are stored through writeTo and loaded back through readFrom.
     */
    @Override
    public void writeXml(Element element) {
        writeTo(element);
    }

    @Override
    public void readXml(Element element) {
        readFrom(element);
    }

    @Override
    public void writeTo(Element element) {
        super.writeTo(element);
        for (Trigger trigger : triggers) {
            Element child = new Element(trigger.getXmlName());
            trigger.writeTo(child);
            element.addContent(child);
        }
    }

    @Override
    public void readFrom(Element element) {
        super.readFrom(element);
        // Clears the current list in place, which also empties any list that was shared through
        // setTriggers.
        triggers.clear();
        for (Element element2 : (List<Element>) element.getChildren()) {
            TriggerType type = TriggerType.forKey(element2.getName());
            if (type != null) {
                Trigger trigger = type.createTrigger();
                trigger.readFrom(element2);
                triggers.add(trigger);
            }
        }
    }

}
