/*
 * Tree node for one incoming reference. A root reference, or a node without a holder, is labelled
 * by the reference's own description; any other node is labelled by the holder's referrer
 * description. The expansion placeholder is added by this class's constructor rather than the base
 * one, and only for references that are not roots.
 */
package com.zendeno.frontend.heapwalker.references;

import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.memory.views.BaseTreeView;

/**
 * Node for incoming references.
 */
public class IncomingReferenceNode extends AbstractReferenceNode {
    /**
     * Constructor.
     *
     * @param holder          holder
     * @param heapObject      heap object
     * @param heapWalker heap walker component
     */
    public IncomingReferenceNode(HeapItem holder, HoldingReference heapObject, BaseTreeView heapWalker) {
        super(holder, heapObject, heapWalker);

        // Added here, not in the base constructor: needsPlaceholder reads the heap object, which
        // is assigned only after the base constructor returns, so allowsChildren returns false to
        // skip that earlier call.
        addPlaceholder(holder);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String computeLabel() {
        HoldingReference heapObject = getHeapObject();
        HeapItem reference = getReference();
        SessionWindow session = getHeapWalker().getView().getHeapWalker().getModel();
        SectionPanel panel = session.getSectionPanel();
        // Roots and holder-less nodes are described against the session's class tree and thread
        // infos; otherwise the holder describes how it refers to the object.
        if (heapObject.isRootReference() || reference == null) {
            return heapObject.getDescription(panel.getClassTree(), panel.getThreadInfos()).getText();
        } else {
            return reference.getReferrerDescription(heapObject, session
                    .getSession().getHeapWalkerReferencesView().isShowDeclaringClassesInTree());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean allowsChildren() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean needsPlaceholder(HeapItem holder) {
        return !getHeapObject().isRootReference();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ClassInfo getClassInfo() {
        HoldingReference heapObject = getHeapObject();
        HeapItem reference = heapObject.getHolder();

        // Looked up on the reference's own holder, keyed by this reference.
        return reference.getCachedClassDescriptor(heapObject);
    }
}
