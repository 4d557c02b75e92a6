/*
 * Path cursor whose current element can be read typed as a Face.
 */
package com.welneria.planarization;

import com.welneria.model.PathCursor;

public interface NodeCursor extends PathCursor {
	public Face currentNode();
}
