/*
 * Stands in for JIDE Grids' CellEditorManager (commercial, served by no registry): the registry of cell
 * editors by value type and editor context, which TreeTable asks for the editor of a cell.
 */
package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.CellEditor;

public class CellEditorManager {
    private static final Map<Class<?>, Map<EditorContext, CellEditorFactory>> factories =
            new HashMap<Class<?>, Map<EditorContext, CellEditorFactory>>();

    private CellEditorManager() {
    }

    public static synchronized void registerEditor(Class<?> type, CellEditorFactory factory, EditorContext context) {
        Map<EditorContext, CellEditorFactory> byContext = factories.get(type);
        if (byContext == null) {
            byContext = new HashMap<EditorContext, CellEditorFactory>();
            factories.put(type, byContext);
        }
        byContext.put(context == null ? EditorContext.DEFAULT_CONTEXT : context, factory);
    }

    public static void registerEditor(Class<?> type, CellEditorFactory factory) {
        registerEditor(type, factory, EditorContext.DEFAULT_CONTEXT);
    }

    /** Registers the stock editors: a text field for strings. */
    public static synchronized void initDefaultEditor() {
        // Only a String editor is registered here, whereas JIDE's registers stock editors for many
        // more types, such as numbers, booleans and colours.
        Map<EditorContext, CellEditorFactory> byContext = factories.get(String.class);
        if (byContext == null || !byContext.containsKey(EditorContext.DEFAULT_CONTEXT)) {
            registerEditor(String.class, new CellEditorFactory() {
                public CellEditor create() {
                    return new TextFieldCellEditor(String.class);
                }
            });
        }
    }

    /**
     * A new editor for the type (or its nearest registered supertype) under the context; a context with
     * nothing registered falls back to the default context. Null when nothing is registered.
     */
    public static synchronized CellEditor getEditor(Class<?> type, EditorContext context) {
        EditorContext key = context == null ? EditorContext.DEFAULT_CONTEXT : context;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Map<EditorContext, CellEditorFactory> byContext = factories.get(c);
            if (byContext == null) continue;
            CellEditorFactory factory = byContext.get(key);
            if (factory == null) factory = byContext.get(EditorContext.DEFAULT_CONTEXT);
            if (factory != null) return factory.create();
        }
        return null;
    }
}
