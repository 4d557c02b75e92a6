/*
 * A tree node for one parsed class file whose label is the class's simple binary name.
 */
package com.zendeno.frontend.classviewer;

import javax.swing.tree.DefaultMutableTreeNode;

import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;

public class ClassTreeNode extends DefaultMutableTreeNode
{
    private ClassFile classFile;
    private String className;

    public ClassTreeNode(ClassFile classFile)
    {
        this.classFile = classFile;
        // Turns an internal name such as "java/util/Map$Entry" into "Map$Entry"; nested-class
        // suffixes are kept. A name that can't be read gives the label "<Error>".
        try {
            className = classFile.getThisClassName();
            int index = className.lastIndexOf('/');
            if (index >= 0) {
                className = className.substring(index + 1);
            }
        }
        catch (InvalidByteCodeException e) {
            className = "<Error>";
        }
    }

    public ClassFile getClassFile()
    {
        return classFile;
    }

    /**
     * The label a JTree shows for this node.
     */
    public String toString()
    {
        return className;
    }
}
