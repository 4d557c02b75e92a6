package com.zendeno.frontend.config;

import com.ui.platform.Platform;
import com.zendeno.frontend.settings2.JavaSettingsBase;
import com.zendeno.frontend.settings2.jvm.JvmMode;
import com.zendeno.frontend.settings2.jvm.JvmRegistry;
import com.zendeno.frontend.settings2.jvm.JvmVendor;
import com.zendeno.frontend.settings2.jvm.JvmVersion;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

/**
 * Encapsulate a Java VM
 */
public class JavaVmConfig extends JavaSettingsBase implements Cloneable {
    private static final String JAVA_HOME_ATTRIBUTE = "javaHome";
    private static final String VERSION_ATTRIBUTE = "version";
    private static final String VENDOR_ATTRIBUTE = "vendor";
    private static final String ARCH_ATTRIBUTE = "arch";
    private static final String MODE_ID_ATTRIBUTE = "modeId";
    private static final String IS_JRE_ATTRIBUTE = "isJRE";

    private String javaHome = "";
    private String version = "";
    private String vendor = "";
    private String modeId = "";
    private String arch = "";
    private boolean jre = false;

    /**
     * Holds the registry version matched by vendor and version prefix; refreshMode recomputes it
     * whenever vendor, version or the whole config changes.
     */
    private JvmVersion mode;

    /**
     * Retrieve the java home
     */
    public String getJavaHome() {
        return javaHome;
    }

    /**
     * Set the java home
     */
    public void setJavaHome(String javaHome) {
        this.javaHome = javaHome;
    }

    /**
     * Retrieve the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Set the java version
     */
    public void setVersion(String version) {
        this.version = version;
        // The mode depends on vendor and version, so changing either reselects it.
        refreshMode();
    }

    /**
     * Retrieve the vendor
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * Set the vendor
     */
    public void setVendor(String vendor) {
        this.vendor = vendor;
        refreshMode();
    }

    public String getArch() {
        return arch;
    }

    public void setArch(String arch) {
        this.arch = arch;
    }

    /**
     * Retrieve the Java mode ID
     */
    public String getModeId() {
        return modeId;
    }

    /**
     * Set the Java mode ID
     */
    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    /**
     * Determine whether this Java VM is a JRE, as opposed to a JDK
     */
    public boolean isJre() {
        return jre;
    }

    /**
     * Set whether this Java VM is a JRE
     */
    public void setJre(boolean jre) {
        this.jre = jre;
    }

    /**
     * Determine whether the architecture is set and supported by the platform
     */
    public boolean isArchValid() {
        if (arch.length() == 0) {
            return false;
        }
        return Platform.isArchSupported(arch);
    }

    @Override
    public void writeXml(Element element) {
        super.writeXml(element);
        writeString(element, JAVA_HOME_ATTRIBUTE, javaHome);
        writeString(element, VERSION_ATTRIBUTE, version);
        writeString(element, VENDOR_ATTRIBUTE, vendor);
        writeString(element, ARCH_ATTRIBUTE, arch);
        writeString(element, MODE_ID_ATTRIBUTE, modeId);
        writeBoolean(element, IS_JRE_ATTRIBUTE, jre);
    }

    @Override
    public void readXml(Element element) {
        super.readXml(element);
        javaHome = readString(element, JAVA_HOME_ATTRIBUTE, javaHome);
        version = readString(element, VERSION_ATTRIBUTE, version);
        vendor = readString(element, VENDOR_ATTRIBUTE, vendor);
        arch = readString(element, ARCH_ATTRIBUTE, arch);
        modeId = readString(element, MODE_ID_ATTRIBUTE, modeId);
        jre = readBoolean(element, IS_JRE_ATTRIBUTE, jre);
        // Mode is resolved only after every attribute is read, since it needs vendor, version and
        // the JRE flag together.
        refreshMode();
    }

    /**
     * Copy another Java VM
     */
    public void copyFrom(JavaVmConfig javaVm) {
        super.copyNameFrom(javaVm);
        javaHome = javaVm.javaHome;
        version = javaVm.version;
        vendor = javaVm.vendor;
        arch = javaVm.arch;
        modeId = javaVm.modeId;
        jre = javaVm.jre;
        refreshMode();
    }

    /**
     * Update the display name from the properties, but only if the display name is currently
     * the default name
     */
    public void updateDisplayName() {
        // Only a name still equal to "New Java VM" is replaced, so user-chosen names survive; for
        // example a JRE with version 1.6.0 and a vendor label "Sun" becomes "Sun JRE 1.6.0".
        if (getName().equals(defaultName())) {
            StringBuffer nameBuffer = new StringBuffer();
            nameBuffer.append(vendorLabel());
            // The separator is added only when there is a vendor label, avoiding a leading space.
            if (nameBuffer.length() > 0) {
                nameBuffer.append(' ');
            }
            if (jre) {
                nameBuffer.append("JRE ");
            }
            nameBuffer.append(version);
            setName(nameBuffer.toString());
        }
    }

