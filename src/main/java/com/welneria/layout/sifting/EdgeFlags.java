/*
 * Read-only view of one edge end's layout data: its node and edge, port and port constraint,
 * neighbouring edge collections, user data, owner, label, side type and flags, plus one mutator,
 * setFlag.
 */
package com.welneria.layout.sifting;

import com.welneria.layout.orient.BendFactory;
import com.welneria.model.Edge;
import com.welneria.model.Node2;
import java.util.Collection;

public interface EdgeFlags {

	/**
	 * Seven distinct side codes from 0 to 6, with SIDE_NONE as zero.
	 */
	static final byte SIDE_NONE = 0;
	static final byte SIDE_LEFT = 1;
	static final byte SIDE_RIGHT = 2;
	static final byte SIDE_TOP = 3;
	static final byte SIDE_BOTTOM = 4;
	static final byte SIDE_CENTER = 5;
	static final byte SIDE_ANY = 6;

	byte getSideType();

	Node2 getNode();

	Edge getEdge();

	BendFactory getPortConstraint();

	Collection getIncomingEdges();

	BendFactory getPort();

	Collection getOutgoingEdges();

	Object getUserData();

	Object getOwner();

	Object getLabel();

	boolean isSequenced();

	boolean isHeadSide();

	LabelMetrics getSequence();

	void setFlag(boolean b);

	boolean isMoved();

}
