/* Stands in for JIDE's LanguageSpec (commercial, served by no registry): a plain stand-in; the code editor stand-in has no syntax colouring to set up. */
package com.jidesoft.editor.language;

import com.jidesoft.editor.CodeEditor;

public class LanguageSpec {
    private final String name;

    public LanguageSpec(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Does nothing here, whereas JIDE's sets up the editor's syntax colouring.
     */
    public void configureCodeEditor(CodeEditor editor) {
    }
}
