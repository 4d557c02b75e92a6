/*
 * Holds the profiler's application-wide preferences and maps them to and from a JDOM tree. The
 * preferences are general flags, look and feel, JVM configurations, IDE integrations, warning
 * flags, export formats, filter templates and trigger sets. writeXml builds one generalSettings
 * element with scalar values under the attribute-name constants and one child element per group.
 * readXml reads that element back, restoring scalars first and then each group through a private
 * reader. Readers for list groups clear the held list before refilling it, while fixed objects are
 * handed the element. Lists and the warning map are returned live, so callers and the XML code
 * share the same instances.
 */
package com.zendeno.frontend.config;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.jdom.Element;

import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ConfigBase;
import com.zendeno.frontend.filters.FilterSet;
import com.zendeno.frontend.trigger3.TriggerGroup;
import com.ui.platform.IconSize;
import com.ui.platform.Platform;
import com.A.A.B.chooser.NameUtils;

public class ProfilerSettings extends ConfigBase {
    /**
     * These codes are stored in lookAndFeel and written as an int by writeXml. The static block
     * picks one of them as defaultLookAndFeel.
     */
    public static final int LOOK_AND_FEEL_1 = 1;
    public static final int LOOK_AND_FEEL_2 = 2;
    public static final int LOOK_AND_FEEL_3 = 3;
    /**
     * Public and not final. The static block sets it before any instance exists, and each new
     * instance copies it into lookAndFeel, so a later change affects only objects built afterward.
     */
    public static int defaultLookAndFeel;

    /**
     * These are the names under which writeXml stores values and readXml looks them up. If one
     * changes, values saved under the old name are no longer found on read.
     */
    private static final String GENERAL_SETTINGS_ELEMENT = "generalSettings";
    private static final String JVM_CONFIGURATIONS_ELEMENT = "jvmConfigurations";
    private static final String JVM_CONFIGURATION_ELEMENT = "jvmConfiguration";
    private static final String INTEGRATIONS_ELEMENT = "integrations";

    private static final String MESSAGE_FLAGS_ELEMENT = "messageFlags";
    private static final String DIRECTORY_PRESETS_ELEMENT = "directoryPresets";
    private static final String EXPORT_FORMATS_ELEMENT = "exportFormats";
    private static final String EXPORT_FORMAT_ELEMENT = "exportFormat";
    private static final String FILTER_TEMPLATES_ELEMENT = "filterTemplates";
    private static final String FILTER_TEMPLATE_ELEMENT = "filterTemplate";

    private static final String TRIGGER_SETS_ELEMENT = "triggerSets";
    private static final String TRIGGER_SET_ELEMENT = "triggerSet";

    private static final String SETUP_HAS_RUN_ATTRIBUTE = "setupHasRun";
    private static final String SHOW_QUICKSTART_ATTRIBUTE = "showQuickstart";

    private static final String LOOK_AND_FEEL_ATTRIBUTE = "lookAndFeel";
    private static final String ICON_MODE_ATTRIBUTE = "iconMode";
    private static final String DEFAULT_ID_ATTRIBUTE = "defaultId";
    private static final String BROWSER_COMMAND_ATTRIBUTE = "browserCommand";
    private static final String EXTERNAL_SOURCE_VIEWER_COMMAND_ATTRIBUTE = "externalSourceViewerCommand";
    private static final String LAST_EXPORT_FORMAT_CLASS_ATTRIBUTE = "lastExportFormatClass";
    private static final String DEFAULT_FILTER_TEMPLATE_ID_ATTRIBUTE = "defaultFilterTemplateId";
    private static final String DEFAULT_PROFILING_SETTINGS_TEMPLATE_ID_ATTRIBUTE = "defaultProfilingSettingsTemplateId";
    private static final String DEFAULT_TRIGGER_SET_ID_ATTRIBUTE = "defaultTriggerSetId";
    private static final String REMEMBER_WINDOW_SIZES_ATTRIBUTE = "rememberWindowSizes";
    private static final String EMBEDDED_USE_JVMPI_FOR15_ATTRIBUTE = "embeddedUseJvmpiFor15";
    private static final String EMBEDDED_USE_INTERPRETED_ATTRIBUTE = "embeddedUseInterpreted";

