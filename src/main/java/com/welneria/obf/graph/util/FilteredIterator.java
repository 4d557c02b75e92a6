package com.welneria.obf.graph.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Wraps another  <code>Iterator</code> , filtering the items
 * based on an <code>DataFilter</code> .
 *
 */
public final class FilteredIterator implements Iterator
{
    private final Iterator source;
    private DataFilter filter;
    /**
     * ready is true while pending holds an accepted element that next has not yet returned.
     */
    private boolean ready;
    private Object pending;


    /**
     * Basic constructor filters on data,
     * the data must be accepted by the <code>DataFilter</code>
     * or it will be skipped.
     * @param iterator the iterator to skip through.
     * @param filter the filter to test each element.
     */
    public FilteredIterator( Iterator iterator,
                           DataFilter filter )
    {
        source = iterator;
        this.filter = filter;
    }

    /**
     * May pull and discard rejected elements from the source while looking for the next accepted
     * one.
     */
    public boolean hasNext()
    {
        if ( !ready )
            advance();

        return ready;
    }

    public Object next()
    {
        if ( !ready )
            advance();

        if ( ready )
        {
            ready = false;
            return pending;
        }

        throw new NoSuchElementException();
    }

    public void remove()
    {
        // The source may already have moved past the element last returned, so removal cannot be
        // delegated.
        throw new UnsupportedOperationException();
    }

    /**
     * Answers the filter being used by this iterator.
     */
    public DataFilter getFilter()
    {
        return filter;
    }

    /**
     * Sets the filter to be used by this iterator.
     */
    public void setFilter( DataFilter filter )
    {
        // An element already fetched by hasNext is not tested again against the new filter.
        this.filter = filter;
    }

    /**
     * Advances through the elements to see if there are
     * any more that are accepted by the current filter.
     */
    private void advance()
    {
        while ( source.hasNext() && !ready )
        {
            // Get the next element and test it.
            Object d = source.next();

            // A null filter accepts every element.
            if ( filter == null
                     || filter.accept( d ) )
            {
                pending = d;
                ready = true;
            }
        }
    }
}
