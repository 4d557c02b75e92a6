/*
 * GlassFishServer variant whose stop command runs the output script with stop-domain and a domain
 * name taken from the config file's grandparent directory; other actions use the parent's command.
 */
package com.zendeno.frontend.I.A.script;

import java.io.File;

public class ConfigFileWizard extends GlassFishServer
{

    public ConfigFileWizard(String name, String vendor, String version)
    {
        super(name, vendor, version);
    }

    public ConfigFileWizard(File file, String jvmOptions)
    {
        super(file, jvmOptions);
    }

    @Override
    protected String getStartCommand(String action)
    {
        // For example, a config at domains/d1/config/x.xml gives the domain argument "d1".
        if(action.equals("stop"))
            return (new StringBuilder()).append("\"").append(getOutputScript().getPath()).append("\" ").append("stop-domain").append(" \"").append(configFile2.getParentFile().getParentFile().getName()).append("\"").toString();
        else
            return super.getStartCommand(action);
    }

    @Override
    protected boolean hasStopScript()
    {
        return false;
    }
}