    private boolean setupHasRun = false;
    private boolean showQuickstart = true;
    private String browserCommand = "";
    private String externalSourceViewerCommand = "";

    /**
     * Replaced wholesale by setJvmConfigurations, and cleared then refilled by
     * readJvmConfigurations.
     */
    private List<JavaVmConfig> jvmConfigurations;
    /**
     * Holds a JVM configuration label, not a name. setDefaultName stores getLabel(), and the find
     * methods compare against getLabel().
     */
    private String defaultJvmConfigurationId = "";

    /**
     * Starts at the static default, then takes whatever readInt returns when readXml runs.
     */
    private int lookAndFeel = defaultLookAndFeel;
    private IconSize iconMode = IconSize.LARGE_WITH_TEXT;

    /**
     * Each integration config is created once in the constructor and never replaced.
     * readIntegrations and writeIntegrations hand all of them the same shared integrations
     * element, in a fixed order.
     */
    private NetBeansConfig netBeansConfig;
    private IdeIntegration eclipseConfig;
    private InstallDirConfig wsad5Config;
    private InstallDirConfig rad6Config;
    private IdeIntegration eclipse3Config;
    private InstallDirConfig jBuilderConfig;
    private InstallDirConfig idea6Config;
    private InstallDirConfig idea7Config;
    private InstallDirConfig idea8Config;
    private InstallDirConfig idea9Config;
    private InstallDirConfig jdeveloperConfig;

    private ExportConfig directoryPresets;
    /**
     * Built here rather than in the constructor. getOrCreateExportFormat appends to it and
     * readExportFormats clears it.
     */
    private List<NamedOptionsConfig> exportFormats = new ArrayList();
    private FormatClass lastExportFormatClass = FormatClass.FORMAT_CLASS_HTML;
    private boolean embeddedUseJvmpiFor15 = false;
    private boolean embeddedUseInterpreted = false;

    private List<FilterSet> filterTemplates;
    private List<TriggerGroup> triggerSets;
    /**
     * The constructor fills this with one WarningConfig per WarningType, so a lookup by any
     * constant finds an entry unless a caller removes it through getMessageFlagsMap.
     */
    private EnumMap<WarningType, WarningConfig> messageFlagsMap;
    private boolean rememberWindowSizes = true;

    private String defaultFilterTemplateId = "";
    private String defaultProfilingSettingsTemplateId = "";
    private String defaultTriggerSetId = "";

    /**
     * Neither is ever replaced; readXml hands both the generalSettings element through
     * readViewAndOptions.
     */
    private FilterSetsConfig viewSettings;
    private ClassPathSettings classPathSettings;

    // Chooses the default look and feel from the platform and the screen color depth.
    static {
        // A headless environment skips the screen query and gets LOOK_AND_FEEL_2. Otherwise a
        // native preference, or native support with an active theme, gives LOOK_AND_FEEL_3 before
        // colour depth is checked.
        if (!GraphicsEnvironment.isHeadless()) {
            GraphicsConfiguration graphicsConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
            if (Platform.prefersNativeLookAndFeel()) {
                defaultLookAndFeel = LOOK_AND_FEEL_3;
            } else if (Platform.supportsNativeLookAndFeel() && Platform.isNativeThemeActive()) {
                defaultLookAndFeel = LOOK_AND_FEEL_3;
            } else if (graphicsConfiguration.getColorModel().getPixelSize() < 16) {
                defaultLookAndFeel = LOOK_AND_FEEL_2;
            } else {
                defaultLookAndFeel = LOOK_AND_FEEL_1;
            }
        } else {
            defaultLookAndFeel = LOOK_AND_FEEL_2;
        }
    }

