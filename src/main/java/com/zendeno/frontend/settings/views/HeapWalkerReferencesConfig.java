/*
 * Extends the histogram settings with three display flags for the heap walker references view,
 * namely object ids, ids in the tree and declaring classes in the tree. It uses a fixed
 * heapWalkerReferencesView element name. It joins HistogramConfig's save and load through the
 * writeExtra and readExtra hooks, so its tags sit in the same child after primaryMeasure and
 * sizeScale.
 */
package com.zendeno.frontend.settings.views;

import org.jdom.Element;

public final class HeapWalkerReferencesConfig extends HistogramConfig {
    private static final String HEAP_WALKER_REFERENCES_VIEW_TAG = "heapWalkerReferencesView";
    private static final String SHOW_OBJECT_IDS_TAG = "showObjectIds";
    private static final String SHOW_OBJECT_IDS_IN_TREE_TAG = "showObjectIdsInTree";
    private static final String SHOW_DECLARING_CLASSES_IN_TREE_TAG = "showDeclaringClassesInTree";
    private boolean showObjectIds = false;
    private boolean showObjectIdsInTree = true;
    private boolean showDeclaringClassesInTree = true;

    public HeapWalkerReferencesConfig() {
        // HistogramConfig uses this fixed tag as the child element name for both saving and
        // loading.
        super(HEAP_WALKER_REFERENCES_VIEW_TAG);
    }

    public boolean isShowObjectIds() {
        return this.showObjectIds;
    }

    public void setShowObjectIds(boolean showObjectIds) {
        this.showObjectIds = showObjectIds;
    }

    public boolean isShowObjectIdsInTree() {
        return this.showObjectIdsInTree;
    }

    public void setShowObjectIdsInTree(boolean showObjectIdsInTree) {
        this.showObjectIdsInTree = showObjectIdsInTree;
    }

    public boolean isShowDeclaringClassesInTree() {
        return this.showDeclaringClassesInTree;
    }

    public void setShowDeclaringClassesInTree(boolean showDeclaringClassesInTree) {
        this.showDeclaringClassesInTree = showDeclaringClassesInTree;
    }

    @Override
    protected void writeExtra(Element el) {
        // super runs first, so any tags a base hook writes come before these three;
        // HistogramConfig's own hook writes nothing.
        super.writeExtra(el);
        writeBoolean(el,SHOW_OBJECT_IDS_TAG,this.showObjectIds);
        writeBoolean(el,SHOW_OBJECT_IDS_IN_TREE_TAG,this.showObjectIdsInTree);
        writeBoolean(el,SHOW_DECLARING_CLASSES_IN_TREE_TAG,this.showDeclaringClassesInTree);
    }

    @Override
    protected void readExtra(Element el) {
        // Reached only when the child element exists, because HistogramConfig.loadFrom calls
        // readExtra inside its null check.
        super.readExtra(el);
        this.showObjectIds = readBoolean(el,SHOW_OBJECT_IDS_TAG,this.showObjectIds);
        this.showObjectIdsInTree = readBoolean(el,SHOW_OBJECT_IDS_IN_TREE_TAG,this.showObjectIdsInTree);
        this.showDeclaringClassesInTree = readBoolean(el,SHOW_DECLARING_CLASSES_IN_TREE_TAG,this.showDeclaringClassesInTree);
    }
}
