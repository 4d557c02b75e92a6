/*
 * Offers two export format classes that hold only a digit code. getKey delegates to getCode, and
 * getAllValues and getOptions both return values(). With no toString override, toString yields the
 * constant name.
 */
package com.zendeno.frontend.config;

import com.ui.platform.EnumOptions;

public enum FormatClass implements EnumOptions<FormatClass> {
    FORMAT_CLASS_HTML("1"),
    FORMAT_CLASS_CVS_OR_XML("2");
    private String code;

    FormatClass(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public FormatClass[] getAllValues() {
        return values();
    }

    public String getKey() {
        return getCode();
    }

    public FormatClass[] getOptions() {
        return values();
    }
}
