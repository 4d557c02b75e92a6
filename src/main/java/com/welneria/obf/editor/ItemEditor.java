/*
 * Contract for a component editor tied to one item, with switches for automatic commit and
 * adoption of values, access to the value held in the editor apart from the item, and control over
 * editability.
 */
package com.welneria.obf.editor;

public interface ItemEditor extends ComponentEditor {
    public static final String AUTO_COMMIT_KEY = "ItemEditor.autoCommit";
    public static final String AUTO_ADOPT_KEY = "ItemEditor.autoAdopt";
    public static final String SELECT_TEXT_ON_FOCUS_GAINED_KEY = "ItemEditor.selectTextOnFocusGained";

    EditorWidget getEditor();

    boolean isAutoCommit();
    void setAutoCommit(boolean on);
    boolean isAutoAdopt();
    void setAutoAdopt(boolean on);

    Object getEditorValue();
    void setEditorValue(Object value);

    boolean isSelectTextOnFocusGained();
    void setSelectTextOnFocusGained(boolean on);

    boolean isEditable();
    void setEditable(boolean on);
}
