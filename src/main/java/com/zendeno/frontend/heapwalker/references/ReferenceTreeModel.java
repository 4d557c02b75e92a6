package com.zendeno.frontend.heapwalker.references;

import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.references.CachingCardPanel;

/**
 * Renderer for reference tree nodes.
 */
public class ReferenceTreeModel extends ReferenceCellRenderer2 {
    /**
     * Numeral constants
     */
    private static final int COLUMN_COUNT = 3, FIRST_COLUMN = 0, SECOND_COLUMN = 1, THIRD_COLUMN = 2;
    /**
     * Controller
     */
    private CachingCardPanel controller;

    /**
     * Constructor.
     *
     * @param heapWalker heap walker component
     * @param controller references controller
     */
    public ReferenceTreeModel(BaseTreeView heapWalker, CachingCardPanel controller) {
        // Three columns: indexes 0, 1 and 2 are returned by the column getters below.
        super(heapWalker, controller, COLUMN_COUNT);

        this.controller = controller;
    }

    /**
     * Get the heap reference.
     *
     * @param reference reference
     * @return heap reference
     */
    @Override
    protected HeapItem getReference(AbstractReferenceNode reference) {
        // The node argument is ignored; every node is rendered against the controller's current
        // heap item.
        return controller.getCurrentSnapshot();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLabelIndex() {
        return FIRST_COLUMN;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getIconIndex() {
        return SECOND_COLUMN;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getDetailsIndex() {
        return THIRD_COLUMN;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isIncoming() {
        // The model is hierarchical, not a flat list.
        return false;
    }
}