    public ProfilerSettings() {
        jvmConfigurations = new ArrayList<JavaVmConfig>();

        // Each config gets a distinct name string; IdeIntegration supplies the constants for four
        // of them and the rest use literals.
        netBeansConfig = new NetBeansConfig("netbeansConfig");
        eclipseConfig = new IdeIntegration(IdeIntegration.ECLIPSE_CONFIG);
        // Built as IdeIntegration while the field and its getter are typed InstallDirConfig;
        // rad6Config below does the same.
        wsad5Config = new IdeIntegration(IdeIntegration.WSAD5_CONFIG);
        rad6Config = new IdeIntegration(IdeIntegration.RAD6_CONFIG);

        eclipse3Config = new IdeIntegration(IdeIntegration.ECLIPSE3_CONFIG);
        jBuilderConfig = new InstallDirConfig("jbuilderConfig");
        idea6Config = new InstallDirConfig("idea6Config");
        idea7Config = new InstallDirConfig("idea7Config");
        idea8Config = new InstallDirConfig("idea8Config");
        idea9Config = new InstallDirConfig("idea9Config");
        jdeveloperConfig = new InstallDirConfig("jdeveloperConfig");

        // One entry per WarningType, and EnumMap keeps them in enum order, which is the order
        // writeMessageFlags later writes them.
        messageFlagsMap = new EnumMap<>(WarningType.class);
        for (WarningType warningType : WarningType.values()) {
            messageFlagsMap.put(warningType, new WarningConfig(warningType));
        }
        directoryPresets = new ExportConfig();

        filterTemplates = new ArrayList();
        triggerSets = new ArrayList();

        viewSettings = new FilterSetsConfig();
        classPathSettings = new ClassPathSettings();
    }

    public boolean isSetupHasRun() {
        return setupHasRun;
    }

    public void setSetupHasRun(boolean setupHasRun) {
        this.setupHasRun = setupHasRun;
    }

    public boolean isShowQuickstart() {
        return showQuickstart;
    }

    public void setShowQuickstart(boolean showQuickstart) {
        this.showQuickstart = showQuickstart;
    }

    public String getBrowserCommand() {
        return browserCommand;
    }

    public void setBrowserCommand(String browserCommand) {
        this.browserCommand = browserCommand;
    }

    public String getExternalSourceViewerCommand() {
        return externalSourceViewerCommand;
    }

    public void setExternalSourceViewerCommand(String externalSourceViewerCommand) {
        this.externalSourceViewerCommand = externalSourceViewerCommand;
    }

    public FormatClass getLastExportFormatClass() {
        return lastExportFormatClass;
    }

    public void setLastExportFormatClass(FormatClass formatClass) {
        lastExportFormatClass = formatClass;
    }


    public boolean isEmbeddedUseJvmpiFor15() {
        return embeddedUseJvmpiFor15;
    }

    public void setEmbeddedUseJvmpiFor15(boolean embeddedUseJvmpiFor15) {
        this.embeddedUseJvmpiFor15 = embeddedUseJvmpiFor15;
    }

    public boolean isEmbeddedUseInterpreted() {
        return embeddedUseInterpreted;
    }

    public void setEmbeddedUseInterpreted(boolean embeddedUseInterpreted) {
        this.embeddedUseInterpreted = embeddedUseInterpreted;
    }

    /**
     * Searches the list by label and returns the first match in list order, so a duplicate label
     * hides later entries. Returns null when nothing matches.
     */
    public JavaVmConfig findJvmConfiguration(String str) {
        for (JavaVmConfig jvmConfiguration : jvmConfigurations) {
            if (jvmConfiguration.getLabel().equals(str)) {
                return jvmConfiguration;
            }
        }
        return null;
    }

    /**
     * Returns the held list itself, not a copy, so caller edits change what writeXml saves and are
     * lost when readJvmConfigurations clears the list.
     */
    public List<JavaVmConfig> getJvmConfigurations() {
        return jvmConfigurations;
    }

