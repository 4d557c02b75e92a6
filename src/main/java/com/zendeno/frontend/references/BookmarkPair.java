/*
 * Holds a begin heap item and an end holding reference, either of which may be null.
 */
package com.zendeno.frontend.references;

import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;

public class BookmarkPair
{
	private HeapItem begin;
	private HoldingReference end;

	public BookmarkPair(HeapItem begin, HoldingReference end)
	{
		this.begin = begin;
		this.end = end;
	}

	public HeapItem getBegin()
	{
		return begin;
	}

	public HoldingReference getEnd()
	{
		return end;
	}

	public boolean isEmpty()
	{
		// Empty only when both are null; a pair with one side set is not empty.
		return (begin == null && end == null);
	}
}
