package com.zendeno.frontend.heapwalker.references;

import com.app.ui.swing.tree.MetricsTreeNode;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;

/**
 * Base class for heap walker tree nodes
 */
public abstract class ReferenceNode extends MetricsTreeNode
{
    /**
     * Object being referenced
     */
    private HeapItem referenceObject;

    /**
     * Constructor.
     *
     * @param referenceObject object being referenced
     */
    protected ReferenceNode(HeapItem referenceObject)
    {
        // The field is set before allowsChildren is called, because subclass overrides may read
        // it.
        this.referenceObject = referenceObject;

        if (allowsChildren())
        {
            // This runs from the base constructor, before subclass fields are assigned, so
            // overrides of allowsChildren and needsPlaceholder must not rely on subclass state.
            addPlaceholder(referenceObject);
        }
    }

    /**
     * Add a placeholder to children if instance has references.
     *
     * @param holder holder
     */
    protected void addPlaceholder(HeapItem holder)
    {
        // A null holder never gets a placeholder, so such a node shows as not expandable.
        if (holder != null)
        {
            if (needsPlaceholder(holder))
            {
                add(new PlaceholderNode());
            }
        }
    }

    /**
     * Whether we need to show an expandable node
     *
     * @return <code>true</code> if we allow placeholders
     */
    protected boolean allowsChildren()
    {
        return true;
    }

    /**
     * Whether we need to show a placeholder.
     *
     * @param holder holder
     * @return <code>true</code> if we want to show a placeholder
     */
    protected boolean needsPlaceholder(HeapItem holder)
    {
        return true;
    }

    /**
     * Get the class this reference points to.
     *
     * @return class at this reference
     */
    public abstract ClassInfo getClassInfo();

    /**
     * Get object being referenced.
     *
     * @return object being referenced
     */
    public HeapItem getReference()
    {
        return referenceObject;
    }

    /**
     * Whether this is the same.
     *
     * @param obj object to compare to
     * @return <code>true</code> if they are the same
     */
    public boolean isSameReference(ReferenceNode obj)
    {
        // Null-safe comparison: two nodes with null references count as the same. The argument
        // itself must not be null.
        return referenceObject != null ?
                referenceObject.equals(obj.referenceObject) :
                obj.referenceObject == null;
    }

    /**
     * Check if this node has only one child, which holds a place-holder object.
     *
     * @return <code>true</code> = place holder is the only child
     */
    public boolean hasPlaceholderChild()
    {
        // True only if the single child is a placeholder, that is, the real children have not been
        // loaded yet.
        return getChildCount() == 1 && getChildAt(0) instanceof PlaceholderNode;
    }
}