    /**
     * Swaps in the caller's list. Later reads call clear and add on it, so the list must allow
     * modification.
     */
    public void setJvmConfigurations(List<JavaVmConfig> list) {
        jvmConfigurations = list;
    }

    public String getDefaultJvmConfigurationId() {
        return defaultJvmConfigurationId;
    }

    public void setDefaultJvmConfigurationId(String jvmId) {
        defaultJvmConfigurationId = jvmId;
    }

    /**
     * Same lookup as findJvmConfiguration, so the argument is matched against labels even though
     * it is called an id; getJvmConfiguration below does the same.
     */
    public JavaVmConfig findJvm(String id) {
        return findJvmConfiguration(id);
    }

    public JavaVmConfig getJvmConfiguration(String id) {
        return findJvmConfiguration(id);
    }

    public List<JavaVmConfig> getJvmList() {
        return getJvmConfigurations();
    }

    /**
     * Makes the JVM configuration with this name the default; an unknown name changes nothing.
     */
    public void setDefaultName(String name) {
        // Matches on getName() but records getLabel(). For example, a configuration named A with
        // label B makes the default id B, which findJvm(B) then finds; only the first name match
        // counts.
        for (JavaVmConfig jvmConfiguration : jvmConfigurations) {
            if (jvmConfiguration.getName().equals(name)) {
                setDefaultJvmConfigurationId(jvmConfiguration.getLabel());
                return;
            }
        }
    }

    /**
     * Does not build XML from this object itself; saving goes through
     * ApplicationContext.getInstance().
     */
    public void saveSettings() {
        ApplicationContext.getInstance().saveSettings();
    }

    public int getLookAndFeel() {
        return lookAndFeel;
    }

    public void setLookAndFeel(int k) {
        lookAndFeel = k;
    }

    public IconSize getIconMode() {
        return iconMode;
    }

    public void setIconMode(IconSize iconSize) {
        iconMode = iconSize;
    }

    public NetBeansConfig getNetBeansConfig() {
        return netBeansConfig;
    }

    public IdeIntegration getEclipseConfig() {
        return eclipseConfig;
    }

    public InstallDirConfig getWsad5Config() {
        return wsad5Config;
    }

    public InstallDirConfig getRad6Config() {
        return rad6Config;
    }

    public IdeIntegration getEclipse3Config() {
        return eclipse3Config;
    }

    public InstallDirConfig getJBuilderConfig() {
        return jBuilderConfig;
    }

    public InstallDirConfig getIdea6Config() {
        return idea6Config;
    }

    public InstallDirConfig getIdea7Config() {
        return idea7Config;
    }

    public InstallDirConfig getIdea8Config() {
        return idea8Config;
    }

    public InstallDirConfig getIdea9Config() {
        return idea9Config;
    }

    public InstallDirConfig getJDeveloperConfig() {
        return jdeveloperConfig;
    }

    /**
     * Returns the WarningConfig the constructor created for this type; a type whose entry was
     * removed through getMessageFlagsMap yields null.
     */
    public WarningConfig getMessageFlags(WarningType warningType) {
        return messageFlagsMap.get(warningType);
    }

    public EnumMap<WarningType, WarningConfig> getMessageFlagsMap() {
        return messageFlagsMap;
    }

    public boolean isRememberWindowSizes() {
        return rememberWindowSizes;
    }

    public void setRememberWindowSizes(boolean remember) {
        rememberWindowSizes = remember;
    }

    public ExportConfig getDirectoryPresets() {
        return directoryPresets;
    }

    public ExportConfig getDirectorySettings() {
        return getDirectoryPresets();
    }

    public List<NamedOptionsConfig> getExportFormats() {
        return exportFormats;
    }

