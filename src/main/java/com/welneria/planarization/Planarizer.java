package com.welneria.planarization;

import com.welneria.model.Edge;
import com.welneria.model.PathCursor;

/**
 * Cursor that also runs a planarization over a given array of edges.
 */
public interface Planarizer extends PathCursor {
	public void run(Edge[] edges);

}
