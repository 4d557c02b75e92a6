package com.zendeno.frontend.config;

import org.jdom.Element;

/**
 * NetBeans install dir with an additional home dir.
 */
public class NetBeansConfig extends InstallDirConfig {
    public static final String NETBEANS_CONFIG_ELEMENT = "netbeansConfig";

    private static final String HOME_DIR_ATTRIBUTE = "homeDir";

    private String homeDir = "";

    /**
     * The element name is passed in, so NETBEANS_CONFIG_ELEMENT is only a conventional value.
     */
    public NetBeansConfig(String elementName) {
        super(elementName);
    }

    /**
     * Retrieve the home dir
     */
    public String getHomeDir() {
        return homeDir;
    }

    /**
     * Set the home dir
     */
    public void setHomeDir(String homeDir) {
        this.homeDir = homeDir;
    }

    @Override
    protected void writeExtras(Element element) {
        writeString(element, HOME_DIR_ATTRIBUTE, homeDir);
    }

    @Override
    protected void readExtras(Element element) {
        homeDir = readString(element, HOME_DIR_ATTRIBUTE, homeDir);
    }

    /**
     * Determine whether the home dir is the same as the install dir
     */
    public boolean isHomeDirDefault() {
        // An empty home dir counts as default only while the install dir is also empty.
        return homeDir.equals(getInstallDir());
    }
}
