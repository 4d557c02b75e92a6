/*
 * Callbacks a reference view's consumer implements: clearing and resetting results, loading and
 * enabled state, showing one reference, a reference list or a GC root path, and closing.
 */
package com.zendeno.frontend.references;

import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.core.heapdump.TreeNode2;

import java.util.List;

public interface ReferenceViewListener {

    public void clearResults();

    public void setLoading(boolean isLoading);

    public void setEnabledState(boolean isEnabled);

    public void showReference(HoldingReference reference, HeapItem targetItem);

    public void showReferences(List<HoldingReference> references, HeapItem targetItem);

    public void showGcRootPath(TreeNode2 rootPath, HeapItem targetItem);

    public void reset();

    public void close();

}
