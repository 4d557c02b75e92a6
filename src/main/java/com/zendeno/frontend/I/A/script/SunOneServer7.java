/*
 * Integration for a server.xml-based server. It reads its config element from the root's child
 * named by getJavaElementName, and builds start and stop commands from scripts in the bin
 * directory two levels above the config file.
 */
package com.zendeno.frontend.I.A.script;

import java.io.File;
import java.io.IOException;

import org.jdom.Element;

public class SunOneServer7 extends ConfigFileServer
{

    public SunOneServer7(String name, String vendor, String version)
    {
        super(name, vendor, version);
    }

    @Override
    public String[] getFilePatterns()
    {
        return (new String[] {
            "server.xml"
        });
    }

    @Override
    public String getConfigFileName()
    {
        return "server.xml";
    }

    @Override
    protected Element getConfigElement()
    {
        return configRoot.getChild(getJavaElementName());
    }

    @Override
    protected boolean usesSingleEntry()
    {
        return true;
    }

    @Override
    protected String getStartCommand(String action)
    {
        File binDir = new File(configFile2.getParentFile().getParentFile(), "bin");
        // For action "start" this is bin/startserv.bat on Windows and bin/startserv with no
        // extension elsewhere; a path that cannot be canonicalized yields null.
        File script = new File(binDir, (new StringBuilder()).append(action).append("serv").append(platform.isWindows() ? ".bat" : "").toString());
        try
        {
            return (new StringBuilder()).append("\"").append(script.getCanonicalPath()).append("\"").toString();
        }
        catch(IOException e)
        {
            return null;
        }
    }
}
