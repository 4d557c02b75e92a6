package com.zendeno.agent.triggers.config;

import com.zendeno.agent.triggers.settings.Settings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An element of the session configuration XML. A new element is empty until load reads a
 * document into it; it then is the document's root element.
 */
public class ConfigElement implements Settings {

    private Element element;
    private Vector children;

    public ConfigElement() {
    }

    private ConfigElement(Element element) {
        this.element = element;
    }

    public void load(Reader reader) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Documents with a DOCTYPE are rejected, which also keeps external entities out. A
            // parser without this feature throws here, and that becomes an IOException below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new InputSource(reader));
            element = document.getDocumentElement();
            // The cached children are dropped, so getChildren reads the new document.
            children = null;
        } catch (IOException e) {
            // I/O errors pass unchanged. Parser and configuration errors are wrapped with their
            // cause.
            throw e;
        } catch (Exception e) {
            throw new IOException("Could not read the configuration: " + e.getMessage(), e);
        }
    }

    public void loadFromString(String xml) throws IOException {
        load(new StringReader(xml));
    }

    public String getName() {
        return element == null ? "" : element.getTagName();
    }

    public String getType() {
        return getName();
    }

    public Vector getChildren() {
        // Built once and cached. Callers get the same Vector each time, so their changes persist.
        if (children == null) {
            children = new Vector();
            if (element != null) {
                NodeList nodes = element.getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    // Only element nodes are kept; text and comments are skipped.
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        children.add(new ConfigElement((Element) node));
                    }
                }
            }
        }
        return children;
    }

    /**
     * The attribute value, or null if the attribute is not set.
     */
    public String getAttribute(String name) {
        // hasAttribute tells a missing attribute from an empty one, since DOM getAttribute returns
        // an empty string for both.
        if (element == null || !element.hasAttribute(name)) {
            return null;
        }
        return element.getAttribute(name);
    }

    public String getString(String name) {
        return getAttribute(name);
    }

    public int getInt(String name) {
        return getIntOrDefault(name, 0);
    }

    public int getIntOrDefault(String name, int defaultValue) {
        String value = getAttribute(name);
        // A value that is set but empty or not a number throws NumberFormatException.
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    /**
     * Throws IllegalArgumentException if the attribute is not set.
     */
    public int getRequiredInt(String name) {
        String value = getAttribute(name);
        if (value == null) {
            throw new IllegalArgumentException("attribute " + name + " is missing in " + getName());
        }
        return Integer.parseInt(value.trim());
    }

    public boolean getFlag(String name, String trueValue, String falseValue, boolean defaultValue) {
        return getBooleanOrDefault(name, trueValue, falseValue, defaultValue);
    }

    public boolean getBooleanOrDefault(String name, String trueValue, String falseValue, boolean defaultValue) {
        String value = getAttribute(name);
        // A missing attribute matches neither value and falls to the default. trueValue is checked
        // first, so it wins if both are equal. trueValue and falseValue must not be null.
        if (trueValue.equals(value)) {
            return true;
        } else if (falseValue.equals(value)) {
            return false;
        }
        return defaultValue;
    }

    public String toString() {
        return getName();
    }
}
