/*
 * A PathCursor from the graph base package that also accepts an edge array through run.
 */
package com.welneria.planarization;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.PathCursor;

public interface Planarizer extends PathCursor {
	public void run(Edge[] edges);

}
