/*
 * Base for integrations that both patch an XML config and generate a start script from the
 * server's own start script. shouldCreateScript copies that script with an environment block
 * inserted before its first real command. validateScript finds the server element through
 * findServerElement, lets the subclass write agent arguments into it, and saves the tree with
 * writeConfigFile, so the config must already have been read into configRoot.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.FrontendApplication;

import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;
import javax.swing.JOptionPane;

public abstract class ProcessDefinitionConverter
    extends ScriptedServerPage
{
    public static final String nameAttribute = "name";
    protected static final String processDefinitionName = "processDefinition";

    public ProcessDefinitionConverter(String name, String vendor, String version)
    {
        super(name, vendor, version);
    }

    protected abstract Element findServerElement();

    protected abstract boolean updateJvmArguments(Element element);

    protected boolean hasSeparateStopScript()
    {
        return false;
    }

    @Override
    protected String getScriptFileName()
    {
        return (new StringBuilder()).append("startServer.").append(platform.isWindows() ? "bat" : "sh").toString();
    }

    @Override
    protected boolean shouldCreateScript()
    {
        List list = readFileLines(startScriptFile);
        if(list == null)
        {
            FrontendApplication.showMessage(context, (new StringBuilder()).append("An error occured while reading ").append(startScriptFile).toString(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int i = findInsertIndex(list);
        // All three inserts use index i, so each pushes the previous one down; the final order is
        // header, environment lines, end marker, then the original first command.
        list.addAll(i, getEndMarkerLines(null));
        list.addAll(i, buildEnvLines(platform.getEnvPrefix(), getServerHome(), platform.getLineSeparator()));
        list.addAll(i, getAddedLinesHeader(null));
        if(!writeConfig(list, createdScriptFile))
        {
            FrontendApplication.showMessage(context, (new StringBuilder()).append("An error occured while writing ").append(createdScriptFile).toString(), JOptionPane.ERROR_MESSAGE);
            return false;
        } else
        {
            // makeExecutable runs only after a successful write.
            makeExecutable(createdScriptFile);
            return true;
        }
    }

    // Index of the first line that is neither a comment nor blank, or the list size
    protected int findInsertIndex(List<String> list)
    {
        String commentPrefix = platform.getCommentPrefix();
        String atCommentPrefix = (new StringBuilder()).append("@").append(commentPrefix).toString();
        int insertIndex = -1;
        for(ListIterator iterator = list.listIterator(); iterator.hasNext();)
        {
            String line = ((String)iterator.next()).toLowerCase();
            // Lines are lowercased before the prefix checks, and the prefix is also accepted after
            // an "@". For example, the lines comment, blank, command give index 2; a script with
            // only comments and blanks gives the list size, so the block is appended at the end.
            if(!line.startsWith(commentPrefix) && !line.startsWith(atCommentPrefix) && line.trim().length() > 0)
            {
                insertIndex = iterator.previousIndex();
                break;
            }
        }

        if(insertIndex == -1)
            insertIndex = list.size();
        return insertIndex;
    }

    @Override
    protected boolean validateScript()
    {
        Element element = findServerElement();
        // Short-circuit: updateJvmArguments is not called when no server element is found, and
        // nothing is written if either step fails.
        if(element == null || !updateJvmArguments(element))
            return false;
        else
            return writeConfigFile();
    }
}