    /**
     * Returns the first format whose label equals str. Otherwise it creates one with that label
     * and appends it, so repeated calls with the same label return the same object, and the new
     * entry is saved by the next writeXml.
     */
    public NamedOptionsConfig getOrCreateExportFormat(String str) {
        for (NamedOptionsConfig exportFormat : exportFormats) {
            if (exportFormat.getLabel().equals(str)) {
                return exportFormat;
            }
        }
        NamedOptionsConfig newExportFormat = new NamedOptionsConfig();
        newExportFormat.setLabel(str);
        exportFormats.add(newExportFormat);
        return newExportFormat;
    }

    /**
     * Delegates the label lookup to NameUtils.findByLabel over the held template list;
     * getTriggerSet does the same over triggerSets.
     */
    public FilterSet getFilterTemplate(String str) {
        return NameUtils.findByLabel(str, filterTemplates);
    }

    /**
     * A live list: NameUtils lookups, writeFilterTemplates and readFilterTemplates all work on
     * this same instance.
     */
    public List<FilterSet> getFilterTemplates() {
        return filterTemplates;
    }

    public void setFilterTemplates(List<FilterSet> list) {
        filterTemplates = list;
    }


    public TriggerGroup getTriggerSet(String str) {
        return NameUtils.findByLabel(str, triggerSets);
    }

    public List<TriggerGroup> getTriggerSets() {
        return triggerSets;
    }

    public void setTriggerSets(List<TriggerGroup> list) {
        triggerSets = list;
    }

    public String getDefaultFilterTemplateId() {
        return defaultFilterTemplateId;
    }

    public void setDefaultFilterTemplateId(String templateId) {
        defaultFilterTemplateId = templateId;
    }

    public String getDefaultProfilingSettingsTemplateId() {
        return defaultProfilingSettingsTemplateId;
    }

    public void setDefaultProfilingSettingsTemplateId(String defaultProfilingSettingsTemplateId) {
        this.defaultProfilingSettingsTemplateId = defaultProfilingSettingsTemplateId;
    }

    public String getDefaultTriggerSetId() {
        return defaultTriggerSetId;
    }

    public void setDefaultTriggerSetId(String triggerSetId) {
        defaultTriggerSetId = triggerSetId;
    }

    public FilterSetsConfig getViewSettings() {
        return viewSettings;
    }

    public ClassPathSettings getClassPathSettings() {
        return classPathSettings;
    }

    /**
     * Writes the scalar values onto generalSettings first, then nests group elements in this
     * order: jvmConfigurations, integrations, messageFlags, directoryPresets, exportFormats,
     * filterTemplates, triggerSets.
     */
    @Override
    public void writeXml(Element element) {
        Element generalElement = new Element(GENERAL_SETTINGS_ELEMENT);
        writeBoolean(generalElement, SETUP_HAS_RUN_ATTRIBUTE, setupHasRun);
        writeBoolean(generalElement, SHOW_QUICKSTART_ATTRIBUTE, showQuickstart);
        writeInt(generalElement, LOOK_AND_FEEL_ATTRIBUTE, lookAndFeel);
        writeEnum(generalElement, ICON_MODE_ATTRIBUTE, iconMode);
        writeString(generalElement, BROWSER_COMMAND_ATTRIBUTE, browserCommand);
        writeString(generalElement, EXTERNAL_SOURCE_VIEWER_COMMAND_ATTRIBUTE, externalSourceViewerCommand);
        writeEnum(generalElement, LAST_EXPORT_FORMAT_CLASS_ATTRIBUTE, lastExportFormatClass);
        writeBoolean(generalElement, EMBEDDED_USE_JVMPI_FOR15_ATTRIBUTE, embeddedUseJvmpiFor15);
        writeBoolean(generalElement, EMBEDDED_USE_INTERPRETED_ATTRIBUTE, embeddedUseInterpreted);
        writeBoolean(generalElement, REMEMBER_WINDOW_SIZES_ATTRIBUTE, rememberWindowSizes);
        writeString(generalElement, DEFAULT_FILTER_TEMPLATE_ID_ATTRIBUTE, defaultFilterTemplateId);
        writeString(generalElement, DEFAULT_PROFILING_SETTINGS_TEMPLATE_ID_ATTRIBUTE, defaultProfilingSettingsTemplateId);
        writeString(generalElement, DEFAULT_TRIGGER_SET_ID_ATTRIBUTE, defaultTriggerSetId);
        writeJvmConfigurations(generalElement);
        // generalSettings is attached here before the remaining groups are added. JDOM attaches
        // the element itself, so groups added afterward still end up inside the output tree.
        element.addContent(generalElement);
        writeIntegrations(generalElement);
        writeMessageFlags(generalElement);
        writeDirectoryPresets(generalElement);
        writeExportFormats(generalElement);
        writeFilterTemplates(generalElement);
        writeTriggerSets(generalElement);
    }

