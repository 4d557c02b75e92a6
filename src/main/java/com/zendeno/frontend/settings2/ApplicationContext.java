package com.zendeno.frontend.settings2;

import com.io.files.FileUtil2;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.config.ProfilerSettings;
import com.zendeno.frontend.settings3.ComparisonSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import javax.swing.JOptionPane;

/**
 * The settings of the front end as stored in the settings file config.xml: the general settings,
 * the license key, the saved sessions, the profiling settings templates and the comparison view
 * settings.
 */
public class ApplicationContext {
    public static final String VERSION = "6.0.2";

    private static final String CONFIG_DIR_PROPERTY = "zendeno.configDir";
    private static final String USER_DIR_NAME = ".zendeno";
    private static final String CONFIG_FILE_NAME = "config.xml";
    private static final String INSTALL_CONFIG_RESOURCE = "/com/zendeno/frontend/";

    private static final String ROOT_ELEMENT = "config";
    private static final String VERSION_ATTR = "version";
    private static final String NEXT_ID_ATTR = "nextId";
    private static final String SESSIONS_ELEMENT = "sessions";
    private static final String SESSION_ELEMENT = "session";
    private static final String TEMPLATES_ELEMENT = "templates";
    private static final String TEMPLATE_ELEMENT = "template";
    private static final String EXTERNAL_KEYS_ELEMENT = "externalKeys";
    private static final String EXTERNAL_KEY_ELEMENT = "externalKey";
    private static final String KEY_ATTR = "key";
    private static final String SESSION_ID_ATTR = "sessionId";
    private static final String ID_ATTR = "id";

    private static ApplicationContext instance;

    private File configFile;
    private ProfilerSettings settings;
    private LicenseInfo licenseInfo;
    private ComparisonSettings comparisonSettings;
    private List<ProfilingSession> sessions = new ArrayList<ProfilingSession>();
    private List<ProfilingTemplate> templates = new ArrayList<ProfilingTemplate>();
    private Map<String, String> externalKeys = new HashMap<String, String>();
    private int nextId = 100;
    private String version = VERSION;

    /**
     * The context is created with defaults only; the settings file is read when load() is called,
     * not here.
     */
    public static synchronized ApplicationContext getInstance() {
        if (instance == null) {
            instance = new ApplicationContext(getDefaultConfigFile());
        }
        return instance;
    }

    public static ApplicationContext instance() {
        return getInstance();
    }

    public static ApplicationContext current() {
        return getInstance();
    }

    public static ApplicationContext getContext() {
        return getInstance();
    }

    public static ApplicationContext getDefault() {
        return getInstance();
    }

    /**
     * Reads a settings file into a separate context, for example to import sessions from it.
     * @throws IOException if the file cannot be read or is no settings file
     */
    public static ApplicationContext load(File file) throws IOException {
        // The loaded context never becomes the shared instance, and its id counter starts at 100.
        ApplicationContext context = new ApplicationContext(file);
        // Objects of the loaded file take their defaults from the current settings.
        Element defaults = new Element(ROOT_ELEMENT);
        getInstance().getSettings().writeXml(defaults);
        context.getSettings().readXml(defaults);
        // The file is read after the defaults are copied, so its values win.
        context.readFile(file);
        return context;
    }

    /**
     * Replaces the current settings with those of another settings file and saves them.
     */
    public static void importSettings(File file) throws IOException {
        // Sessions, templates and external keys are replaced by those of the file, while the id
        // counter only grows. A parse error or a wrong root element throws before anything
        // changes, and then nothing is saved.
        ApplicationContext context = getInstance();
        context.readFile(file);
        context.save();
    }

    /**
     * The settings in the settings file at the given path, for example the one a remote agent was
     * given. The current settings serve when the file is this one or cannot be read.
     */
    public static ApplicationContext getSessionsFor(String configPath) {
        ApplicationContext current = getInstance();
        // Absolute paths are compared without resolving links or "..", so another spelling of the
        // same file is loaded as a separate context. A null path means the current settings.
        if (configPath == null || new File(configPath).getAbsoluteFile().equals(current.configFile.getAbsoluteFile())) {
            return current;
        }
        try {
            return load(new File(configPath));
        } catch (IOException e) {
            // Any read failure falls back to the current settings without a message.
            return current;
        }
    }

