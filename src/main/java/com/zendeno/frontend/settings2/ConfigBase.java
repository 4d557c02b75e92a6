package com.zendeno.frontend.settings2;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import com.ui.platform.XmlPropertyBean;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public abstract class ConfigBase extends XmlPropertyBean {
    private static final String PATH_ATTR = "path";

    private static final String SESSION_CONF_TAG = "savedSessionConf";

    /**
     * Writes a wrapper element named als holding one entryTag child per path, with the path in a
     * path attribute. An empty list still writes an empty wrapper.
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
        parent.addContent(als2);
    }

    /**
     * Appends to entries without clearing them; callers clear first when they want replacement. A
     * missing wrapper adds nothing, and an entry without a path attribute adds null.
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
     * Serializes under a savedSessionConf root in raw format, so no whitespace is added. If output
     * fails, an empty string is returned.
     */
    public String toXmlString() {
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

    /**
     * Null or empty input leaves this object unchanged. So does any parse failure, which is only
     * printed; readXml runs only after the whole document has parsed.
     */
    public void fromXmlString(String xml) {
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
        readXml(parent);
    }
}
