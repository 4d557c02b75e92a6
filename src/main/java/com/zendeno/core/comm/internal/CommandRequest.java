/*
 * Plain holder for one queued command: its RequestType, the Request callback and an integer id.
 * The fields are package-private and read directly, as DirectLoadConnection does with
 * command.command. toString gives only the type and the id, for log output.
 */
package com.zendeno.core.comm.internal;

import com.zendeno.core.comm.Request;
import com.zendeno.core.comm.RequestType;

class CommandRequest
{

//-----------------------------------------------------------------------------
// instance attributes
//-----------------------------------------------------------------------------

    RequestType command;
    Request callback;
    int id;

//-----------------------------------------------------------------------------
// constructors
//-----------------------------------------------------------------------------

    CommandRequest(RequestType command, Request callback, int id)
    {
        this.command = command;
        this.callback = callback;
        this.id = id;
    }

//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    @Override
    public String toString()
    {
        return "command type: " + command + ", id: " + id;
    }
    
}
