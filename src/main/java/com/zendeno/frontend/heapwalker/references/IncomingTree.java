package com.zendeno.frontend.heapwalker.references;

import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.frontend.views.heapwalker.main.references.ReferenceSelection;

import java.util.List;

import javax.swing.tree.TreeCellRenderer;

/**
 * Incoming reference tree.
 */
public class IncomingTree extends ReferenceTree {
    /**
     * Constructor.
     *
     * @param controller controller
     */
    public IncomingTree(IncomingReferencesView controller) {
        super(controller);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AbstractReferenceNode createNode(HoldingReference heapObject, HeapItem permanentRoot) {
        // The reference is keyed by its holder; the second parameter is unused here.
        return new IncomingReferenceNode(heapObject.getHolder(), heapObject, getController().getHeapWalker());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TreeCellRenderer createCellRenderer() {
        return new ReferenceCellRenderer(getController());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateSelectionActions(List<ReferenceSelection> selection, boolean provider) {
        super.updateSelectionActions(selection, provider);

        IncomingReferencesView controller = getController();
        // The show action is enabled only when the selection comes from a provider.
        controller.getShowAction().setEnabled(provider);

        boolean enabled;

        // Remove is allowed with no selection. With one selection, it is allowed if the entry has
        // a reference or has no parent reference. With more than one selection, it is never
        // allowed.
        if (selection.size() == 0) {
            enabled = true;
        } else if (selection.size() == 1) {
            ReferenceSelection path = selection.get(0);

            enabled = path.getReference() != null || path.getParentReference() == null;
        } else {
            enabled = false;
        }

        controller.getRemoveAction().setEnabled(enabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IncomingReferencesView getController() {
        // The cast is valid because the constructor only accepts an IncomingReferencesView.
        return (IncomingReferencesView) super.getController();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ReferencesPopupMenu createPopupMenu() {
        // Remove and show items are appended after the base items.
        return new IncomingPopupMenu(this);
    }
}
