/*
 * Persists settings objects as attributes and child elements of a JDOM element, using the
 * attribute and change-event helpers that XmlPropertyBean provides. A subclass either overrides
 * writeXml and readXml, or fills in saveTo and loadFrom, which the default writeXml and readXml
 * call. toXmlString wraps what writeXml writes in a new savedSessionConf root and serializes it,
 * while fromXmlString parses text and hands the root to readXml. The two are inverses only as far
 * as a subclass's writeXml and readXml are. The static path-list helpers store a list of strings
 * as one wrapper element that holds an entry element per path.
 */
package com.zendeno.frontend.settings2;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import com.ui.platform.EnumOptions;
import com.ui.platform.XmlPropertyBean;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public abstract class ConfigBase extends XmlPropertyBean {
    /**
     * Attribute that carries the string of each entry written by writePathList and read back by
     * readPathList.
     */
    private static final String PATH_ATTR = "path";

    private static final String SESSION_CONF_TAG = "savedSessionConf";

    /**
     * Starts as an empty string, so getUniqueId returns non-null until setUniqueId is given null.
     */
    private String uniqueId = "";

    /**
     * Appends one child named als to parent, holding an entryTag child per string in list order,
     * each with the string in its path attribute; an empty list still writes the empty wrapper.
     * For entries a and b with tags classPath and classPathEntry, parent gains one classPath
     * holding two classPathEntry elements, with path a and then path b.
     */
    public static void writePathList(List<String> entries,
                                     String als,
                                     String entryTag,
                                     Element parent) {
        Element als2 = new Element(als);

        List<Element> entryList = new ArrayList<Element>(entries.size());
        for (String path : entries) {
            Element entry = new Element(entryTag);
            putAttribute(entry, PATH_ATTR, path);
            entryList.add(entry);
        }

        als2.setContent(entryList);
        // Writing twice to the same parent gives two wrappers with the same name, and readPathList
        // reads only the first, since JDOM's getChild returns the first match.
        parent.addContent(als2);
    }

    /**
     * Appends to entries and never clears it, so a caller that wants replacement clears the list
     * first. A missing wrapper leaves the list untouched, and an entry without a path attribute
     * adds null, because JDOM's getAttributeValue returns null for an absent attribute.
     */
    public static void readPathList(List<String> entries,
                                    String als,
                                    String entryTag,
                                    Element parent) {
        Element als2 = parent.getChild(als);
        if (als2 == null) {
            return;
        } else {
            List<Element> entryList = als2.getChildren(entryTag);
            for (Element entry : entryList) {
                String path = entry.getAttributeValue(PATH_ATTR);
                entries.add(path);
            }
        }
    }

    /**
     * Writes this object's state into the element, through saveTo unless a subclass overrides it.
     */
    public void writeXml(Element element) {
        saveTo(element);
    }

    /**
     * Reads this object's state from the element, through loadFrom unless a subclass overrides it.
     */
    public void readXml(Element element) {
        loadFrom(element);
    }

    /**
     * Empty hooks: a subclass that only overrides these gets persistence through the default
     * writeXml and readXml, but one that overrides writeXml or readXml without calling super never
     * reaches them.
     */
    public void saveTo(Element element) {
    }

    public void loadFrom(Element element) {
    }

    /**
     * readString and readAttribute are the same call, and so are writeString and writeAttribute.
     */
    protected String readString(Element element, String key, String dflt) {
        return getStringAttribute(element, key, dflt);
    }

    protected String readAttribute(Element element, String key, String dflt) {
        return getStringAttribute(element, key, dflt);
    }

    protected boolean readBoolean(Element element, String key, boolean dflt) {
        return getBooleanAttribute(element, key, dflt);
    }

    protected int readInt(Element element, String key, int dflt) {
        return getIntAttribute(element, key, dflt);
    }


    protected float readFloat(Element element, String key, float dflt) {
        return getFloatAttribute(element, key, dflt);
    }

    protected <E extends Enum & EnumOptions<E>> E readEnum(Element element, String key, E dflt) {
        return getEnumAttribute(element, key, dflt);
    }

    /**
     * A null value writes no attribute, so reading it back gives the default.
     */
    protected void writeString(Element element, String key, String value) {
        if (value != null) {
            putAttribute(element, key, value);
        }
    }

    protected void writeAttribute(Element element, String key, String value) {
        writeString(element, key, value);
    }

    protected void writeBoolean(Element element, String key, boolean value) {
        putBooleanAttribute(element, key, value);
    }

    protected void writeInt(Element element, String key, int value) {
        putIntAttribute(element, key, value);
    }


    protected void writeFloat(Element element, String key, float value) {
        putFloatAttribute(element, key, value);
    }

    /**
     * A null value writes nothing, as with writeString; writeBoolean, writeInt and writeFloat take
     * primitives and have no null check.
     */
    protected void writeEnum(Element element, String key, EnumOptions value) {
        if (value != null) {
            putEnumAttribute(element, key, value);
        }
    }

    /**
     * These fire and changed methods are pairs of names for the same XmlPropertyBean calls;
     * firePropertyChange, valueChanged and both enum variants all go to fireObjectChange.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
        fireObjectChange(propName, oldValue, newValue);
    }

    protected void fireIntPropertyChange(String propName, int oldValue, int newValue) {
        fireIntChange(propName, oldValue, newValue);
    }

    protected void fireBooleanPropertyChange(String propName, boolean oldValue, boolean newValue) {
        fireBooleanChange(propName, oldValue, newValue);
    }

    protected void booleanChanged(String propName, boolean oldValue, boolean newValue) {
        fireBooleanChange(propName, oldValue, newValue);
    }

    protected void intChanged(String propName, int oldValue, int newValue) {
        fireIntChange(propName, oldValue, newValue);
    }

    protected void valueChanged(String propName, Object oldValue, Object newValue) {
        fireObjectChange(propName, oldValue, newValue);
    }

    protected void fireEnumChange(String propName, Enum oldValue, Enum newValue) {
        fireObjectChange(propName, oldValue, newValue);
    }

    protected void fireEnumChanged(String propName, Enum oldValue, Enum newValue) {
        fireObjectChange(propName, oldValue, newValue);
    }

    protected void registerListener(PropertyChangeListener listener) {
        addChangeListener(listener);
    }

    protected void unregisterListener(PropertyChangeListener listener) {
        removeChangeListener(listener);
    }

    /**
     * An id that is not persisted; copies made by cloning keep the id of their original.
     */
    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Null for both values reports a change of a whole set rather than of one string; it still
     * fires, with the property name as the new value.
     */
    protected void stringChanged(String propName, String oldValue, String newValue) {
        if (oldValue == null && newValue == null) {
            fireObjectChange(propName, null, propName);
            return;
        }
        fireStringChange(propName, oldValue, newValue);
    }

    protected void fireValueChanged(String propName, String oldValue, String newValue) {
        fireStringChange(propName, oldValue, newValue);
    }

    /**
     * The raw format adds no indentation or line breaks. An IOException gives an empty string,
     * which fromXmlString treats as nothing to load.
     */
    public String toXmlString() {
        // The root tag is fixed here, but on the way back fromXmlString does not check the root's
        // name.
        Element parent = new Element(SESSION_CONF_TAG);
        writeXml(parent);

        XMLOutputter outputter = new XMLOutputter(Format.getRawFormat());
        StringWriter writer = new StringWriter();
        try {
            outputter.output(parent, writer);
        } catch (IOException e) {
            return "";
        }

        String xml = writer.toString();
        return xml;
    }

    public void fromXmlString(String xml) {
        // Null or empty text leaves the object unchanged.
        if ((xml == null) || (xml.length() == 0)) {
            return;
        }

        StringReader reader = new StringReader(xml);
        Document document;
        try {
            SAXBuilder builder = new SAXBuilder();
            // external entities resolve to empty content
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            document = builder.build(reader);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Element parent = document.getRootElement();
        // readXml receives the root itself, which matches toXmlString writing straight into the
        // root.
        readXml(parent);
    }
}