    /**
     * Reads only the generalSettings child of element. Scalars are restored first, then the
     * browser command is pushed to Platform, then each group, and finally the view and class path
     * settings.
     */
    @Override
    public void readXml(Element element) {
        Element child = element.getChild(GENERAL_SETTINGS_ELEMENT);
        // Without generalSettings nothing changes: scalars keep their values and no list is
        // cleared, unlike the case where the element exists but one group is absent.
        if (child == null) {
            return;
        }
        // Each read passes the field's present value along with the attribute name and stores the
        // result back in the same field.
        setupHasRun = readBoolean(child, SETUP_HAS_RUN_ATTRIBUTE, setupHasRun);
        showQuickstart = readBoolean(child, SHOW_QUICKSTART_ATTRIBUTE, showQuickstart);
        lookAndFeel = readInt(child, LOOK_AND_FEEL_ATTRIBUTE, lookAndFeel);
        iconMode = readEnum(child, ICON_MODE_ATTRIBUTE, iconMode);
        browserCommand = readString(child, BROWSER_COMMAND_ATTRIBUTE, browserCommand);
        externalSourceViewerCommand = readString(child, EXTERNAL_SOURCE_VIEWER_COMMAND_ATTRIBUTE, externalSourceViewerCommand);
        lastExportFormatClass = readEnum(child, LAST_EXPORT_FORMAT_CLASS_ATTRIBUTE, lastExportFormatClass);
        embeddedUseJvmpiFor15 = readBoolean(child, EMBEDDED_USE_JVMPI_FOR15_ATTRIBUTE, embeddedUseJvmpiFor15);
        embeddedUseInterpreted = readBoolean(child, EMBEDDED_USE_INTERPRETED_ATTRIBUTE, embeddedUseInterpreted);
        rememberWindowSizes = readBoolean(child, REMEMBER_WINDOW_SIZES_ATTRIBUTE, rememberWindowSizes);
        defaultFilterTemplateId = readString(child, DEFAULT_FILTER_TEMPLATE_ID_ATTRIBUTE, defaultFilterTemplateId);
        defaultProfilingSettingsTemplateId = readString(child, DEFAULT_PROFILING_SETTINGS_TEMPLATE_ID_ATTRIBUTE, defaultProfilingSettingsTemplateId);
        defaultTriggerSetId = readString(child, DEFAULT_TRIGGER_SET_ID_ATTRIBUTE, defaultTriggerSetId);
        // Runs after browserCommand has been read, so Platform receives the loaded command rather
        // than the one held before the read.
        Platform.setBrowserCommand(browserCommand);
        readJvmConfigurations(child);
        readIntegrations(child);
        readMessageFlags(child);
        readDirectoryPresets(child);
        readExportFormats(child);
        readFilterTemplates(child);

        readTriggerSets(child);

        // Comes last and receives the generalSettings element itself, not a nested group element.
        readViewAndOptions(child);
    }

    private void readViewAndOptions(Element element) {
        viewSettings.readFilterSets(element);
        classPathSettings.load(element);
    }

