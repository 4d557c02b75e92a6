/*
 * Read-only queries on an editor's value rules, display text and keyed settings.
 */
package com.welneria.obf.editor;

interface ItemEditorSettings extends ComponentEditor {
    boolean isNullable();
    boolean isMultiline();
    boolean isOptional();
    String getDisplayText();
    Object getValueFor(String key);
}
