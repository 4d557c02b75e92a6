package com.ui.platform;

/**
 * An enumeration whose constants are stored by key: getKey gives the key written to the settings,
 * getOptions all constants to look a key up in.
 */
public interface EnumOptions<E> {
    /**
     * The key is what stored settings hold, so changing it stops old settings from finding the
     * constant.
     */
    String getKey();

    E[] getOptions();
}
