package com.welneria.obf.graph.util;

import com.welneria.obf.graph.base.DataHolder;

/**
 * Intended to be an abstract base class for <code>DataHolder</code> implementations.
 * By default this class will
 * throw an <code>UnsupportedOperationException</code> for any type of setter method.
 *
 */
public abstract class AbstractValueSetter implements DataHolder
{
    public void setObject( Object target, Object value )
    {
        throw new UnsupportedOperationException();
    }

    public void setInt( Object target, int value )
    {
        throw new UnsupportedOperationException();
    }

    public void setDouble( Object target, double value )
    {
        throw new UnsupportedOperationException();
    }

    public void setBoolean( Object target, boolean value )
    {
        throw new UnsupportedOperationException();
    }

    /**
     * No target is reported as supported, which matches setters that all throw. A subclass that
     * accepts writes should override this too.
     */
    public boolean supports( Object target )
    {
        return false;
    }
}
