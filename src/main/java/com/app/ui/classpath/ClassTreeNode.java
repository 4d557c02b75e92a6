package com.app.ui.classpath;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A package or a class in the class picker's tree; the root has no name.
 */
public class ClassTreeNode extends DefaultMutableTreeNode {
    private final String name;
    private final boolean isPackage;

    public ClassTreeNode() {
        this("", true);
    }

    public ClassTreeNode(String name, boolean isPackage) {
        super(name);
        this.name = name;
        this.isPackage = isPackage;
    }

    public String getName() {
        return name;
    }

    public boolean isPackage() {
        return isPackage;
    }

    public boolean isLeaf() {
        return !isPackage;
    }

    public String toString() {
        return name;
    }
}
