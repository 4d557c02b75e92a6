/*
 * Reply that carries a Throwable instead of data; it is neither persistent nor sized.
 */
package com.zendeno.core.comm.messages;

public class ExceptionResponse extends BaseReply
{

//-----------------------------------------------------------------------------
// instance attributes
//-----------------------------------------------------------------------------
    private Throwable error;

//-----------------------------------------------------------------------------
// constructors
//-----------------------------------------------------------------------------

    public ExceptionResponse(Throwable t)
    {
        // Stored as given, so a null argument makes getError return null.
        this.error = t;
    }
    
//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    public Throwable getError()
    {
        return error;
    }
    
    @Override
    public boolean hasSizeInfo()
    {
        return false;
    }

    @Override
    public boolean isPersistent()
    {
        return false;
    }

}
