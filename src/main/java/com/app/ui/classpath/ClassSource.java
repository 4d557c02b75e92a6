package com.app.ui.classpath;

import javax.swing.tree.DefaultTreeModel;

/**
 * Where classes are found: it lists them, fills a package tree with them, and tells the attached
 * handlers when they change.
 */
public interface ClassSource {
    void attach(ClassSelectionHandler handler);

    void detach(ClassSelectionHandler handler);

    /**
     * Puts the packages and classes into the tree of ClassTreeNodes; with reload the tree is taken
     * to be empty, otherwise only what it lacks is added.
     */
    void scan(DefaultTreeModel model, boolean reload);

    /**
     * The classes the filter accepts (all for a null filter).
     */
    ClassEntry[] getClasses(ClassFilter2 filter);
}
