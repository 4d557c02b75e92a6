/* Stands in for the installer runtime's UninstallerContext (the maker's installer, not to be used): what the uninstaller hands its actions. */
package com.install4j.api.context;

import java.io.File;

public interface UninstallerContext {
    ProgressInterface getProgressInterface();

    File getInstallationDirectory();
}
