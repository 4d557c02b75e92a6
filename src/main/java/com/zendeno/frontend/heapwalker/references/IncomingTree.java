/*
 * Reference tree panel for incoming references: it builds IncomingReferenceNode children, renders
 * them with ReferenceCellRenderer and uses IncomingPopupMenu. On each selection change, the owning
 * tab's incoming tree panel is enabled according to the provider flag, and the expand action is
 * enabled according to the selection's size and content.
 */
package com.zendeno.frontend.heapwalker.references;

import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.frontend.references.BookmarkPair;

import java.util.List;

import javax.swing.tree.TreeCellRenderer;

/**
 * Incoming reference tree.
 */
public class IncomingTree extends ReferenceTreePanel {
    /**
     * Constructor.
     *
     * @param controller controller
     */
    public IncomingTree(IncomingReferencesTab controller) {
        super(controller);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AbstractReferenceNode createNode(HoldingReference heapObject, HeapItem permanentRoot) {
        // permanentRoot is unused; the node's holder comes from the reference itself, which is
        // also what getClassInfo reads.
        return new IncomingReferenceNode(heapObject.getHolder(), heapObject, getOwner().getHeapWalker());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TreeCellRenderer createCellRenderer() {
        return new ReferenceCellRenderer(getOwner());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applySelection(List<BookmarkPair> selection, boolean provider) {
        // Base selection handling runs first, then the owner's controls are updated.
        super.applySelection(selection, provider);

        IncomingReferencesTab controller = getOwner();
        controller.getIncomingTreePanel().setEnabled(provider);

        boolean enabled;

        // Expand is enabled for an empty selection, or for a single pair with a begin or without
        // an end; a pair with a null begin and a non-null end disables it, as does any selection
        // of two or more pairs.
        if (selection.size() == 0) {
            enabled = true;
        } else if (selection.size() == 1) {
            BookmarkPair path = selection.get(0);

            enabled = path.getBegin() != null || path.getEnd() == null;
        } else {
            enabled = false;
        }

        controller.getExpandAction().setEnabled(enabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IncomingReferencesTab getOwner() {
        // The cast is valid because the constructor only accepts an IncomingReferencesTab.
        return (IncomingReferencesTab) super.getOwner();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ReferencesPopupMenu createPopupMenu() {
        return new IncomingPopupMenu(this);
    }
}
