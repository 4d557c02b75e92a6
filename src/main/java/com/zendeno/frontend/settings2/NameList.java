/*
 * Holds an ordered list of name strings that can be replaced as a whole, read through a read-only
 * view, and saved to or loaded from XML as one child element with one entry per name.
 */
package com.zendeno.frontend.settings2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

/**
 * An ordered list of names.
 *
 */
public class NameList extends ConfigBase {

    private static final String ENTRY_TAG = "entry";
    private static final String NAME_ATTRIBUTE = "name";

    private String tagName;
    /**
     * Backing list that setNames, readXml and copyTo change in place, so namesView always reflects
     * its current contents.
     */
    private List<String> names;
    private List<String> namesView;

    public NameList(String tagName) {
        this.tagName = tagName;
        names = new ArrayList<String>();
        // The view wraps the same list rather than a copy, so callers see later changes but cannot
        // change the list through it.
        namesView = Collections.unmodifiableList(names);
    }

    /**
     * Returns false and changes nothing when the new list equals the current one element by
     * element and in order; otherwise replaces the contents and returns true. The argument must
     * not be null.
     */
    public boolean setNames(List<String> names) {
        if (this.names.equals(names)) {
            return false;
        }
        
        this.names.clear();
        this.names.addAll(names);
        return true;
    }

    public List<String> getNames() {
        return namesView;
    }

    @Override
    public void writeXml(Element e) {
        // Each name becomes an entry child holding the name attribute, all grouped under one
        // element named by tagName.
        Element elNames = new Element(tagName);
        for (String name : names) {
            Element elName = new Element(ENTRY_TAG);
            writeString(elName, NAME_ATTRIBUTE, name);
            elNames.addContent(elName);
        }
        e.addContent(elNames);
    }

    @Override
    public void readXml(Element e) {
        // Clearing first means a missing tagName element leaves the list empty rather than keeping
        // old names.
        names.clear();
        Element elNames = e.getChild(tagName);
        if (elNames == null) {
            return;
        }

        for (Element elName : (List<Element>) elNames.getChildren(ENTRY_TAG)) {
            String name = elName.getAttributeValue(NAME_ATTRIBUTE);
            // Entries without a name attribute are skipped, so the list may end up shorter than
            // the number of entries.
            if (name != null) {
                names.add(name);
            }
        }
    }

    public void copyTo(NameList nameList) {
        // Replaces the target's contents; the target's own view then shows the copied names.
        nameList.names.clear();
        nameList.names.addAll(names);
    }

}
