package com.zendeno.frontend.heapwalker.references;

import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.frontend.memory.views.BaseTreeView;

import javax.swing.tree.TreeNode;

/**
 * Base class for references nodes.
 */
public abstract class AbstractReferenceNode extends ReferenceNode implements Comparable<AbstractReferenceNode> {
    /**
     * Heap reference being represented
     */
    private HoldingReference heapObject;
    /**
     * Heap walker component
     */
    private BaseTreeView heapWalker;
    /**
     * Leaf reference flag
     */
    private boolean expandedFlag;
    /**
     * Visited flag
     */
    private boolean visitedFlag = false;
    /**
     * Selected flag
     */
    private boolean selectedFlag;
    /**
     * Cached label
     */
    private String cachedLabel;

    /**
     * Constructor.
     *
     * @param holder     holder
     * @param heapObject object being represented
     * @param heapWalker heap walker component
     */
    protected AbstractReferenceNode(HeapItem holder, HoldingReference heapObject, BaseTreeView heapWalker) {
        super(holder);
        this.heapObject = heapObject;
        this.heapWalker = heapWalker;
    }

    /**
     * Compute the node label.
     *
     * @return node label
     */
    protected abstract String computeLabel();

    /**
     * {@inheritDoc}
     */
    public int compareTo(AbstractReferenceNode ref) {
        // The loop returns on its first pass whenever the types differ, so it acts as an if
        // statement: nodes are ordered by type, then by label.
        for (int cmp; (cmp = heapObject.getType().compareTo(ref.heapObject.getType())) != 0; ) {
            return cmp;
        }

        return getLabel().compareTo(ref.getLabel());
    }

    /**
     * The label, so that the node reads as the tree shows it.
     */
    @Override
    public String toString() {
        return getLabel();
    }

    /**
     * Get node label.
     *
     * @return node label
     */
    public String getLabel() {
        // The label is computed once and cached. Later changes to the data are not reflected until
        // the node is recreated.
        if (cachedLabel == null) {
            cachedLabel = computeLabel();
        }

        return cachedLabel;
    }

    /**
     * Get heap reference.
     *
     * @return heap reference
     */
    public HoldingReference getHeapObject() {
        return heapObject;
    }

    /**
     * Whether this node reference is selected.
     *
     * @return selected flag
     */
    public boolean isSelected() {
        return selectedFlag;
    }

    /**
     * Set selection flag.
     *
     * @param flag selection flag
     */
    public void setSelected(boolean flag) {
        this.selectedFlag = flag;
    }

    /**
     * Whether this node is a leaf reference.
     *
     * @return leaf reference flag
     */
    public boolean isLeafReference() {
        // The leaf-reference state is stored in expandedFlag.
        return expandedFlag;
    }

    /**
     * Set leaf reference flag.
     *
     * @param flag leaf reference flag
     */
    public void setLeafReference(boolean flag) {
        this.expandedFlag = flag;
    }

    /**
     * Whether this node has been visited.
     *
     * @return visited flag
     */
    public boolean isVisited() {
        return visitedFlag;
    }

    /**
     * Set visited flag.
     *
     * @param flag visited flag
     */
    public void setVisited(boolean flag) {
        visitedFlag = flag;
    }

    /**
     * Whether the new node is the same as this one.
     *
     * @param obj node to compare to
     * @return <code>true</code> if they are the same
     */
    public boolean isSameNode(AbstractReferenceNode obj) {
        // Two nodes are the same only when both the referenced item and the heap reference are
        // equal.
        return super.isSameReference(obj) && heapObject.equals(obj.heapObject);
    }

    /**
     * Whether this node has only leaf references as children.
     *
     * @return <code>true</code> if only leaf references
     */
    public boolean hasOnlyLeafChildren() {
        // A node with no children returns false, not a vacuous true.
        if (getChildCount() == 0) {
            return false;
        }

        for (Object child : children) {
            if (child instanceof AbstractReferenceNode && ((AbstractReferenceNode) child).isLeafReference()) {
                ;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Get heap walker.
     *
     * @return heap walker
     */
    protected BaseTreeView getHeapWalker() {
        return heapWalker;
    }

    /**
     * Whether we have an ancestral reference to the given heap object.
     *
     * @param holder holder
     * @return <code>true</code> if <code>holder</code> is an ancestor
     */
    public boolean hasAncestorReference(HeapItem holder) {
        if (holder == null) {
            return false;
        }

        TreeNode node;

        // The walk goes up only while the ancestors are reference nodes, so it stops at the first
        // node of any other type, such as the root. Ancestor references must not be null.
        for (node = getParent(); node instanceof AbstractReferenceNode; node = node.getParent()) {
            HeapItem instance = ((AbstractReferenceNode) node).getReference();

            if (instance.equals(holder)) {
                return true;
            }
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean allowsChildren() {
        return true;
    }
}
