/*
 * Keeps nodes in one list per weight from 0 to m and tracks iMax, an upper bound on the highest
 * filled bucket, so polls scan downward only from there.
 */
package com.welneria.obf.paths;

import com.welneria.obf.graph.base.Node;
import com.welneria.obf.graph.base.NodeList;

/**
 * Bucket queue for small integer priorities.
 * Polling returns a node from the highest non-empty bucket.
 */
class BucketQueue implements NodeQueue
{
	private int max;
	private int iMax;
	private NodeList[] bins;


	public BucketQueue( int m )
	{
		max = m;
		iMax = -1;
		bins = new NodeList[m+1];
		for ( int i = 0; i < m+1; i++ )
			bins[i] = new NodeList();
	}


	public Node poll()
	{
		// Buckets emptied by earlier polls are skipped lazily here; a push must use a weight from
		// 0 to m or the array index throws.
		while ( iMax >= 0 && bins[iMax].isEmpty() )
			iMax--;
		return ( iMax >= 0 ) ? bins[iMax].pop() : null;
	}


	public void pushFront( Node n, int weight )
	{
		bins[weight].addFirst( n );
		if ( weight > iMax ) iMax = weight;
	}


	public void pushBack( Node b, int weight )
	{
		bins[weight].add( b );
		if ( weight > iMax ) iMax = weight;
	}


	public boolean isEmpty()
	{
		while ( iMax >= 0 && bins[iMax].isEmpty() )
			iMax--;
		return iMax < 0;
	}


	public void clear()
	{
		for ( int i = 0; i <= max; i++ )
			bins[i].clear();
		iMax = -1;
	}
} // class BucketQueue