    public static boolean isSetupHasRun() {
        return getInstance().getSettings().isSetupHasRun();
    }

    /**
     * The session element with the given id among the sessions below the root element.
     */
    public static Element findSessionElement(Element root, String sessionId) {
        Element sessionsElement = root.getChild(SESSIONS_ELEMENT);
        if (sessionsElement == null) {
            return null;
        }
        for (Object child : sessionsElement.getChildren(SESSION_ELEMENT)) {
            Element sessionElement = (Element)child;
            // sessionId must not be null; session elements without an id never match.
            if (sessionId.equals(sessionElement.getAttributeValue(ID_ATTR))) {
                return sessionElement;
            }
        }
        return null;
    }

    /**
     * The user's settings file, by default config.xml in the directory .zendeno of the home
     * directory.
     */
    public static File getDefaultConfigFile() {
        String dir = System.getProperty(CONFIG_DIR_PROPERTY);
        // An empty property counts as unset.
        File configDir = dir != null && dir.length() > 0 ? new File(dir) : new File(System.getProperty("user.home"), USER_DIR_NAME);
        return new File(configDir, CONFIG_FILE_NAME);
    }

    private ApplicationContext(File configFile) {
        this.configFile = configFile;
    }

    /**
     * Reads the settings file. A missing file leaves the defaults, as on the first start.
     */
    public void load() {
        // A read error is reported to the user and not thrown.
        if (configFile.exists()) {
            try {
                readFile(configFile);
            } catch (IOException e) {
                e.printStackTrace();
                FrontendApplication.showMessage(null, "The settings file " + configFile + " could not be read:\n" + e.getMessage(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void readFile(File file) throws IOException {
        Document document;
        try {
            document = new SAXBuilder().build(file);
        } catch (JDOMException e) {
            // The exception is wrapped so that callers deal with IOException only.
            throw new IOException(e.getMessage(), e);
        }
        Element root = document.getRootElement();
        if (!ROOT_ELEMENT.equals(root.getName())) {
            throw new IOException(file + " is not a settings file");
        }
        // The file's version is kept for getVersion, but saving always writes VERSION.
        version = root.getAttributeValue(VERSION_ATTR, VERSION);
        try {
            // Math.max keeps ids unique across imports: with the counter at 150 and nextId="120"
            // in the file, it stays 150. A missing attribute reads as 0, and a value that is not a
            // number is ignored, so neither changes anything.
            nextId = Math.max(nextId, Integer.parseInt(root.getAttributeValue(NEXT_ID_ATTR, "0")));
        } catch (NumberFormatException e) {
            // keep the current counter
        }
        getSettings().readXml(root);
        getLicenseInfo().readFrom(root);
        getComparisonSettings().loadFrom(root);

        // All templates, system ones included, are replaced by those in the file.
        templates.clear();
        Element templatesElement = root.getChild(TEMPLATES_ELEMENT);
        if (templatesElement != null) {
            for (Object child : templatesElement.getChildren(TEMPLATE_ELEMENT)) {
                ProfilingTemplate template = new ProfilingTemplate();
                // Persistable reads its state in writeTo.
                template.writeTo((Element)child);
                templates.add(template);
            }
        }

        sessions.clear();
        Element sessionsElement = root.getChild(SESSIONS_ELEMENT);
        if (sessionsElement != null) {
            for (Object child : sessionsElement.getChildren(SESSION_ELEMENT)) {
                ProfilingSession session = new ProfilingSession();
                session.readXml((Element)child);
                sessions.add(session);
            }
        }

        externalKeys.clear();
        Element keysElement = root.getChild(EXTERNAL_KEYS_ELEMENT);
        if (keysElement != null) {
            for (Object child : keysElement.getChildren(EXTERNAL_KEY_ELEMENT)) {
                Element keyElement = (Element)child;
                // For a key given twice, the later element wins.
                externalKeys.put(keyElement.getAttributeValue(KEY_ATTR), keyElement.getAttributeValue(SESSION_ID_ATTR));
            }
        }
    }

    /**
     * With all false, only the version, the id counter and the given sessions are written, as for
     * an exported file. The settings, license, templates and external keys stay out.
     */
    private Element createRootElement(List<ProfilingSession> sessionsToWrite, boolean all) {
        Element root = new Element(ROOT_ELEMENT);
        root.setAttribute(VERSION_ATTR, VERSION);
        // This is written even in exports, so loading or importing such a file raises the counter
        // past every id handed out here.
        root.setAttribute(NEXT_ID_ATTR, String.valueOf(nextId));
        if (all) {
            getSettings().writeXml(root);
            getLicenseInfo().writeTo(root);
            getComparisonSettings().saveTo(root);

            Element templatesElement = new Element(TEMPLATES_ELEMENT);
            for (ProfilingTemplate template : templates) {
                Element templateElement = new Element(TEMPLATE_ELEMENT);
                // Persistable writes its state in readFrom.
                template.readFrom(templateElement);
                templatesElement.addContent(templateElement);
            }
            root.addContent(templatesElement);
        }

        Element sessionsElement = new Element(SESSIONS_ELEMENT);
        for (ProfilingSession session : sessionsToWrite) {
            Element sessionElement = new Element(SESSION_ELEMENT);
            session.writeXml(sessionElement);
            sessionsElement.addContent(sessionElement);
        }
        root.addContent(sessionsElement);

        if (all) {
            Element keysElement = new Element(EXTERNAL_KEYS_ELEMENT);
            for (Map.Entry<String, String> entry : externalKeys.entrySet()) {
                Element keyElement = new Element(EXTERNAL_KEY_ELEMENT);
                keyElement.setAttribute(KEY_ATTR, entry.getKey());
                keyElement.setAttribute(SESSION_ID_ATTR, entry.getValue());
                keysElement.addContent(keyElement);
            }
            root.addContent(keysElement);
        }
        return root;
    }

    private static void writeDocument(Element root, File file) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        // A file with no parent directory needs no directory created.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("The directory " + dir + " could not be created");
        }
        OutputStream out = new FileOutputStream(file);
        try {
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
        } finally {
            // The stream is closed in finally, so the file is released even when output fails.
            out.close();
        }
    }

    /**
     * Writes all settings to the settings file.
     */
    public synchronized void save() {
        try {
            writeDocument(createRootElement(sessions, true), configFile);
        } catch (IOException e) {
            e.printStackTrace();
            FrontendApplication.showMessage(null, "The settings file " + configFile + " could not be written:\n" + e.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }

    public void saveSettings() {
        save();
    }

    public void persist() {
        save();
    }

    public void applyChanges() {
        save();
    }

    /**
     * Saves the sessions after one of them has changed and lets the windows update.
     */
    public void sessionsChanged() {
        save();
        FrontendApplication.getInstance().refresh();
    }

    /**
     * Saves changed view settings and lets all windows update.
     */
    public void updateViews() {
        save();
        FrontendApplication.getInstance().refresh();
    }

    public void refreshAll() {
        updateViews();
    }

    /**
     * Writes the given sessions into a settings file of their own.
     */
    public void exportSessions(List<ProfilingSession> sessionsToExport, File file) throws IOException {
        // Unlike save, failures are thrown to the caller.
        writeDocument(createRootElement(sessionsToExport, false), file);
    }

    /**
     * Writes one session into a settings file of its own, for example next to the start script of
     * an offline session. A failure is reported to the user.
     */
    public void writeSessionConfig(ProfilingSession session, File file) {
        try {
            exportSessions(java.util.Collections.singletonList(session), file);
        } catch (IOException e) {
            e.printStackTrace();
            FrontendApplication.showMessage(null, "The session settings could not be written to " + file + ":\n" + e.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }

    public void startApplication() {
        FrontendApplication.getInstance().startApplication();
    }

    // ------------------------------------------------------------------------------------------

    public synchronized ProfilerSettings getSettings() {
        if (settings == null) {
            settings = new ProfilerSettings();
        }
        return settings;
    }

    public ProfilerSettings getConfig() {
        return getSettings();
    }

    public ProfilerSettings getGlobalConfig() {
        return getSettings();
    }

    public String createSessionId() {
        return generateId();
    }

    public ProfilerSettings getProfilerSettings() {
        return getSettings();
    }

    public ProfilerSettings getGeneralSettings() {
        return getSettings();
    }

    public ProfilerSettings getJavaSettings() {
        return getSettings();
    }

    public synchronized LicenseInfo getLicenseInfo() {
        if (licenseInfo == null) {
            licenseInfo = new LicenseInfo();
        }
        return licenseInfo;
    }

    public LicenseInfo getLicense() {
        return getLicenseInfo();
    }

    public synchronized ComparisonSettings getComparisonSettings() {
        if (comparisonSettings == null) {
            comparisonSettings = new ComparisonSettings();
        }
        return comparisonSettings;
    }

    public ComparisonSettings getSessionSettings() {
        return getComparisonSettings();
    }

    public ComparisonSettings getSession() {
        return getComparisonSettings();
    }

    /**
     * This is the live list: changes made through it are written by the next save.
     */
    public List<ProfilingSession> getSessions() {
        return sessions;
    }

    /**
     * Replaces the saved sessions with the given ones, in this order.
     */
    public void setSessions(List<ProfilingSession> sessions) {
        // The list is copied, so later changes to the caller's list are not saved.
        this.sessions = new ArrayList<ProfilingSession>(sessions);
    }

    public List<ProfilingSession> getSavedSessions() {
        return sessions;
    }

    public ProfilingSession getSession(String id) {
        return findSessionById(id);
    }

    public ProfilingSession findSessionById(String id) {
        for (ProfilingSession session : sessions) {
            // A null id matches no session.
            if (session.getId().equals(id)) {
                return session;
            }
        }
        return null;
    }

    public List<ProfilingTemplate> getTemplates() {
        return templates;
    }

    public ProfilingTemplate findTemplate(String id) {
        for (ProfilingTemplate template : templates) {
            // Templates are looked up by label; with equal labels the first one wins.
            if (template.getLabel().equals(id)) {
                return template;
            }
        }
        return null;
    }

    public ProfilingTemplate getProfilingTemplate(String id) {
        return findTemplate(id);
    }

    /**
     * The templates that come with the installation.
     */
    public List<ProfilingTemplate> getSystemTemplates() {
        List<ProfilingTemplate> result = new ArrayList<ProfilingTemplate>();
        for (ProfilingTemplate template : templates) {
            if (template.isSystem()) {
                result.add(template);
            }
        }
        return result;
    }

    public List<ProfilingTemplate> getBuiltInTemplates() {
        return getSystemTemplates();
    }

    public List<ProfilingTemplate> getSystemProfilingTemplates() {
        return getSystemTemplates();
    }

    public List<ProfilingTemplate> getUserTemplates() {
        List<ProfilingTemplate> result = new ArrayList<ProfilingTemplate>();
        for (ProfilingTemplate template : templates) {
            if (!template.isSystem()) {
                result.add(template);
            }
        }
        return result;
    }

    public List<ProfilingTemplate> getUserProfilingTemplates() {
        return getUserTemplates();
    }

    /**
     * Replaces the user's templates; the system templates stay.
     */
    public void setUserProfilingTemplates(List<ProfilingTemplate> userTemplates) {
        // getSystemTemplates returns a new list, so templates stays unchanged until the
        // assignment. The system templates come first, then the user templates in the given order.
        List<ProfilingTemplate> result = getSystemTemplates();
        result.addAll(userTemplates);
        templates = result;
    }

    public void saveTemplates(List<ProfilingTemplate> userTemplates) {
        setUserProfilingTemplates(userTemplates);
        save();
    }

    /**
     * A new id for sessions, templates, filter sets and JVM configurations.
     */
    public synchronized String generateId() {
        // Returns the counter, then increments it: with no file read, the first id is "100".
        // Synchronized, so no two callers get the same id.
        return String.valueOf(nextId++);
    }

    public String createId() {
        return generateId();
    }

    public String nextJvmId() {
        return generateId();
    }

    public void registerExternalKey(ProfilingSession session, String externalKey) {
        setExternalKey(session, externalKey);
    }

    /**
     * Remembers the session that an IDE started for its launch configuration key.
     */
    public void setExternalKey(ProfilingSession session, String externalKey) {
        // The session id is stored rather than the session, so the mapping survives save and load.
        // A later call for the same key replaces the earlier session.
        externalKeys.put(externalKey, session.getId());
    }

    public ProfilingSession findSessionByExternalKey(String externalKey) {
        String id = externalKeys.get(externalKey);
        // A key whose session has since been removed yields null.
        return id == null ? null : findSessionById(id);
    }

    /**
     * The settings file path given to the agent of a session: the file that holds the session, which
     * getSessionsFor maps back to these settings when the agent reports its settings. A session that
     * no settings file holds (one an IDE started) is written into a file of its own.
     */
    public String createExportPath(ProfilingSession session) {
        // A session held in this context's list is found again through the main settings file.
        if (findSessionById(session.getId()) != null) {
            return getConfigFile().getPath();
        }
        // For example, session 105 goes to session105.xml next to the settings file, which is
        // deleted when the JVM exits. A write failure only shows a message, so the path is
        // returned anyway.
        File file = new File(configFile.getParentFile(), "session" + session.getId() + ".xml");
        file.deleteOnExit();
        writeSessionConfig(session, file);
        return file.getPath();
    }

    /**
     * Null: all pages of the setup wizard are shown, as for a new installation.
     */
    public Set getAvailablePages() {
        return null;
    }

    public String getVersion() {
        return version;
    }

    public FrontendApplication getWindowManager() {
        return FrontendApplication.getInstance();
    }

    public File getConfigFile() {
        return configFile;
    }

    public File getLocalConfigFile() {
        return configFile;
    }

    public String getConfigPath() {
        return configFile.getPath();
    }

    /**
     * The directory with the data files of the installation (the JVM registry and the default
     * excludes): config in the installation directory, or else the one shipped with the classes.
     */
    public File getConfigDir() {
        // The directory is looked up in this order: the installation's config directory, then the
        // directory of the shipped resources when they are plain files, then a copy extracted from
        // the jar.
        File dir = new File(FrontendApplication.getInstance().getHomeDir(), "config");
        if (dir.isDirectory()) {
            return dir;
        }
        // vendors.xml serves as the probe; its directory is taken to hold all data files.
        URL url = ApplicationContext.class.getResource(INSTALL_CONFIG_RESOURCE + INSTALL_CONFIG_FILES[0]);
        if (url != null && "file".equals(url.getProtocol())) {
            try {
                // If the URL cannot become a URI or file, extraction is tried instead.
                return new File(url.toURI()).getParentFile();
            } catch (Exception e) {
                // fall through
            }
        }
        // If extraction fails, the installation directory that does not exist is returned.
        return extractInstallConfig(dir);
    }

    public File getConfigDirectory() {
        return getConfigDir();
    }

    private static final String[] INSTALL_CONFIG_FILES = {"vendors.xml", "default_excludes.txt"};
    private File extractedConfigDir;

    /**
     * Copies the data files from a jar into a temporary directory, once per run.
     */
    private synchronized File extractInstallConfig(File fallback) {
        // The files are extracted once; later calls get the same directory.
        if (extractedConfigDir != null) {
            return extractedConfigDir;
        }
        try {
            // createTempFile reserves a unique name; the file is then replaced by a directory of
            // that name.
            File dir = File.createTempFile("zendeno", "config");
            dir.delete();
            dir.mkdirs();
            for (String name : INSTALL_CONFIG_FILES) {
                InputStream in = ApplicationContext.class.getResourceAsStream(INSTALL_CONFIG_RESOURCE + name);
                if (in == null) {
                    // A missing resource is skipped, so that file is then absent from the
                    // directory.
                    continue;
                }
                File target = new File(dir, name);
                try {
                    FileUtil2.copyStreamToFile(in, target);
                } finally {
                    in.close();
                }
                target.deleteOnExit();
            }
            // The directory is registered after its files because deleteOnExit deletes in reverse
            // order of registration. The files go first, so the directory is empty when its turn
            // comes.
            dir.deleteOnExit();
            extractedConfigDir = dir;
            return dir;
        } catch (IOException e) {
            // A failure is not cached, so the next call tries again.
            return fallback;
        }
    }
}
