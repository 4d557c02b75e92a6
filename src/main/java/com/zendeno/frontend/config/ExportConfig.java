/*
 * Keeps four location strings (export, snapshots, JWS and settings export) and saves and restores
 * them through the ConfigBase string helpers under fixed element names. readXml hands each field's
 * current value to readString along with its name and stores the result. getExportDirectory and
 * setExportDirectory reach the settings export field under a second name.
 */
package com.zendeno.frontend.config;

import com.zendeno.frontend.settings2.ConfigBase;

import org.jdom.Element;

/**
 * Stores the export, snapshots, JWS and settings export locations.
 */
public class ExportConfig extends ConfigBase {
    private static final String EXPORT_ELEMENT = "export";
    private static final String SNAPSHOTS_ELEMENT = "snapshots";
    private static final String JWS_ELEMENT = "jws";
    private static final String SETTINGS_EXPORT_ELEMENT = "settingsExport";

    /**
     * Every location starts as an empty string, so a fresh object returns "" rather than null
     * until a setter or readXml changes it.
     */
    private String export = "";
    private String snapshots = "";
    private String jws = "";
    private String settingsExport = "";

    /**
     * Retrieve the export location
     */
    public String getExport() {
        return export;
    }

    /**
     * Set the export location
     */
    public void setExport(String export) {
        this.export = export;
    }

    /**
     * Retrieve the snapshots location
     */
    public String getSnapshots() {
        return snapshots;
    }

    /**
     * Set the snapshots location
     */
    public void setSnapshots(String snapshots) {
        this.snapshots = snapshots;
    }

    /**
     * Retrieve the JWS location
     */
    public String getJws() {
        return jws;
    }

    /**
     * Set the JWS location
     */
    public void setJws(String jws) {
        this.jws = jws;
    }

    /**
     * Retrieve the settings export location
     */
    public String getSettingsExport() {
        return settingsExport;
    }

    /**
     * Returns the same value as getSettingsExport, and setExportDirectory below writes through
     * setSettingsExport, so both pairs of names share one field.
     */
    public String getExportDirectory() {
        return getSettingsExport();
    }

    public void setExportDirectory(String exportDirectory) {
        setSettingsExport(exportDirectory);
    }

    /**
     * Set the settings export location
     */
    public void setSettingsExport(String settingsExport) {
        this.settingsExport = settingsExport;
    }

    @Override
    public void writeXml(Element element) {
        // Each constant names the same entry here and in readXml, so a field written under one
        // name is read back under that same name.
        writeString(element, EXPORT_ELEMENT, export);
        writeString(element, SNAPSHOTS_ELEMENT, snapshots);
        writeString(element, JWS_ELEMENT, jws);
        writeString(element, SETTINGS_EXPORT_ELEMENT, settingsExport);
    }

    @Override
    public void readXml(Element element) {
        export = readString(element, EXPORT_ELEMENT, export);
        snapshots = readString(element, SNAPSHOTS_ELEMENT, snapshots);
        jws = readString(element, JWS_ELEMENT, jws);
        settingsExport = readString(element, SETTINGS_EXPORT_ELEMENT, settingsExport);
    }
}
