/*
 * Holds class, source and library path lists that load rebuilds from an XML element via
 * ConfigBase.readPathList, plus a set that addUniqueEntry uses to spot repeated entries. The
 * getters return the live lists, so changes a caller makes reach this object.
 */
package com.zendeno.frontend.config;

import com.zendeno.frontend.settings2.ConfigBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * Settings for class path
 */
public class ClassPathSettings {
    private static final String DEFAULT_CLASS_PATH_ELEMENT = "defaultClassPath";
    private static final String CLASS_PATH_ENTRY_ELEMENT = "classPathEntry";
    private static final String DEFAULT_SOURCE_PATH_ELEMENT = "defaultSourcePath";
    private static final String SOURCE_PATH_ENTRY_ELEMENT = "sourcePathEntry";
    private static final String DEFAULT_LIBRARY_PATH_ELEMENT = "defaultLibraryPath";
    private static final String LIBRARY_PATH_ENTRY_ELEMENT = "libraryPathEntry";

    private List<String> classPath = new ArrayList<>();
    private List<String> sourcePath = new ArrayList<>();
    private List<String> libraryPath = new ArrayList<>();
    /**
     * Not cleared by load, so an entry recorded before a reload still counts as seen afterwards.
     */
    private Set<String> seenEntries = new HashSet<>();

    /**
     * Retrieve the class path
     */
    public List<String> getClassPath() {
        return classPath;
    }

    /**
     * Retrieve the source path
     */
    public List<String> getSourcePath() {
        return sourcePath;
    }

    /**
     * Retrieve the library path
     */
    public List<String> getLibraryPath() {
        return libraryPath;
    }

    /**
     * Clearing first makes a reload replace the earlier contents instead of appending to them.
     */
    public void load(Element element) {
        classPath.clear();
        sourcePath.clear();
        libraryPath.clear();
        ConfigBase.readPathList(classPath, DEFAULT_CLASS_PATH_ELEMENT, CLASS_PATH_ENTRY_ELEMENT, element);
        ConfigBase.readPathList(sourcePath, DEFAULT_SOURCE_PATH_ELEMENT, SOURCE_PATH_ENTRY_ELEMENT, element);
        ConfigBase.readPathList(libraryPath, DEFAULT_LIBRARY_PATH_ELEMENT, LIBRARY_PATH_ENTRY_ELEMENT, element);
    }

    /**
     * Record an entry as seen and return whether it had not been seen before.
     */
    public boolean addUniqueEntry(String entry) {
        // HashSet.add returns true for a new entry and false for a repeat, so adding a.jar twice
        // gives true, then false.
        return seenEntries.add(entry);
    }
}
