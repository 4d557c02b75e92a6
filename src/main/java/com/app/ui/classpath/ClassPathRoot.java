package com.app.ui.classpath;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A class path: its entries in order. A class found in several entries counts for the first.
 */
public class ClassPathRoot implements ClassSource {
    private final List<ClassPathEntry> entries = new ArrayList<ClassPathEntry>();
    private final List<ClassSelectionHandler> handlers = new CopyOnWriteArrayList<ClassSelectionHandler>();

    public void addEntry(ClassPathEntry entry) {
        entries.add(entry);
        fireRescan();
    }

    public void add(ClassPathEntry entry) {
        addEntry(entry);
    }

    public List<ClassPathEntry> getEntries() {
        return entries;
    }

    public void attach(ClassSelectionHandler handler) {
        handlers.add(handler);
    }

    public void detach(ClassSelectionHandler handler) {
        handlers.remove(handler);
    }

    private void fireRescan() {
        RescanEvent event = new RescanEvent(this, true);
        for (ClassSelectionHandler handler : handlers) handler.onRescan(event);
    }

    public ClassEntry[] getClasses(ClassFilter2 filter) {
        List<ClassEntry> result = new ArrayList<ClassEntry>();
        for (ClassEntry entry : listClasses()) {
            try {
                if (filter == null || filter.accept(entry)) result.add(entry);
            } catch (java.io.IOException e) {
                // a class that can't be read is left out
            }
        }
        return result.toArray(new ClassEntry[result.size()]);
    }

    /**
     * The classes of all entries; of two classes with one name, the first entry's.
     */
    public List<ClassEntry> listClasses() {
        List<ClassEntry> result = new ArrayList<ClassEntry>();
        java.util.Set<String> names = new java.util.HashSet<String>();
        for (ClassPathEntry entry : entries) {
            for (ClassEntry classEntry : entry.listClasses()) {
                if (names.add(classEntry.getName())) result.add(classEntry);
            }
        }
        return result;
    }

    public void scan(DefaultTreeModel model, boolean reload) {
        ClassTreeNode root = (ClassTreeNode) model.getRoot();
        if (reload) root.removeAllChildren();
        for (ClassEntry entry : listClasses()) {
            String[] segments = entry.getName().split("\\.");
            ClassTreeNode node = root;
            for (int i = 0; i < segments.length; i++) {
                node = child(node, segments[i], i < segments.length - 1);
            }
        }
        model.nodeStructureChanged(root);
    }

    /**
     * The child of that name and kind, added in order (packages before classes, each by name) when
     * missing.
     */
    private static ClassTreeNode child(ClassTreeNode parent, String name, boolean isPackage) {
        int index = 0;
        for (Enumeration<?> e = parent.children(); e.hasMoreElements(); index++) {
            ClassTreeNode node = (ClassTreeNode) e.nextElement();
            int order = compare(node, name, isPackage);
            if (order == 0) return node;
            if (order > 0) break;
        }
        ClassTreeNode node = new ClassTreeNode(name, isPackage);
        parent.insert(node, index);
        return node;
    }

    private static int compare(ClassTreeNode node, String name, boolean isPackage) {
        if (node.isPackage() != isPackage) return node.isPackage() ? -1 : 1;
        return node.getName().compareTo(name);
    }

    public boolean equals(Object o) {
        return o instanceof ClassPathRoot && entries.equals(((ClassPathRoot) o).entries);
    }

    public int hashCode() {
        return entries.hashCode();
    }
}
