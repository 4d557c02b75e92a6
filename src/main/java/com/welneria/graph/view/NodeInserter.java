/*
 * Inserts bend handles into an edge's node list next to a reference handle and finds the handle
 * that follows a given one. insertPoint chooses a position from the spot flag and the reference
 * handle, then refreshes the edge. createPoint uses the edge's hit index to decide between
 * inserting and creating a separate handle.
 */
package com.welneria.graph.view;

public class NodeInserter implements EdgeBends.BendHandler
{
	public int countBends( EdgeModel elt )
	{
		return 0;
	}

	public Handle insertPointAt( EdgeModel elt, NodeList list, double x, double y, Handle before, int spot )
	{
		Handle point = new Handle( elt, x, y );
		insertPoint( elt, list, point, before, spot );
		return point;
	}

	public void insertPoint( EdgeModel elt, NodeList list, Handle point, Handle before, int spot )
	{
		// spot 0 inserts after the reference; any other value inserts before it. If the reference
		// is the first or last node, the new point goes after the second node or before the
		// second-last instead.
		if( spot == 0 )
		{
			if( list.size() > 0 && before == list.first() )
				list.insertAfter( point, list.second() );
			else
				list.insertAfter( point, list.neighbor( before ) );
		}
		else
		{
			if( list.size() > 0 && before == list.last() )
				list.insertBefore( point, list.secondLast() );
			else
				list.insertBefore( point, list.neighbor( before ) );
		}
		elt.refresh();
	}

	public Handle createPoint( EdgeModel elt, NodeList list, double x, double y )
	{
		// A hit from 1 to the list size selects the node at hit-1 as the reference, and spot 1
		// inserts before it; any other hit creates a handle without adding it to the list.
		int hit = elt.locateHit( x, y );
		if( hit > 0 && hit <= list.size() )
			return insertPointAt( elt, list, x, y, (Handle) list.nodeAt( hit - 1 ), 1 );
		else
			return elt.createHandle( x, y );
	}

	public void movePoint( EdgeModel elt, NodeList list, Handle point, double x, double y )
	{
	}

	public Handle getNextPoint( EdgeModel elt, NodeList list, Handle point )
	{
		// Returns the point that follows the given one, or null if there is none.
		for( int i = 0; i < list.size() - 1; i++ )
		{
			if( list.nodeAt( i ) == point )
				return (Handle) list.nodeAt( i + 1 );
		}
		return null;
	}

}
