package com.zendeno.integrations.util;

import java.io.File;

/**
 * Paths of a ZendeNo installation.
 */
public class PathUtil
{
    /**
     * The installation directory of a ZendeNo executable: the directory above the one that holds
     * the executable (bin). Null for a null executable or one without such a directory.
     */
    public static String getBaseDirectory(String executable)
    {
        if (executable == null)
        {
            return null;
        }
        // The path is made absolute first, so a bare name still has a parent: the working
        // directory. For example, /opt/z/bin/zendeno yields /opt/z. The directory is not checked
        // for the name bin.
        File binDirectory = new File(executable).getAbsoluteFile().getParentFile();
        if (binDirectory == null || binDirectory.getParentFile() == null)
        {
            return null;
        }
        return binDirectory.getParentFile().getPath();
    }
}
