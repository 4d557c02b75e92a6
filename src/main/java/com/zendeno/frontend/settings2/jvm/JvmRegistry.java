/*
 * Loads the interface and vendor definitions from vendors.xml in the application's configuration
 * directory and keeps one registry per platform. getInstance builds and loads a registry on the
 * first request for a platform and caches it in a static map, so the file is read once per
 * platform. Vendors are built with that platform, which their modes use to decide whether they are
 * excluded. Name lookups match by prefix against the lists in file order.
 */
package com.zendeno.frontend.settings2.jvm;

import com.zendeno.frontend.settings2.ApplicationContext;
import com.ui.platform.Platform3;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class JvmRegistry
{

    // constants ---------------------------------------------------------------

    private static String VENDORS_FILE = "vendors.xml";


    // tags and attributes -----------------------------------------------------

    private static final String INTERFACES_TAG = "interfaces";
    private static final String INTERFACE_TAG = "interface";
    private static final String VENDORS_TAG = "vendors";
    private static final String VENDOR_TAG = "vendor";


    // instance variables ------------------------------------------------------

    private Platform3 config;

    private List<JvmInterface> interfaces;
    private List<JvmVendor> vendors;

    /**
     * Shared cache keyed by platform. All access goes through the synchronized getInstance, and
     * lookups depend on Platform3's equals and hashCode.
     */
    private static Map<Platform3, JvmRegistry> instances = new HashMap<Platform3, JvmRegistry>();


    public JvmRegistry(Platform3 config) {
        this.config = config;
        interfaces = new LinkedList<JvmInterface>();
        vendors = new LinkedList<JvmVendor>();
    }

    // public API --------------------------------------------------------------

    public static synchronized JvmRegistry getDefault() {
        return getInstance(Platform3.getCurrent());
    }

    /**
     * The registry is stored only after load returns, so a load that throws leaves nothing cached,
     * and the next call tries again.
     */
    public static synchronized JvmRegistry getInstance(Platform3 config) {
        JvmRegistry r = instances.get(config);
        if (r == null) {
            r = new JvmRegistry(config);
            r.load();
            instances.put(config, r);
        }
        return r;
    }

    /**
     * The mode's own interface name is used unless it is blank or whitespace, in which case the
     * version's interface name is used.
     */
    public JvmInterface findInterfaceFor(JvmVersion version, JvmMode mode) {
        String name = mode.getInterfaceName();
        if (name.trim().length() == 0) {
            name = version.getInterfaceName();
        }
        return findInterface(name);
    }

    /**
     * Returns the first interface whose name is a prefix of the requested name, so "jvmti-1.2"
     * matches an interface named "jvmti". An earlier, shorter name takes precedence over a later,
     * longer one.
     */
    public JvmInterface findInterface(String name) {
        for (JvmInterface i: interfaces) {
            if (name.startsWith(i.getName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Uses the same first-prefix-match rule as findInterface, applied to vendors in file order.
     */
    public JvmVendor findVendor(String name) {
        for (JvmVendor v: vendors) {
            if (name.startsWith(v.getName())) {
                return v;
            }
        }
        return null;
    }

    public List<JvmInterface> getInterfaces() {
        return interfaces;
    }

    public List<JvmVendor> getVendors() {
        return vendors;
    }


    // implementation ----------------------------------------------------------

    private void load() {
        // A missing file, a parse error or a read error becomes a RuntimeException carrying only
        // the original message.
        File f = new File(ApplicationContext.getInstance().getConfigDirectory(), VENDORS_FILE);
        Document jd = null;
        FileInputStream in;
        try {
            in = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e.getMessage());
        }
        BufferedInputStream bis = new BufferedInputStream(in);
        try {
            jd = new SAXBuilder().build(bis);
            in.close();
        } catch (JDOMException e) {
            throw new RuntimeException(e.getMessage());
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
        Element root = jd.getRootElement();
        // Interfaces are read before vendors. Both sections must be present, or loading fails with
        // the file named in the message.
        Element c = root.getChild(INTERFACES_TAG);
        if (c == null) {
            throw new RuntimeException("no " +  INTERFACES_TAG + " element found in " + f);
        }
        readInterfaces(c);
        c = root.getChild(VENDORS_TAG);
        if (c == null) {
            throw new RuntimeException("no " +  VENDORS_TAG + " element found in " + f);
        }
        readVendors(c);
    }

    private void readInterfaces(Element e) {
        for (Iterator it = e.getChildren(INTERFACE_TAG).iterator(); it.hasNext();) {
            Element i = (Element) it.next();
            JvmInterface iface = new JvmInterface();
            iface.readXml(i);
            interfaces.add(iface);
        }
    }

    private void readVendors(Element e) {
        for (Iterator it = e.getChildren(VENDOR_TAG).iterator(); it.hasNext();) {
            Element i = (Element) it.next();
            JvmVendor v = new JvmVendor(config);
            v.readXml(i);
            vendors.add(v);
        }
    }

}
