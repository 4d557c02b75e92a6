/*
 * Configures a server through its domain.xml and a copied admin script. It finds the java-config
 * element inside the config named server-config under configs. It writes the options one per
 * element, with no native-library attribute. It also writes a copy of the chosen asadmin script
 * with environment lines inserted, and that copy becomes the session's start command.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.files.FileUtils;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;
import com.zendeno.frontend.I.A.remote.DocumentStyles;
import com.zendeno.frontend.I.A.remote.ScriptFiles;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.DefaultStyledDocument;

import org.jdom.Element;

public class GlassFishServer extends ConfigFileServer {
    private static final String CONFIGS_TAG = "configs";
    private static final String CONFIG_TAG = "config";
    private static final String NAME_TAG = "name";
    private static final String SERVER_CONFIG_NAME = "server-config";

    private ScriptFiles scriptLoader;
    private File startScript;
    private File outputScript;

    public GlassFishServer(String name, String vendor, String version) {
        super(name, vendor, version);
    }

    public GlassFishServer(File file, String jvmOptions) {
        super(file, jvmOptions);
    }

    @Override
    public String[] getFilePatterns() {
        return new String[]{"domain.xml"};
    }

    @Override
    public String getConfigFileName() {
        return "domain.xml";
    }

    @Override
    public void init(Wizard context) {
        super.init(context);

        // The script name follows the selected platform: asadmin.bat on Windows, asadmin.sh
        // elsewhere.
        String asadmin = "asadmin." + (platform.isWindows() ? "bat" : "sh");

        scriptLoader = new ScriptFiles(context, this, asadmin);

        // Adds the script screen right after the file screen, so both the config file and the
        // asadmin script are known before the preview is prepared.
        this.children = new WizardScreen[]{
                remoteSettings, installLocation, filterStartupSetting(scriptSettings), serverOptionsPanel, scriptLoader, filterOfflineSetting(remotePort), styles, processSettings
        };
    }

    protected File getOutputScript() {
        return outputScript;
    }

    @Override
    protected void prepareStartScript() {
        // Runs when the preview screen is entered, so startScript and outputScript are set before
        // addServerDescription and addOptionalNote read them.
        super.prepareStartScript();
        startScript = scriptLoader.getFile();
        // The output script sits next to the chosen start script, with its name given the
        // ZendeNo suffix.
        outputScript = withZendeNoSuffix(startScript);
    }

    @Override
    protected Element getConfigElement() {
        // Returns null when configs or the server-config entry is missing; if several configs
        // share that name, the last one wins.
        Element configs=configRoot.getChild(CONFIGS_TAG);
        if(configs==null)
            return null;

        java.util.List children=configs.getChildren(CONFIG_TAG);
        Element config=null;
        for (Object child : children) {
            Element e = (Element) child;
            if(SERVER_CONFIG_NAME.equals(e.getAttributeValue(NAME_TAG)))
                config=e;
        }
        if(config==null)
            return null;
        return config.getChild(getJavaElementName());
    }

    @Override
    protected boolean usesSingleEntry() {
        return false;
    }

    @Override
    protected String getStartCommand(String action) {
        // There is no stop command, so the session gets null for stop; addOptionalNote tells the
        // user to close the domain window instead.
        if(action.equals("stop"))
            return null;
        // With the config at /opt/gf/domains/domain1/config/domain.xml, the grandparent directory
        // is domain1, giving "<output script>" start-domain "domain1".
        return "\"" + outputScript.getPath() + "\" start-domain \""+configFile2.getParentFile().getParentFile().getName()+"\"";
    }

    @Override
    protected boolean requiresRestartCheck() {
        // Runs only after the profiler config was written; it copies the start script with
        // environment lines added after the first line and returns false if reading or writing
        // fails.
        LinkedList lines = FileUtils.readLines(startScript, context);
        if (lines == null)
            return false;
        addEnvironmentLines(lines, 1, null);
        if(!FileUtils.writeLines(lines, outputScript, context, getPlatform()))
            return false;
        return true;
    }

    @Override
    protected boolean usesNativeLibraryPath() {
        // No native-library attribute is written for this server.
        return false;
    }

    @Override
    protected void addServerDescription(DefaultStyledDocument doc) {
        appendText(doc, "\nStart script: ", DocumentStyles.NORMAL);
        appendText(doc, startScript.toString(), DocumentStyles.HIGHLIGHT);
    }

    @Override
    protected void addOptionalNote(DefaultStyledDocument doc) {
        appendText(doc, "\n\nA start script named ", DocumentStyles.NORMAL);
        appendText(doc, outputScript.getName(), DocumentStyles.HIGHLIGHT);
        appendText(doc, " will be created in the same directory as the original file. Use this start script for "+getName()+" when profiling.", DocumentStyles.NORMAL);
        // Always true here; a subclass can return false to drop the warning about the stop script.
        if(hasStopScript()) {
            appendText(doc, "\n\nNote: The stop script does not work with profiling! ", DocumentStyles.HIGHLIGHT);
            appendText(doc, "In case you invoke the modified start script manually, you have to shutdown the server by closing the domain window.", DocumentStyles.NORMAL);
        }
    }

    protected boolean hasStopScript() {
        return true;
    }
}
