/*
 * Represents one JVM vendor with its launch modes and versions, all read from the vendor's XML
 * element. readXml reads modes before versions because each version resolves its mode references
 * through findMode. A version may also copy an earlier version through findVersion. After loading,
 * versions are sorted by name, and the prefix lookups rely on that order.
 */
package com.zendeno.frontend.settings2.jvm;

import com.zendeno.frontend.settings2.JavaSettingsBase;
import com.ui.platform.Platform3;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

public class JvmVendor extends JavaSettingsBase
{


    // tags and atributes ------------------------------------------------------

    private static final String MODES_TAG = "modes";
    private static final String MODE_TAG = "mode";
    private static final String VERSIONS_TAG = "versions";
    private static final String VERSION_TAG = "version";

    private static final String FULL_NAME_ATTR = "fullName";
    private static final String DISPLAY_NAME_ATTR = "displayName";
    private static final String HIDE_ATTR = "hide";


    // instance variables ------------------------------------------------------

    private Platform3 config;

    private List<JvmMode> modes;
    private List<JvmVersion> versions;

    private String fullName = "";
    private String displayName = "";

    private boolean hidden = false;


    JvmVendor(Platform3 config) {
        this.config = config;
        modes = new LinkedList<JvmMode>();
        versions = new LinkedList<JvmVersion>();
    }


    // public API --------------------------------------------------------------

    public Platform3 getConfig() {
        return config;
    }

    public JvmVersion findVersion(String name) {
        return findVersionMatch(name, false);
    }

    public JvmVersion findVersionByPrefix(String prefix) {
        return findVersionMatch(prefix, true);        
    }

    /**
     * Walks the sorted list from the end, so among the names starting with prefix it returns the
     * highest in string order. For prefix "1.6" it returns "1.6.0_20" rather than "1.6.0_07".
     */
    public JvmVersion findLastVersionByPrefix(String prefix) {
        ListIterator<JvmVersion> it = versions.listIterator(versions.size());
        while (it.hasPrevious()) {
            JvmVersion v = it.previous();
            if (v.getName().startsWith(prefix)) {
                return v;
            }
        }
        return null;
    }

    public List<JvmVersion> getVersions() {
        return versions;
    }

    public String getFullName() {
        return fullName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isHidden() {
        return hidden;
    }


    // overrides ---------------------------------------------------------------

    public void readXml(Element e) {
        super.readXml(e);
        fullName = readString(e, FULL_NAME_ATTR, fullName);
        displayName = readString(e, DISPLAY_NAME_ATTR, displayName);
        hidden = readBoolean(e, HIDE_ATTR, hidden);
        readModes(e);
        readVersions(e);
    }

    public void writeXml(Element xml) {
        throw new UnsupportedOperationException();
    }


    // implementation ----------------------------------------------------------

    protected String defaultName() {
        return "";
    }

    private void readModes(Element e) {
        Element c = e.getChild(MODES_TAG);
        for (Iterator it = c.getChildren(MODE_TAG).iterator(); it.hasNext();) {
            JvmMode m;
            Element i = (Element) it.next();
            m = new JvmMode(this);
            m.readXml(i);
            modes.add(m);
        }
    }

    /**
     * Exact name match over modes in file order; versions use it to resolve their modeRef entries.
     */
    JvmMode findMode(String name) {
        for (JvmMode m: modes) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        return null;
    }

    private void readVersions(Element e) {
        Element c = e.getChild(VERSIONS_TAG);
        for (Iterator it = c.getChildren(VERSION_TAG).iterator(); it.hasNext();) {
            JvmVersion v;
            Element i = (Element) it.next();
            v = new JvmVersion(this);
            v.readXml(i);
            versions.add(v);
        }
        // Sorting happens only after every version is read. While reading, findVersion therefore
        // sees only earlier versions, in file order; afterwards the list is in
        // JvmVersion.compareTo order.
        Collections.sort(versions);
    }

    /**
     * In exact mode, returns the version with an equal name, or null. In prefix mode, it returns
     * the first version whose name is a prefix of the request. If it reaches a version that sorts
     * above the request, comparing only as many characters as the request has, it returns the
     * version before that one, or that version if it is first. If neither happens, it returns the
     * last version. Example: with "1.4" and "1.6", request "1.5.2" passes "1.4", stops at "1.6"
     * and returns "1.4".
     */
    private JvmVersion findVersionMatch(String name, boolean matchPrefix) {
        ListIterator<JvmVersion> it = versions.listIterator();
        JvmVersion previous = null;
        while (it.hasNext()) {
            previous = it.next();
            if (previous.getName().equals(name)) {
                return previous;
            } else if (matchPrefix && name.startsWith(previous.getName())) {
                return previous;
            } if (matchPrefix && name.compareTo(prefixOf(previous.getName(), name.length())) < 0) {
                it.previous();
                if (it.hasPrevious()) {
                    previous = it.previous();
                }
                return previous;
            }
        }
        if (matchPrefix) {
            return previous;
        }
        return null;
    }

    /**
     * Truncates s to at most n characters, so the comparison covers only as many characters as the
     * request has.
     */
    private String prefixOf(String s, int n) {
        return s.substring(0, Math.min(n, s.length()));
    }

}