    /**
     * Get the path to the runtime JAR for this VM
     */
    public String getRuntimeJarPath() {
        // A JRE home holds lib directly, while a JDK home nests it under jre, for example
        // javaHome/jre/lib/rt.jar.
        if (jre) {
            return new File(javaHome, "lib" + File.separator + "rt.jar").toString();
        } else {
            return new File(javaHome, "jre" + File.separator + "lib" + File.separator + "rt.jar").toString();
        }
    }

    /**
     * Get the path to the tools JAR for this VM
     */
    public String getToolsJarPath() {
        return new File(javaHome, "lib" + File.separator + "tools.jar").toString();
    }

    /**
     * Check the vendor and version of this VM against the JVM registry
     */
    public boolean isInstallationMissing() {
        JvmVendor jvmVendor = JvmRegistry.getDefault().findVendor(vendor);
        if (jvmVendor == null) {
            return true;
        }
        JvmVersion jvmVersion = jvmVendor.findVersionByPrefix(version);
        if (jvmVersion == null) {
            return true;
        }
        // A prefix match whose name is not itself a prefix of the version counts as present.
        if (!version.startsWith(jvmVersion.getName())) {
            return false;
        }
        if (jvmVersion.isUnsupported(version)) {
            return true;
        }
        return false;
    }

    @Override
    public Object clone() {
        Object copy = null;
        try {
            copy = super.clone();
        } catch (CloneNotSupportedException ignore) { }
        return copy;
    }

    public JvmMode getMode() {
        if (mode == null) {
            return null;
        }
        return mode.findModeRef(this, jre);
    }

    public void setMode(JvmMode mode) {
        // Without a resolved registry version the call does nothing and modeId stays as is.
        if (this.mode == null) {
            return;
        }
        String name = mode.getName();
        // Selecting the legacy default mode stores an empty modeId.
        if (name.equals(this.mode.resolveLegacyMode(this, jre).getName())) {
            name = "";
        }
        modeId = name;
    }

    /**
     * Get a list of modes based on the version in use and the JRE flag
     */
    public List<JvmMode> getAvailableModes() {
        if (mode == null) {
            return Collections.emptyList();
        }
        return mode.getModes(jre);
    }

    @Override
    protected String defaultName() {
        return "New Java VM";
    }

    /**
     * Update the mode when applicable
     */
    private void refreshMode() {
        JvmVendor jvmVendor = JvmRegistry.getDefault().findVendor(vendor);
        if (jvmVendor == null) {
            return;
        }
        mode = jvmVendor.findVersionByPrefix(version);
        // When modeId names no mode known for this version, it is replaced with the legacy mode
        // name.
        if ((mode != null) && (mode.findModeRef(this, jre) == null)) {
            modeId = mode.resolveLegacyMode(this, jre).getName();
        }
    }

    private String vendorLabel() {
        JvmVendor jvmVendor = JvmRegistry.getDefault().findVendor(vendor);
        if ((jvmVendor != null) && (jvmVendor.getDisplayName().length() > 0)) {
            return jvmVendor.getDisplayName();
        } else {
            return vendor;
        }
    }

    public String getHomeDirectory() {
        return getJavaHome();
    }

    public void setHomeDirectory(String homeDirectory) {
        setJavaHome(homeDirectory);
    }

    public String getDisplayName() {
        return getName();
    }

    public void setDisplayName(String displayName) {
        setName(displayName);
    }

    public String getId() {
        return getLabel();
    }

    /**
     * Web Start applications of this JVM write their output to the terminal only when the JVM is
     * started directly, see needsSpecialHandling.
     */
    public boolean hasConsoleOutput() {
        return needsSpecialHandling();
    }

    /**
     * Determine whether special handling is required. This is the case for 1.6.0_1x versions,
     * for versions newer than 1.6, or when the platform requires it.
     */
    public boolean needsSpecialHandling() {
        // "1.6.0_1" matches updates 10 to 19, for example 1.6.0_14.
        return version.startsWith("1.6.0_1") || isJava7OrLater() || Platform.needsLegacyHandling();
    }

    private boolean isJava7OrLater() {
        // Any version not starting with 1.2 to 1.6 counts as Java 7 or later, including an empty
        // version string.
        return !version.startsWith("1.6")
            && !version.startsWith("1.5")
            && !version.startsWith("1.4")
            && !version.startsWith("1.3")
            && !version.startsWith("1.2");
    }
}
