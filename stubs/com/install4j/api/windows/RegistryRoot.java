/* Stands in for the installer runtime's RegistryRoot (the maker's installer, not to be used): the roots of the Windows registry. */
package com.install4j.api.windows;

public enum RegistryRoot {
    HKEY_CLASSES_ROOT, HKEY_CURRENT_USER, HKEY_LOCAL_MACHINE, HKEY_USERS
}
