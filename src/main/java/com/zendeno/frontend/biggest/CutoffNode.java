/*
 * Tree node that stands for a group of small objects too small to resolve individually. Each time
 * it is attached to a parent it records its depth, and the tooltip reports that depth in levels.
 */
package com.zendeno.frontend.biggest;

import com.app.ui.swing.tree.DepthInfo;
import com.app.ui.swing.tree.MetricsTreeNode;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class CutoffNode extends MetricsTreeNode{
    
    public CutoffNode(String text){
        super(text);
    }
    @Override
    public void setParent(MutableTreeNode newParent) {
        super.setParent(newParent);

        // Runs after super.setParent so the path already includes the new parent; a direct child
        // of the root gets depth 1.
        getMetrics().depth=new DepthInfo(getPath().length-1);
    }

    @Override
    public String getDisplayName() {
        return "Cutoff";
    }

    @Override
    public String getTooltipText() {
        StringBuffer b=new StringBuffer("<html><b>Cutoff</b><br>");
        b.append("A set of many smaller objects that are too small to be resolved individually");
        b.append("<br>See the tree view for more information");
        b.append("<br>Depth: ");
        // If the depth was never set this throws; the exception is printed along with the node's
        // path, and the tooltip still closes with " levels".
        try {
            b.append(getMetrics().depth.getLevels());
        }
        catch (Exception e)
        {
            System.err.println(new TreePath(getPath()));
            e.printStackTrace();
        }
        b.append(" levels");
        return b.toString();
    }
}
