package com.zendeno.frontend.snapshots;

import java.io.File;

/**
 * A snapshot file in the list of the comparison window.
 */
public class Snapshot
{
    private File file;

    public Snapshot(File file)
    {
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    @Override
    public String toString()
    {
        // Shows the file name first and its folder in parentheses, e.g. "run.snp (/data)".
        return file.getName() + " (" + file.getParent() + ")";
    }
}
