/*
 * Stores one IDE installation directory in a child element whose name is given at construction.
 * writeXml builds that child, writes installDir and then any subclass extras into it, and attaches
 * it; readXml finds the same child and reads in the same order. Subclasses add fields by
 * overriding writeExtras and readExtras, which do nothing here.
 */
package com.zendeno.frontend.config;

import com.zendeno.frontend.settings2.ConfigBase;

import org.jdom.Element;

/**
 * Helper class for storing IDE installation directories in the config
 */
public class InstallDirConfig extends ConfigBase {
    public static final String JBUILDER_CONFIG = "jbuilderConfig";

    public static final String JDEVELOPER_CONFIG = "jdeveloperConfig";

    public static final String IDEA6_CONFIG = "idea6Config";

    public static final String IDEA7_CONFIG = "idea7Config";

    public static final String IDEA8_CONFIG = "idea8Config";

    public static final String IDEA9_CONFIG = "idea9Config";

    private static final String INSTALL_DIR_ATTRIBUTE = "installDir";

    /**
     * Writing and reading both look up this name, so both sides need the same constructor
     * argument.
     */
    private String elementName;
    private String installDir = "";

    public InstallDirConfig(String elementName) {
        this.elementName = elementName;
    }

    /**
     * Retrieve the IDE install dir
     */
    public String getInstallDir() {
        return installDir;
    }
    /**
     * Set the IDE install dir
     */
    public void setInstallDir(String installDir) {
        this.installDir = installDir;
    }

    @Override
    public void writeXml(Element element) {
        Element installDirElement = new Element(elementName);
        writeString(installDirElement, INSTALL_DIR_ATTRIBUTE, installDir);
        writeExtras(installDirElement);
        element.addContent(installDirElement);
    }

    @Override
    public void readXml(Element element) {
        Element installDirElement = element.getChild(elementName);
        // Without that child, installDir and any extras keep their current values.
        if (installDirElement == null) return;
        installDir = readString(installDirElement, INSTALL_DIR_ATTRIBUTE, installDir);
        readExtras(installDirElement);
    }

    protected void writeExtras(Element element) {
    }

    protected void readExtras(Element element) {
    }
}
