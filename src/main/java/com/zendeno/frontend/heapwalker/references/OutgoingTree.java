/*
 * Reference tree panel for outgoing references: it builds OutgoingReferenceNode children for a
 * holder, renders cells with a ReferenceTreeModel built from the owner's heap walker and
 * controller, and asks the heap walker to confirm before a node expands.
 */
package com.zendeno.frontend.heapwalker.references;

import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;

import javax.swing.tree.TreeCellRenderer;

/**
 * Outgoing reference tree.
 */
public class OutgoingTree extends ReferenceTreePanel
{
    /**
     * Constructor.
     *
     * @param view view
     */
    public OutgoingTree(OutgoingReferencesView view)
    {
        super(view);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AbstractReferenceNode createNode(HoldingReference heapObject, HeapItem holder)
    {
        return new OutgoingReferenceNode(holder, heapObject, getOwner().getHeapWalker());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TreeCellRenderer createCellRenderer()
    {
        ReferencesView view = getOwner();

        return new ReferenceTreeModel(view.getHeapWalker(), view.getController());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean canExpand(AbstractReferenceNode node)
    {
        // Expansion goes ahead only if confirmOpenReferences accepts the node's referenced item,
        // with 1000 as its second argument.
        return getOwner().getHeapWalker().confirmOpenReferences(node.getReference(), 1000);
    }
}
