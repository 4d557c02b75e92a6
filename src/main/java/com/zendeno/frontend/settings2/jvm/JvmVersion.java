/*
 * Describes one version of a vendor's JVM: the launch modes it offers for JRE and JDK
 * installations, the default of each, its interface name, extra options, source archive location
 * and the target releases it does not support. readXml either copies these from an earlier version
 * named by idRef or reads them from the element. Mode references are resolved against the vendor's
 * modes, and modes excluded on the vendor's platform are skipped. findModeRef and
 * resolveLegacyMode choose the mode for a saved JVM configuration and fall back to the defaults
 * when no mode id is stored.
 */
package com.zendeno.frontend.settings2.jvm;

import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.settings2.JavaSettingsBase;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class JvmVersion extends JavaSettingsBase implements Comparable<JvmVersion>
{


    // tags and atributes ------------------------------------------------------

    private static final String MODE_REFS_TAG = "modeRefs";
    private static final String MODE_REF_TAG = "modeRef";
    private static final String UNSUPPORTED_TAG = "unsupported";
    private static final String RELEASE_TAG = "release";

    private static final String ID_ATTR= "id";
    private static final String ID_REF_ATTR= "idRef";
    private static final String PREFERRED_ATTR = "preferred";
    private static final String SPECIFIC_JVM_OPTIONS_TAG = "specificJVMOptions";
    private static final String JDK_ATTR = "jdk";
    private static final String JRE_ATTR = "jre";
    private static final String SRC_FILE_NAME_TAG = "srcFileName";
    private static final String SRC_FILE_DIR_PREFIX_TAG = "srcFileDirPrefix";
    private static final String INTERFACE_TAG = "interface";

    private static final String DEFAULT_SRC_FILE_NAME = "src.zip";
    private static final String EMPTY = "";


    // instance variables ------------------------------------------------------

    private JvmVendor vendor;

    /**
     * A version that refers to this one through idRef shares these list objects instead of copying
     * them.
     */
    private List<JvmMode> jreModes;
    private List<JvmMode> jdkModes;
    private JvmMode defaultJreMode;
    private JvmMode defaultJdkMode;

    private String interfaceName = "";
    private String specificJvmOptions = "";
    private String srcFileName = DEFAULT_SRC_FILE_NAME;
    private String srcFileDirPrefix = "";

    /**
     * idRef does not copy this set, so a referring version starts with an empty one.
     */
    private Set<String> unsupportedReleases;


     JvmVersion(JvmVendor vendor) {
        this.vendor = vendor;
        jreModes = new LinkedList<JvmMode>();
        jdkModes = new LinkedList<JvmMode>();
        unsupportedReleases = new HashSet<String>();
    }


    // public API --------------------------------------------------------------

    public JvmVendor getVendor() {
        return vendor;
    }

    public List<JvmMode> getModes(boolean jre) {
        return jre ? jreModes : jdkModes;
    }

    /**
     * An empty mode id goes to resolveLegacyMode. Any other id must exactly match a mode name in
     * the chosen list, or null is returned; this includes modes skipped as excluded on this
     * platform.
     */
    public JvmMode findModeRef(JavaVmConfig jvm, boolean jre) {
        String modeId = jvm.getModeId();
        if (modeId.equals("")) {
            return resolveLegacyMode(jvm, jre);
        } else {
            for (JvmMode m: jre ? jreModes : jdkModes) {
                if (m.getName().equals(modeId)) {
                    return m;
                }
            }
            return null;
        }
    }

    /**
     * Looks the default up again by name in the current list, returning the list's entry or null.
     */
    public JvmMode getDefaultMode(boolean jre) {
        JvmMode d = jre ? defaultJreMode : defaultJdkMode;
        for (JvmMode m: jre ? jreModes : jdkModes) {
            if (m.getName().equals(d.getName())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Only a version string "1.3.1_N" with N of 7 or more gets special handling. The config's mode
     * id is set to "interpreted", which changes the config passed in, and that name is looked up.
     * Because the id is then non-empty, findModeRef matches it directly and does not come back
     * here. For "1.3.1_08" the update is 8. For "1.3.1_05", or a suffix that does not parse such
     * as "1.3.1_b2", the default mode is returned.
     */
    public JvmMode resolveLegacyMode(JavaVmConfig jvm, boolean jre) {
        String jvmVersion = jvm.getVersion();
        if (jvmVersion.startsWith("1.3.1_")) {
            try {
                int update = Integer.parseInt(jvmVersion.substring(6));
                if (update >= 7) {
                    jvm.setModeId("interpreted");
                    return findModeRef(jvm, jre);
                }
            } catch (NumberFormatException e) {
            }
        }
        return jre ? defaultJreMode : defaultJdkMode;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getSpecificJvmOptions() {
        return specificJvmOptions;
    }

    public String getSrcFileName() {
        return srcFileName;
    }

    public boolean isUnsupported(String targetRelease) {
        return unsupportedReleases.contains(targetRelease);
    }

    public String getSrcFileDirPrefix() {
        return srcFileDirPrefix;
    }

    
    // overrides ---------------------------------------------------------------

    public void readXml(Element e) {
        super.readXml(e);

        // The referenced version must already be in the vendor's list, which means earlier in the
        // file, because sorting happens only after all versions are read. An unknown reference
        // stops loading.
        String refName = e.getAttributeValue(ID_REF_ATTR);
        if (refName != null) {
            JvmVersion ref = vendor.findVersion(refName);
            if (ref == null) {
                throw new RuntimeException("Invalid JVM version reference for version " + getName()
                        + " of vendor " + vendor.getName());
            }
            interfaceName = ref.interfaceName;
            jreModes = ref.jreModes;
            jdkModes = ref.jdkModes;
            defaultJreMode = ref.defaultJreMode;
            defaultJdkMode = ref.defaultJdkMode;
            specificJvmOptions = ref.specificJvmOptions;
            srcFileName = ref.srcFileName;
            srcFileDirPrefix = ref.srcFileDirPrefix;

        } else {
            interfaceName = readString(e, INTERFACE_TAG, interfaceName);
            specificJvmOptions = readString(e, SPECIFIC_JVM_OPTIONS_TAG, specificJvmOptions);
            srcFileName = readString(e, SRC_FILE_NAME_TAG, srcFileName);
            srcFileDirPrefix = readString(e, SRC_FILE_DIR_PREFIX_TAG, srcFileDirPrefix);
            readUnsupported(e);
            readModeRefs(e);
            // Checked after excluded modes have been skipped, so a version whose JRE or JDK modes
            // are all excluded on this platform also fails.
            if (jdkModes.size() == 0 || jreModes.size() == 0) {
                throw new RuntimeException("Invalid JVM vendor configuration: version " + getName()
                        + " of vendor " + vendor.getName() + " has no mode references.");
            }
            // Without a preferred reference, the first mode listed for each kind becomes the
            // default.
            if (defaultJreMode == null) {
                defaultJreMode = jreModes.get(0);
            }
            if (defaultJdkMode == null) {
                defaultJdkMode = jdkModes.get(0);
            }
        }
    }

    public void writeXml(Element xml) {
        throw new UnsupportedOperationException();
    }


    // implementation ----------------------------------------------------------

    protected String defaultName() {
        return EMPTY;
    }

    private void readModeRefs(Element e) {
        Element c = e.getChild(MODE_REFS_TAG);
        // A version without modeRefs prints its name to standard error and keeps empty lists,
        // which makes the check in readXml fail.
        if (c == null) {
            System.err.println(getName());
            return;
        }
        for (Iterator it = c.getChildren(MODE_REF_TAG).iterator(); it.hasNext();) {
            Element i = (Element) it.next();
            String ref = i.getAttributeValue(ID_REF_ATTR);
            JvmMode r = vendor.findMode(ref);
            if (r == null) {
                throw new RuntimeException("Invalid JVM vendor configuration: mode reference " + ref
                    + " for version " + getName() + " of vendor " + vendor.getName() + " was not found.");
            }
            if (r.isExcluded()) {
                continue;
            }
            String s = i.getAttributeValue(PREFERRED_ATTR);
            // Only "true", ignoring case, marks the reference as preferred. If several are
            // preferred, the last one read becomes the default.
            boolean isDefault = (s != null && Boolean.valueOf(s).booleanValue());

            // A missing jdk or jre attribute means the mode applies to that kind; only a value
            // other than "true", ignoring case, leaves it out.
            s = i.getAttributeValue(JDK_ATTR);
            if (s == null || Boolean.valueOf(s)) {
                jdkModes.add(r);
                if (isDefault) {
                    defaultJdkMode = r;
                }
            }
            s = i.getAttributeValue(JRE_ATTR);
            if (s == null || Boolean.valueOf(s)) {
                jreModes.add(r);
                if (isDefault) {
                    defaultJreMode = r;
                }
            }
        }
    }

    private void readUnsupported(Element e) {
        Element unsupportedElement = e.getChild(UNSUPPORTED_TAG);
        if (unsupportedElement == null) {
            return;
        }

        // Release ids are stored as given, and isUnsupported tests them by exact string equality.
        for (Iterator it = unsupportedElement.getChildren(RELEASE_TAG).iterator(); it.hasNext();) {
            Element ri = (Element) it.next();
            String id = ri.getAttributeValue(ID_ATTR);
            unsupportedReleases.add(id);
        }
    }

    /**
     * Uses plain string order on names, so "1.10" sorts before "1.9", and the vendor's sorted list
     * and prefix lookups follow this order.
     */
    public int compareTo(JvmVersion obj) {
        return getName().compareTo(obj.getName());
    }
}
