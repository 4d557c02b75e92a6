/* Stands in for the installer runtime's AbstractUninstallAction (the maker's installer, not to be used): an action the uninstaller runs. */
package com.install4j.api.actions;

import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

public abstract class AbstractUninstallAction {
    /** Returns false when the action failed. */
    public abstract boolean uninstall(UninstallerContext context) throws UserCanceledException;
}