    /**
     * The default id is written on the list element, and each configuration fills its own
     * jvmConfiguration item element, in list order.
     */
    private void writeJvmConfigurations(Element element) {
        Element listElement = new Element(JVM_CONFIGURATIONS_ELEMENT);
        writeString(listElement, DEFAULT_ID_ATTRIBUTE, defaultJvmConfigurationId);
        for (JavaVmConfig jvmConfiguration : jvmConfigurations) {
            Element itemElement = new Element(JVM_CONFIGURATION_ELEMENT);
            jvmConfiguration.writeXml(itemElement);
            listElement.addContent(itemElement);
        }
        element.addContent(listElement);
    }

    /**
     * Every config writes into the same integrations element, in the same order that
     * readIntegrations reads them.
     */
    private void writeIntegrations(Element element) {
        Element integrationsElement = new Element(INTEGRATIONS_ELEMENT);
        netBeansConfig.writeXml(integrationsElement);
        eclipseConfig.writeXml(integrationsElement);
        wsad5Config.writeXml(integrationsElement);
        rad6Config.writeXml(integrationsElement);
        eclipse3Config.writeXml(integrationsElement);
        jBuilderConfig.writeXml(integrationsElement);
        idea6Config.writeXml(integrationsElement);
        idea7Config.writeXml(integrationsElement);
        idea8Config.writeXml(integrationsElement);
        idea9Config.writeXml(integrationsElement);
        jdeveloperConfig.writeXml(integrationsElement);
        element.addContent(integrationsElement);
    }

    /**
     * EnumMap iterates in WarningType declaration order, so flags are written in that order into
     * one shared messageFlags element.
     */
    private void writeMessageFlags(Element element) {
        Element flagsElement = new Element(MESSAGE_FLAGS_ELEMENT);
        for (WarningConfig warningConfig : messageFlagsMap.values()) {
            warningConfig.writeXml(flagsElement);
        }
        element.addContent(flagsElement);
    }

    private void writeDirectoryPresets(Element element) {
        Element presetsElement = new Element(DIRECTORY_PRESETS_ELEMENT);
        directoryPresets.writeXml(presetsElement);
        element.addContent(presetsElement);
    }

    /**
     * Writes one exportFormat element per entry, in list order, including entries that
     * getOrCreateExportFormat added during the session.
     */
    private void writeExportFormats(Element element) {
        Element listElement = new Element(EXPORT_FORMATS_ELEMENT);
        for (NamedOptionsConfig exportFormat : exportFormats) {
            Element itemElement = new Element(EXPORT_FORMAT_ELEMENT);
            exportFormat.writeXml(itemElement);
            listElement.addContent(itemElement);
        }
        element.addContent(listElement);
    }

    private void writeFilterTemplates(Element element) {
        Element listElement = new Element(FILTER_TEMPLATES_ELEMENT);
        for (FilterSet filterTemplate : filterTemplates) {
            Element itemElement = new Element(FILTER_TEMPLATE_ELEMENT);
            filterTemplate.writeXml(itemElement);
            listElement.addContent(itemElement);
        }
        element.addContent(listElement);
    }

    /**
     * Trigger groups use writeTo rather than writeXml, matching readFrom in readTriggerSets.
     */
    private void writeTriggerSets(Element element) {
        Element listElement = new Element(TRIGGER_SETS_ELEMENT);
        for (TriggerGroup triggerSet : triggerSets) {
            Element itemElement = new Element(TRIGGER_SET_ELEMENT);
            triggerSet.writeTo(itemElement);
            listElement.addContent(itemElement);
        }
        element.addContent(listElement);
    }

