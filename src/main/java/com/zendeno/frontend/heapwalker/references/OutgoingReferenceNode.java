/*
 * Tree node for one outgoing reference. Roots and holder-less references are labelled by their own
 * description, and other references by the holder's referrer label. An expansion placeholder is
 * added only when the holder has outgoing references. Ordering puts visited nodes first, sorts
 * visited nodes by descending retained size of the referenced item, and otherwise falls back to
 * the base order by reference type and label.
 */
package com.zendeno.frontend.heapwalker.references;

import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.memory.views.BaseTreeView;

/**
 * Node for a reference that is outgoing.
 */
public class OutgoingReferenceNode extends AbstractReferenceNode {
    /**
     * Constructor.
     *
     * @param holder          holder
     * @param heapObject      heap object
     * @param heapWalker heap walker component
     */
    public OutgoingReferenceNode(HeapItem holder, HoldingReference heapObject, BaseTreeView heapWalker) {
        super(holder, heapObject, heapWalker);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String computeLabel() {
        HoldingReference heapObject = getHeapObject();
        HeapItem reference = heapObject.getHolder();
        SectionPanel panel = getHeapWalker().getView().getHeapWalker().getModel().getSectionPanel();
        if (heapObject.isRootReference() || reference == null) {
            return heapObject.getDescription(panel.getClassTree(), panel.getThreadInfos()).getText();
        } else {
            // The size flag comes from isShowingSize.
            return reference.getReferrerLabel(heapObject, false, isShowingSize());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ClassInfo getClassInfo() {
        HoldingReference heapObject = getHeapObject();
        HeapItem reference = heapObject.getHolder();

        return reference.getCachedClassDescriptor(heapObject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(AbstractReferenceNode node) {
        // If either node is visited, the unvisited one sorts last. With both visited, larger
        // retained size sorts first: this at 500 and other at 200 gives 200 - 500 = -300, so -1,
        // and this comes first. Equal sizes, or neither node visited, fall through to the base
        // order.
        if (isVisited() || node.isVisited()) {
            if (!node.isVisited()) return -1;
            if (!isVisited()) return 1;

            long cmp = node.getReference().getRetainedSize() - getReference()
                    .getRetainedSize();

            if (cmp != 0) {
                return (cmp > 0) ? 1 : -1;
            }
        }

        return super.compareTo(node);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean needsPlaceholder(HeapItem holder) {
        // Runs during the base constructor, so it may use only the holder argument and not this
        // node's heap object, which is still unset then.
        return holder.hasOutgoingReferences();
    }

    /**
     * Whether to show the heap object size.
     *
     * @return <code>true</code> if we want show the size of reference objects
     */
    private boolean isShowingSize() {
        // Reads the references view's show-declaring-classes setting through the heap walker
        // model's session.
        return getHeapWalker().getView().getHeapWalker().getModel()
                .getSession().getHeapWalkerReferencesView().isShowDeclaringClassesInTree();
    }
}
