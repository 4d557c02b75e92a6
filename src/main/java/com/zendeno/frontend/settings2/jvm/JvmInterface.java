/*
 * Holds the settings of one JVM interface entry: an options string, a library name and three
 * flags. readXml fills it from an XML element, and the getters expose the values. writeXml throws
 * UnsupportedOperationException. The constructor is package-private, so instances are created only
 * within this package.
 */
package com.zendeno.frontend.settings2.jvm;

import com.zendeno.frontend.settings2.JavaSettingsBase;

import org.jdom.Element;

public class JvmInterface extends JavaSettingsBase
{


    // tags and attributes -----------------------------------------------------

    private static final String OPTIONS_TAG = "options";
    private static final String LIBRARY_TAG = "library";
    private static final String UPDATABLE_TAG = "updatableConfiguration";
    private static final String NATIVE_LIBRARY_PATH_REQUIRED_TAG = "nativeLibraryPathRequired";
    private static final String BOOT_CLASS_PATH_REQUIRED_TAG = "bootClassPathRequired";


    // instance variables ------------------------------------------------------

    private String options = "";
    private String library = "";

    /**
     * These initial values are what an interface holds before readXml runs, and readXml passes
     * each one along with its tag. Both "required" flags start as true and updatable starts as
     * false.
     */
    private boolean updatable = false;
    private boolean nativeLibraryPathRequired = true;
    private boolean bootClassPathRequired = true;


    JvmInterface() {
    }


    // public API --------------------------------------------------------------

    public String getOptions() {
        return options;
    }

    public String getLibrary() {
        return library;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public boolean isNativeLibraryPathRequired() {
        return nativeLibraryPathRequired;
    }

    public boolean isBootClassPathRequired() {
        return bootClassPathRequired;
    }

    /**
     * Lets the base class read its own part of the element first, then reads the five interface
     * settings by tag.
     */
    public void readXml(Element e) {
        super.readXml(e);
        options = readString(e, OPTIONS_TAG, options);
        library = readString(e, LIBRARY_TAG, library);
        updatable = readBoolean(e, UPDATABLE_TAG, updatable);
        nativeLibraryPathRequired = readBoolean(e, NATIVE_LIBRARY_PATH_REQUIRED_TAG, nativeLibraryPathRequired);
        bootClassPathRequired = readBoolean(e, BOOT_CLASS_PATH_REQUIRED_TAG, bootClassPathRequired);
    }

    public void writeXml(Element xml) {
        throw new UnsupportedOperationException();
    }


    // overrides ---------------------------------------------------------------

    protected String defaultName() {
        return "";
    }


}
