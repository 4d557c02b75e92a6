/*
 * Integration for a single-server WebSphere config that lists nodes and their servers. Moving from
 * file selection to the node page reads the file and fills the node chooser with one entry per
 * nodes child. createServerModel builds the list of servers children for a given node element. The
 * selected server's processDefinition receives the agent arguments, and the file is written
 * without an XML declaration. The run and stop commands pass the config file, and the run command
 * also passes the node and server names.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;
import com.zendeno.frontend.I.A.remote.WebsphereNodeScreen;
import com.zendeno.frontend.I.A.remote.WebsphereNodeScreen.WebsphereEntry;
import com.ui.platform.TextUtil;
import com.ui.platform.XmlPropertyBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

import org.jdom.Element;

public class WebSphereSingleServer extends ProcessDefinitionConverter
{
    private static final String nodesName = "nodes";
    private static final String serversName = "servers";
    private static final String commandLineArgumentsName = "commandLineArguments";
    private static final String commandLineArgumentsAttr = "commandLineArguments";
    protected WebsphereNodeScreen nodeSelector;

    public WebSphereSingleServer(String name, String vendor, String version)
    {
        super(name, vendor, version);
    }

    @Override
    protected Element findServerElement()
    {
        // The element comes from the server entry picked on the node page.
        return nodeSelector.getSelectedServer().getElement();
    }

    @Override
    public String getConfigFileName()
    {
        return "server-cfg.xml";
    }

    public ComboBoxModel createServerModel(Element element)
    {
        DefaultComboBoxModel serverModel = new DefaultComboBoxModel();
        WebsphereEntry entry;
        // Each servers child becomes one entry in document order; a node with none yields an empty
        // model.
        for(Iterator iterator = element.getChildren("servers").iterator(); iterator.hasNext(); serverModel.addElement(entry))
        {
            Element server = (Element)iterator.next();
            entry = new WebsphereEntry(server);
        }

        return serverModel;
    }

    private boolean loadNodes()
    {
        if(!readConfigFile())
            return false;
        List list = configRoot.getChildren("nodes");
        // A file that parses but has no nodes children is rejected, and the caller then sends the
        // user back to pick another file.
        if(list.size() == 0)
        {
            FrontendApplication.showMessage(context, (new StringBuilder()).append("The file ").append(configFile2).append("\n").append("does not contain any Websphere nodes.").toString(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        ArrayList entries = new ArrayList(list.size());
        Element element;
        // One WebsphereEntry per node, in document order, goes into the node chooser's model.
        for(Iterator iterator = list.iterator(); iterator.hasNext(); entries.add(new WebsphereEntry(element)))
            element = (Element)iterator.next();

        nodeSelector.setNodeModel(new DefaultComboBoxModel(entries.toArray()));
        return true;
    }

    @Override
    public boolean onPageChanged(String targetPhase, String currentPhase)
    {
        // Here the file is read when leaving for the node page, since that page needs the node
        // list loaded.
        if(targetPhase.equals(nodeSelector.getName()) && currentPhase.equals(serverOptionsPanel.getName()))
        {
            configFile2 = serverOptionsPanel.getFile();
            outputConfigFile = getOutputFile(configFile2);
            if(!loadNodes())
            {
                handleFailure();
                return false;
            } else
            {
                return true;
            }
        } else
        {
            return super.onPageChanged(targetPhase, currentPhase);
        }
    }

    @Override
    protected boolean updateJvmArguments(Element element)
    {
        Element processDefinition = element.getChild("processDefinition");
        if(processDefinition == null)
        {
            FrontendApplication.showMessage(context, "The selected Websphere application server does not\ncontain a processDefinition element.", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        XmlPropertyBean.putAttribute(processDefinition, "commandLineArguments", buildAgentArgs());
        // After the attribute is set on processDefinition, any commandLineArguments child directly
        // under the server element is removed.
        element.removeChild("commandLineArguments");
        return true;
    }

    @Override
    protected boolean shouldOmitDeclaration()
    {
        return true;
    }

    @Override
    public void init(Wizard wizard)
    {
        super.init(wizard);
        nodeSelector = new WebsphereNodeScreen(wizard, this);
        children = (new WizardScreen[] {
            remoteSettings, installLocation, filterStartupSetting(scriptSettings), serverOptionsPanel, nodeSelector, startScriptLocator, filterOfflineSetting(remotePort), styles, processSettings
        });
    }

    @Override
    public String[] getFilePatterns()
    {
        return (new String[] {
            "xml"
        });
    }

    @Override
    protected String getRunCommand()
    {
        // For example: "/w/x.sh" -configFile "/cfg/server-cfg.xml" -nodeName "n1" -serverName
        // "s1", where the names come from toString of the selected entries.
        return (new StringBuilder()).append("\"").append(createdScriptFile.getPath()).append("\" ").append("-configFile").append(" \"").append(outputConfigFile.getPath()).append("\"").append(" ").append("-nodeName").append(" \"").append(nodeSelector.getSelectedNode().toString()).append("\"").append(" ").append("-serverName").append(" \"").append(nodeSelector.getSelectedServer().toString()).append("\"").toString();
    }

    @Override
    protected String getLaunchArgs()
    {
        String s = startScriptFile.getPath();
        // Only startServer is swapped here, and the resulting command carries the config file but
        // no node or server name.
        if(s.indexOf("startServer") == -1)
            return null;
        s = TextUtil.replaceAll(s, "startServer", "stopServer");
        return (new StringBuilder()).append("\"").append(s).append("\"").append(" ").append("-configFile").append(" \"").append(outputConfigFile.getPath()).append("\"").toString();
    }
}
