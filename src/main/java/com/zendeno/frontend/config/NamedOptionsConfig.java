package com.zendeno.frontend.config;

import com.zendeno.frontend.settings2.ConfigBase;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

/**
 * Helper class for storing configurations that consist of a name and a set of options.
 */
public class NamedOptionsConfig extends ConfigBase {
    private static final String OPTION_ELEMENT = "option";
    private static final String NAME_ATTRIBUTE = "name";
    private static final String VALUE_ATTRIBUTE = "value";

    private String label = "";
    /**
     * A TreeMap keeps options sorted by name, so writeXml emits option elements in a stable
     * alphabetical order.
     */
    private TreeMap<String, String> options = new TreeMap<>();

    /**
     * Get the label of this configuration.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set the label for this configuration.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Get the map that stores the options.
     */
    public TreeMap<String, String> getOptions() {
        return options;
    }

    /**
     * Write the configuration to an XML element.
     */
    @Override
    public void writeXml(Element element) {
        // The label is stored in the "name" attribute of the parent element, the same attribute
        // name each option element uses for its key.
        writeString(element, NAME_ATTRIBUTE, label);
        for (Iterator i = options.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            Element optionElement = new Element(OPTION_ELEMENT);
            writeString(optionElement, NAME_ATTRIBUTE, (String)entry.getKey());
            writeString(optionElement, VALUE_ATTRIBUTE, (String)entry.getValue());
            element.addContent(optionElement);
        }
    }

    @Override
    public void readXml(Element element) {
        label = readString(element, NAME_ATTRIBUTE, label);
        // Options are replaced, not merged, so an element with no option children leaves the map
        // empty while the label keeps its previous value if absent.
        options.clear();
        for (Iterator i = element.getChildren(OPTION_ELEMENT).iterator(); i.hasNext();) {
            Element optionElement = (Element)i.next();
            String name = optionElement.getAttributeValue(NAME_ATTRIBUTE);
            String value = optionElement.getAttributeValue(VALUE_ATTRIBUTE);
            // Option elements missing either attribute are dropped silently; a repeated name keeps
            // the last value read.
            if ((name != null) && (value != null)) {
                options.put(name, value);
            }
        }
    }
}
