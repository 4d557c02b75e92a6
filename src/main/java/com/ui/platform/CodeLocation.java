package com.ui.platform;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paths as the settings store them: "~" and environment variables (${NAME}, $NAME or %NAME%) are
 * replaced by their values.
 */
public class CodeLocation {
    /**
     * Group 1 is ${NAME} (any text but '}'), group 2 is $NAME and group 3 is %NAME%; each match
     * sets exactly one of them.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}|\\$([A-Za-z_][A-Za-z0-9_]*)|%([A-Za-z_][A-Za-z0-9_]*)%");

    private CodeLocation() {
    }

    /**
     * The path with its variables replaced; unknown variables stay as they are.
     */
    public static String resolvePath(String path) {
        if (path == null) return null;
        String result = path;
        // Only a leading "~" alone or before a separator means home, so "~/lib" becomes
        // "<user.home>/lib" while "~other" stays as it is.
        if (result.equals("~") || result.startsWith("~/") || result.startsWith("~" + File.separator)) {
            result = System.getProperty("user.home") + result.substring(1);
        }
        Matcher m = VARIABLE.matcher(result);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
            String value = System.getenv(name);
            // The environment wins; a system property of the same name is only the fallback.
            if (value == null) value = System.getProperty(name);
            // quoteReplacement keeps "$" and "\" in values literal, as in Windows paths. An
            // unknown variable is put back unchanged.
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
