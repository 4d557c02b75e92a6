package com.zendeno.frontend.comparisons.values;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.ClassDataMessage;
import com.zendeno.core.comm.messages.ItemMapMessage;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.tree.view.CountedTreeNode;
import com.zendeno.frontend.ui.MethodLabels;

/**
 * The tree one snapshot contributes to a tree comparison, with the class and method tables that
 * name its nodes and the session settings saved with the snapshot.
 */
public class TreeComparisonContext
{
    private CallTreeNode root;
    private ClassDataMessage classData;
    private ItemMapMessage itemMap;
    private ProfilingSession session;

    public TreeComparisonContext(CallTreeNode root, ClassDataMessage classData, ItemMapMessage itemMap, ProfilingSession session)
    {
        this.root = root;
        this.classData = classData;
        this.itemMap = itemMap;
        this.session = session;
        // Either table may be null. The item map is applied to the class data only when both are
        // present.
        if (itemMap != null && classData != null)
        {
            itemMap.applyTo(classData);
        }
    }

    public CallTreeNode getRoot()
    {
        return root;
    }

    public ClassDataMessage getClassData()
    {
        return classData;
    }

    public ItemMapMessage getItemMap()
    {
        return itemMap;
    }

    public ProfilingSession getSession()
    {
        return session;
    }

    public MethodInfo2 findMethod(CallTreeNode.NodeValues values)
    {
        // No node, a node without an id, or a missing item map all give null.
        if (values == null || values.getId() == null || itemMap == null)
        {
            return null;
        }
        return itemMap.getEntryMap().get(values.getId());
    }

    /**
     * The label of a node as the call tree shows it. Method ids differ between snapshots, so nodes
     * of two snapshots are matched by this label with class and signature.
     */
    public String getLabel(CallTreeNode.NodeValues values, GroupingMode grouping, boolean showClass, boolean showSignature)
    {
        // Counted nodes are labelled by their source's description, not by a method.
        if (values instanceof CountedTreeNode)
        {
            return ((CountedTreeNode)values).getSource().getDescription();
        }
        MethodInfo2 method = findMethod(values);
        // Every node without a resolvable method gets this same label, so such siblings share one
        // key when the trees are paired.
        if (method == null || method.getOwningClass() == null)
        {
            return "direct calls to methods of filtered classes";
        }
        StringBuffer buffer = new StringBuffer();
        // A null grouping falls back to METHOD.
        MethodLabels.appendMethodLabel(buffer, method.getOwningClass(), method, values.getLineNumber(),
            grouping == null ? GroupingMode.METHOD : grouping, showClass, showSignature, classData);
        return buffer.toString();
    }
}
