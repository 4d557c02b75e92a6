/*
 * A tree node for one method, labelled with the method name followed by its argument types in
 * readable form, as built from the descriptor. Nodes sort by that label. If the method can't be
 * read, the name, descriptor and label are all "invalid method".
 */
package com.zendeno.frontend.classviewer;

import com.zendeno.api.platform.util.SignatureParser;

import javax.swing.tree.DefaultMutableTreeNode;

import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.gjt.jclasslib.structures.MethodInfo;

public class MethodNode extends DefaultMutableTreeNode implements Comparable<MethodNode>
{
    private MethodInfo methodInfo;
    private String displayName;
    private String name;
    private String descriptor;

    public MethodNode(MethodInfo methodInfo)
    {
        this.methodInfo = methodInfo;
        try {
            name = methodInfo.getName();
            descriptor = methodInfo.getDescriptor();
            displayName = name + SignatureParser.getVerboseArguments(descriptor);
        }
        catch (InvalidByteCodeException e) {
            displayName = "invalid method";
            descriptor = "invalid method";
            name = "invalid method";
        }
    }

    public String toString()
    {
        return displayName;
    }

    /**
     * Orders by label, so overloads of one name sort by their argument lists; all invalid methods
     * compare equal.
     */
    public int compareTo(MethodNode otherNode)
    {
        return displayName.compareTo(otherNode.displayName);
    }

    public MethodInfo getMethodInfo()
    {
        return methodInfo;
    }
    
    public String getDisplayName()
    {
        return displayName;
    }

    public String getName()
    {
        return name;
    }

    public String getDescriptor()
    {
        return descriptor;
    }
}
