/*
 * Tree node for one heap item in the biggest-objects tree. When its model is in tree-map mode
 * (isAttached), the node keeps layout metrics: retained size at construction and depth on each
 * attach. When a parent gets its first child, the parent's own shallow size is taken off the
 * parent's size. Deep nodes and nodes still holding only a placeholder report that their children
 * should stay hidden. Display names, tooltips and relative depth reach the owning
 * BiggestObjectsView through the model.
 */
package com.zendeno.frontend.biggest;

import com.app.ui.swing.tree.DepthInfo;
import com.app.ui.swing.tree.MetricsState;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.frontend.heapwalker.references.PlaceholderNode;
import com.zendeno.frontend.heapwalker.references.ReferenceNode;
import com.zendeno.frontend.ui.ValueFormatter;
import com.zendeno.frontend.views.card.ValueFormat;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class ObjectNode extends ReferenceNode{

    /**
     * May be null; then isAttached is false and no metrics are maintained.
     */
    private ObjectTreeModel model;

    public ObjectNode(HeapItem ref, ObjectTreeModel model) {
        super(ref);
        
        this.model=model;
        
        initNode();
        
        // Outside tree-map mode the size metric is left at whatever default the base metrics hold.
        if (ref!=null && isAttached())
        {
            getMetrics().size=ref.getRetainedSize();
        }
    }

    public ObjectTreeModel getModel() {
        return model;
    }

    @Override
    public ClassInfo getClassInfo() {
        return getReference().getClassDescriptor();
    }

    @Override
    public String toString() {
        HeapItem r=getReference();
        return r!=null ? r.getLabel() : null;
    }

    @Override
    protected boolean needsPlaceholder(HeapItem item) {
        return item.hasOutgoingReferences();
    }

    @Override
    public void setParent(MutableTreeNode newParent) {
                
        super.setParent(newParent);

        if (isAttached())
        {
            // Computed after super.setParent so the path includes the new parent; root children
            // get depth 1.
            getMetrics().depth=new DepthInfo(getPath().length-1);
            
            // A parent that still reports itself a leaf has just received its first child. Its
            // size drops by its own shallow size, leaving the part that children share: for
            // example, retained 1000 and shallow 40 give 960. The parent is cast to ObjectNode.
            if (newParent != null && newParent.isLeaf())
            {
                ObjectNode n = (ObjectNode)getParent();
                HeapItem item = n.getReference();
                if (item != null)
                    n.getMetrics().size -= item.getShallowSize();
            }
        }
    }

    protected boolean isAttached() {
        return model!=null && model.isTreeMap();
    }

    public boolean shouldHideChildren() {
        // children stay hidden behind a placeholder or from 25 levels below the base depth on
        return getChildCount()==1 && getChildAt(0) instanceof PlaceholderNode || getRelativeDepth() >= 25;
    }

    /**
     * Depth relative to the tree-map panel's base depth; for example, 30 levels with base 5 gives
     * 25, which hides children. A missing depth counts as 0, and any exception is printed and also
     * yields 0.
     */
    private int getRelativeDepth() {
        try
        {
            MetricsState metrics = getMetrics();
            if (metrics.depth==null)
                return 0;
            else
                return metrics.depth.getLevels()-getBiggestView().getTreeMapPanel().getBaseDepth();
        }
        catch (Exception e)
        {
            System.err.println(new TreePath(getPath()));
            e.printStackTrace();
            return 0;
        }
    }

    private BiggestObjectsView getBiggestView() {
        return (BiggestObjectsView)model.getOwner();
    }

    /**
     * Keeps only the text after the last dot, so "java.util.HashMap" becomes "HashMap". Labels of
     * non-class items are cut the same way if they contain a dot.
     */
    @Override
    public String getDisplayName() {
        String className = getClassName();
        int index = className.lastIndexOf('.');
        if (index > -1)
            className = className.substring(index+1);
        return className;
    }

    private String getClassName() {
        HeapItem item = getReference();
        if (item.getKind()== ObjectKind.CONCRETE_CLASS)
            return item.getClassDescriptor().getDisplayClassName();
        else
            return item.getLabel();
    }

    /**
     * Unlike ClassTreeView, the percentage here is always taken against the snapshot-set total,
     * whatever percentage base the settings choose.
     */
    @Override
    public String getTooltipText() {
        StringBuffer b=new StringBuffer("<html><b>");
        b.append(getClassName());
        b.append("</b><br>");

        BiggestObjectsView view = getBiggestView();
        HeapItem item = getReference();

        if (view.getBiggestObjectsConfig().isShowObjectIds()){
            b.append("<br>Object ID: ");
            b.append(view.getContext().formatAddress(item));
        }

        long total=view.getContext().getView().getHeapWalker().getSnapshotSet().getTotalSize();
        long size=item.getRetainedSize();
        ValueFormatter.format(b, size, ValueFormat.SIZE, view.getBiggestObjectsConfig().getScale());
        if (total > 0){
            b.append(" (");
            String percent=ClassTreeView.PERCENT_FORMAT.format(100.0*size/total);
            b.append(percent);
            b.append("%)");
        }

        b.append("<br>Depth: ");
        // Same depth handling as CutoffNode: a missing depth is printed, and the tooltip still
        // ends with " levels".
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
