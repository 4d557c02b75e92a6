/*
 * Tree node for one segment of a package name, with an empty name for the root.
 */
package com.zendeno.core.comm.response.tree;

import javax.swing.tree.TreeNode;

public class PackageNode extends BaseTreeNode
{

//-----------------------------------------------------------------------------
// constructors
//-----------------------------------------------------------------------------

    public PackageNode()
    {
        super("");
    }
    
    public PackageNode(String name)
    {
        super(name);
    }

//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    @Override
    public String getName()
    {
        return (String)getUserObject();
    }

    public String getPackagePath()
    {
        StringBuffer packagePath = new StringBuffer();

        // getPath runs from the root down to this node, and every node on it must be a
        // PackageNode.
        TreeNode[] path = getPath();
        for (int i = 0, length = path.length; i < length; i++)
        {
            PackageNode node = (PackageNode)path[i];
            // A dot is added only after non-empty text, so an empty root name adds nothing; the
            // path root, com, example gives com.example.
            if (packagePath.length() > 0)
            {
                packagePath.append('.');
            }
            packagePath.append(node.getName());
        }

        return packagePath.toString();
    }
    
}
