/*
 * Stands in for JIDE Grids' CellRendererManager (commercial, served by no registry): the registry of cell
 * renderers by value type and editor context, which TreeTable asks for the renderer of a cell that has no
 * column renderer. Types without a registered renderer keep JTable's own renderers by column class.
 */
package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

public class CellRendererManager {
    private static final Map<Class<?>, Map<EditorContext, TableCellRenderer>> renderers =
            new HashMap<Class<?>, Map<EditorContext, TableCellRenderer>>();

    private CellRendererManager() {
    }

    public static synchronized void registerRenderer(Class<?> type, TableCellRenderer renderer, EditorContext context) {
        Map<EditorContext, TableCellRenderer> byContext = renderers.get(type);
        if (byContext == null) {
            byContext = new HashMap<EditorContext, TableCellRenderer>();
            renderers.put(type, byContext);
        }
        byContext.put(context == null ? EditorContext.DEFAULT_CONTEXT : context, renderer);
    }

    public static void registerRenderer(Class<?> type, TableCellRenderer renderer) {
        registerRenderer(type, renderer, EditorContext.DEFAULT_CONTEXT);
    }

    /** JTable's renderers by column class serve as the stock set. */
    public static void initDefaultRenderer() {
    }

    /**
     * The renderer registered for the type (or its nearest registered supertype) under the context, or
     * under the default context; null when none is.
     */
    public static synchronized TableCellRenderer getRenderer(Class<?> type, EditorContext context) {
        EditorContext key = context == null ? EditorContext.DEFAULT_CONTEXT : context;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Map<EditorContext, TableCellRenderer> byContext = renderers.get(c);
            if (byContext == null) continue;
            TableCellRenderer renderer = byContext.get(key);
            if (renderer == null) renderer = byContext.get(EditorContext.DEFAULT_CONTEXT);
            if (renderer != null) return renderer;
        }
        return null;
    }
}