    /**
     * Clears first, so a file without jvmConfigurations leaves the list empty while
     * defaultJvmConfigurationId keeps its previous value.
     */
    private void readJvmConfigurations(Element element) {
        jvmConfigurations.clear();
        Element child = element.getChild(JVM_CONFIGURATIONS_ELEMENT);
        if (child == null) {
            return;
        }

        // org.jdom's getChildren returns a raw List, hence the Object items and the cast. Each
        // item becomes a fresh JavaVmConfig, appended in file order.
        for (Object item : child.getChildren(JVM_CONFIGURATION_ELEMENT)) {
            Element itemElement = (Element) item;
            JavaVmConfig jvmConfiguration = new JavaVmConfig();
            jvmConfiguration.readXml(itemElement);
            jvmConfigurations.add(jvmConfiguration);
        }
        // Read from the list element after the items, so the id can name a label absent from the
        // loaded list, and findJvm then returns null for it.
        defaultJvmConfigurationId = readString(child, DEFAULT_ID_ATTRIBUTE, defaultJvmConfigurationId);
    }

    /**
     * An absent integrations element leaves all eleven integration configs as they were; otherwise
     * each one reads from the same element.
     */
    private void readIntegrations(Element element) {
        Element child = element.getChild(INTEGRATIONS_ELEMENT);
        if (child == null) {
            return;
        }
        netBeansConfig.readXml(child);
        eclipseConfig.readXml(child);
        wsad5Config.readXml(child);
        rad6Config.readXml(child);
        eclipse3Config.readXml(child);
        jBuilderConfig.readXml(child);
        idea6Config.readXml(child);
        idea7Config.readXml(child);
        idea8Config.readXml(child);
        idea9Config.readXml(child);
        jdeveloperConfig.readXml(child);
    }

    /**
     * Each WarningConfig reads from the shared messageFlags element; if that element is absent the
     * flags keep their current values.
     */
    private void readMessageFlags(Element element) {
        Element child = element.getChild(MESSAGE_FLAGS_ELEMENT);
        if (child == null) {
            return;
        }
        for (WarningConfig warningConfig : messageFlagsMap.values()) {
            warningConfig.readXml(child);
        }
    }

    /**
     * An absent directoryPresets element leaves the existing ExportConfig untouched.
     */
    private void readDirectoryPresets(Element element) {
        Element child = element.getChild(DIRECTORY_PRESETS_ELEMENT);
        if (child == null) {
            return;
        }
        directoryPresets.readXml(child);
    }

    /**
     * Clears before checking for the element, so a file with no exportFormats leaves none. The
     * labels read back are what getOrCreateExportFormat later matches.
     */
    private void readExportFormats(Element element) {
        exportFormats.clear();
        Element child = element.getChild(EXPORT_FORMATS_ELEMENT);
        if (child == null) {
            return;
        }

        for (Object item : child.getChildren(EXPORT_FORMAT_ELEMENT)) {
            Element itemElement = (Element) item;
            NamedOptionsConfig exportFormat = new NamedOptionsConfig();
            exportFormat.readXml(itemElement);
            exportFormats.add(exportFormat);
        }
    }

    /**
     * Same clear-then-rebuild pattern: each filterTemplate element yields a new FilterSet in file
     * order, and a missing group leaves the list empty.
     */
    private void readFilterTemplates(Element element) {
        filterTemplates.clear();
        Element child = element.getChild(FILTER_TEMPLATES_ELEMENT);
        if (child == null) {
            return;
        }

        for (Object item : child.getChildren(FILTER_TEMPLATE_ELEMENT)) {
            Element itemElement = (Element) item;
            FilterSet filterTemplate = new FilterSet();
            filterTemplate.readXml(itemElement);
            filterTemplates.add(filterTemplate);
        }
    }

    /**
     * Clears the list and rebuilds it from triggerSet elements through readFrom, the counterpart
     * of writeTo in writeTriggerSets.
     */
    private void readTriggerSets(Element element) {
        triggerSets.clear();
        Element child = element.getChild(TRIGGER_SETS_ELEMENT);
        if (child == null) {
            return;
        }

        for (Object item : child.getChildren(TRIGGER_SET_ELEMENT)) {
            Element itemElement = (Element) item;
            TriggerGroup triggerSet = new TriggerGroup();
            triggerSet.readFrom(itemElement);
            triggerSets.add(triggerSet);
        }
    }
}
