/*
 * Integration for a WebSphere server.xml, which is modified in place. The file chosen on the note
 * screen is read when the wizard moves to the start script locator; on failure the wizard returns
 * to the selection page. findServerElement accepts a root named Server or a child of that name,
 * and remembers its name attribute for the run and stop commands. updateJvmArguments stores the
 * agent arguments under processDefinitions/jvmEntries as genericJvmArguments. On Windows, an extra
 * page and a preview note cover the Windows service.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;
import com.zendeno.frontend.I.A.remote.ConfigFileScreen;
import com.zendeno.frontend.I.A.remote.ConfigNoteScreen;
import com.zendeno.frontend.I.A.remote.DocumentStyles;
import com.zendeno.frontend.I.A.remote.ServiceDeactivationScreen;
import com.ui.platform.TextUtil;
import com.ui.platform.XmlPropertyBean;

import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.text.DefaultStyledDocument;

import org.jdom.Element;

public class WebSphereServer
    extends ProcessDefinitionConverter
{
    private static final String serverElementName = "Server";
    private static final String jvmEntriesName = "jvmEntries";
    private static final String genericJvmArgumentsName = "genericJvmArguments";
    private static final String processDefinitionsName = "processDefinitions";
    private String serverName;
    private ServiceDeactivationScreen windowsServiceOption;

    public WebSphereServer(String name, String vendor, String version) {
        super(name, vendor, version);
    }

    @Override
    protected Element findServerElement() {
        Object serverElement = null;
        if (configRoot.getName().equals(serverElementName)) {
            serverElement = configRoot;
        } else {
            // There is no break, so when several children are named Server the last one wins.
            for (Element element : (List<Element>) configRoot.getChildren())
                if (element.getName().equals(serverElementName)) {
                    serverElement = element;
                }

        }
        if (serverElement == null) {
            FrontendApplication.showMessage(context, (new StringBuilder()).append("The file ").append(configFile2).append("\n").append("does not seem to be a valid Websphere configuration file.").toString(), JOptionPane.ERROR_MESSAGE);
            return null;
        } else {
            // If the name attribute is missing, serverName is null and StringBuilder renders it as
            // "null" in the commands.
            serverName = ((Element) (serverElement)).getAttributeValue("name");
            return ((Element) (serverElement));
        }
    }

    @Override
    public String getConfigFileName() {
        return "server.xml";
    }

    @Override
    protected ConfigFileScreen createServerPanel(Wizard wizard) {
        // The note screen takes the place of the default file screen.
        return new ConfigNoteScreen(wizard, this);
    }

    @Override
    protected File getOutputFile(File file) {
        return file;
    }

    @Override
    public boolean onPageChanged(String targetPhase, String currentPhase) {
        // Only the step from file selection to the start script locator reads the file; on
        // failure, handleFailure has already sent the wizard back before false is returned.
        if (targetPhase.equals(startScriptLocator.getName()) && currentPhase.equals(serverOptionsPanel.getName())) {
            configFile2 = serverOptionsPanel.getFile();
            outputConfigFile = getOutputFile(configFile2);
            if (!readConfigFile()) {
                handleFailure();
                return false;
            } else {
                return true;
            }
        } else {
            return super.onPageChanged(targetPhase, currentPhase);
        }
    }

    @Override
    protected boolean updateJvmArguments(Element element) {
        Element processDefinitions = element.getChild(processDefinitionsName);
        // Each level of the path is checked separately, so the message tells which element is
        // missing.
        if (processDefinitions == null) {
            FrontendApplication.showMessage(context, "The selected Websphere application server does not\ncontain a processDefinitions element.", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        Element jvmEntries = processDefinitions.getChild(jvmEntriesName);
        if (jvmEntries == null) {
            FrontendApplication.showMessage(context, "The processDefinitions element of the selected Websphere application\nserver does not contain a jvmEntries element.", JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            XmlPropertyBean.putAttribute(jvmEntries, genericJvmArgumentsName, buildAgentArgs());
            return true;
        }
    }

    @Override
    public void init(Wizard wizard) {
        super.init(wizard);
        if (platform.isWindows())
            windowsServiceOption = new ServiceDeactivationScreen(wizard);
        children = (new WizardScreen[] {
            remoteSettings, installLocation, filterStartupSetting(scriptSettings), serverOptionsPanel, startScriptLocator, filterOfflineSetting(remotePort), windowsServiceOption, styles, processSettings
        });
    }

    @Override
    public String[] getFilePatterns() {
        return (new String[] {
            "server.xml"
        });
    }

    @Override
    protected String getRunCommand() {
        // For example, a created script /w/x.sh and server "server1" give "/w/x.sh" "server1".
        return (new StringBuilder()).append("\"").append(createdScriptFile.getPath()).append("\" ").append("\"").append(serverName).append("\"").toString();
    }

    @Override
    protected String getLaunchArgs() {
        String s = startScriptFile.getPath();
        // A command is derived only when the start script path contains startServer or startNode;
        // otherwise null is returned.
        if (s.indexOf("startServer") == -1 && s.indexOf("startNode") == -1)
            return null;
        // The replacement covers the whole path, so ".../startNode.sh" becomes ".../stopNode.sh",
        // followed by the quoted server name.
        s = TextUtil.replaceAll(s, "startServer", "stopServer");
        s = TextUtil.replaceAll(s, "startNode", "stopNode");
        return (new StringBuilder()).append("\"").append(s).append("\" ").append("\"").append(serverName).append("\"").toString();
    }

    @Override
    protected void addOptionalNote(DefaultStyledDocument document) {
        // Windows-only note that matches the extra service page added in init.
        if (platform.isWindows()) {
            appendText(document, "\n\nPlease make sure that the startup type of the Windows service for your Websphere service is set to \"Disabled\".", DocumentStyles.LABEL_STYLE);
            appendText(document, " Profiling will not work otherwise.", DocumentStyles.VALUE_STYLE);
        }
    }

}
