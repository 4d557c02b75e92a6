/* Stands in for JIDE's LanguageSpecManager (commercial, served by no registry): a plain stand-in that hands out a spec per language name. */
package com.jidesoft.editor.language;

import java.util.HashMap;
import java.util.Map;

public class LanguageSpecManager {
    private static final LanguageSpecManager INSTANCE = new LanguageSpecManager();

    private final Map<String, LanguageSpec> specs = new HashMap<String, LanguageSpec>();

    public static LanguageSpecManager getInstance() {
        return INSTANCE;
    }

    public synchronized LanguageSpec getLanguageSpec(String name) {
        LanguageSpec spec = specs.get(name);
        if (spec == null) {
            spec = new LanguageSpec(name);
            specs.put(name, spec);
        }
        return spec;
    }
}
