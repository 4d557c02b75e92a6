/*
 * Wizard for a server.xml that edits the file in place through ProcessDefinitionConverter.
 * findServerElement accepts the root or a direct child named Server and records that element's
 * name attribute. The run and stop commands use that recorded name. updateJvmArguments writes the
 * agent arguments into the genericJvmArguments attribute of processDefinition/jvmEntries. An extra
 * screen locates the start script, and the stop command is derived from that script's file name.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;
import com.zendeno.frontend.I.A.remote.ConfigFileScreen;
import com.zendeno.frontend.I.A.remote.ConfigNoteScreen;
import com.ui.platform.TextUtil;
import com.ui.platform.XmlPropertyBean;

import java.io.File;
import java.util.List;

import org.jdom.Element;
import javax.swing.JOptionPane;

public class WebSphereServer2 extends ProcessDefinitionConverter {
    private static final String SERVER_TAG = "Server";
    private static final String JVM_ENTRIES_TAG = "jvmEntries";
    private static final String GENERIC_JVM_ARGUMENTS_TAG = "genericJvmArguments";

    private String serverName;

    public WebSphereServer2(String name, String vendor, String version) {
        super(name, vendor, version);
    }

    @Override
    protected Element findServerElement() {
        Element server = null;
        // Only the root and its direct children are checked; when several children are named
        // Server, the last one wins.
        if (configRoot.getName().equals(SERVER_TAG))
            server = configRoot;
        else {
            for (Object object : configRoot.getChildren()) {
                Element el = (Element) object;
                if (el.getName().equals(SERVER_TAG))
                    server = el;
            }
        }
        if (server == null) {
            FrontendApplication.showError(context, "The file " + configFile2 + "\n" +
                    "does not seem to be a valid Websphere configuration file.", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // getRunCommand and getLaunchArgs both use this name, so this method must run before
        // either of them.
        serverName = server.getAttributeValue("name");
        return server;
    }

    @Override
    public String getConfigFileName() {
        return "server.xml";
    }

    @Override
    protected ConfigFileScreen createServerPanel(Wizard context) {
        return new ConfigNoteScreen(context, this);
    }

    @Override
    protected File getOutputFile(File configFile) {
        return configFile;
    }

    @Override
    public boolean onScreenChanged(String targetPhase, String currentPhase) {
        // Only moving from the file screen to the start-script screen reads the file here; it
        // stays on the file screen if reading fails.
        if (targetPhase.equals(startScriptLocator.getName()) && currentPhase.equals(serverOptionsPanel.getName())) {
            configFile2 = serverOptionsPanel.getFile();
            outputConfigFile = getOutputFile(configFile2);
            if (!readConfigFile()) {
                handleFailure();
                return false;
            }
            return true;
        }

        return super.onScreenChanged(targetPhase, currentPhase);
    }


    @Override
    protected boolean updateJvmArguments(Element rootElement) {
        
        // processDefinition must be a direct child of the given element, and jvmEntries a direct
        // child of that; either missing shows an error and returns false.
        Element serverElement=rootElement.getChild("processDefinition");
        if(serverElement==null) {
            FrontendApplication.showError(context, "The selected Websphere application server does not\ncontain a processDefinition element.", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        Element jvmElement=serverElement.getChild(JVM_ENTRIES_TAG);
        if(jvmElement==null) {
            FrontendApplication.showError(context, "The processDefinition element of the selected Websphere application\nserver does not contain a jvmEntries element.", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Sets the genericJvmArguments attribute to the full agent argument string.
        XmlPropertyBean.putAttribute(jvmElement, GENERIC_JVM_ARGUMENTS_TAG, buildAgentArgs());

        return true;
    }

    @Override
    public void init(Wizard context) {
        super.init(context);
        // The start-script screen follows the file screen, so the handler above reads the file
        // before the start script is chosen.
        this.children = new WizardScreen[]{
                remoteSettings, installLocation, filterStartupSetting(scriptSettings), serverOptionsPanel, startScriptLocator, filterOfflineSetting(remotePort), styles, processSettings
        };
    }

    @Override
    public String[] getFilePatterns() {
        return new String[]{"server.xml"};
    }


    @Override
    protected String getRunCommand() {
        // For a created script /opt/ws/bin/run.sh and server server1 this gives
        // "/opt/ws/bin/run.sh" "server1".
        return "\""+createdScriptFile.getPath()+"\" \""+serverName+"\"";
    }

    // the stop script is derived from the start script's name
    @Override
    protected String getLaunchArgs() {
        // For /opt/ws/bin/startServer.sh this gives "/opt/ws/bin/stopServer.sh" "server1"; a path
        // containing neither startServer nor startNode returns null.
        String stopCommand=startScriptFile.getPath();
        if(stopCommand.indexOf("startServer")==-1 && stopCommand.indexOf("startNode")==-1)
            return null;
        stopCommand=TextUtil.replaceText(stopCommand, "startServer", "stopServer");
        stopCommand=TextUtil.replaceText(stopCommand, "startNode", "stopNode");
        return "\""+stopCommand+"\" \""+serverName+"\"";
    }
}
