/*
 * Writes pointers as big-endian values of 4 or 8 bytes and maps the value 1 to the configured null
 * pointer, the reverse of what PointerAwareInputStream does when reading. The pointer size must be
 * set to 4 or 8 before writePointer is used.
 */
package com.zendeno.core.comm.internal;

import com.zendeno.core.comm.DataWriter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A DataOutputStream that also understands pointers.
 */

public class PointerAwareOutputStream extends DataOutputStream implements DataWriter
{

//-----------------------------------------------------------------------------
// instance attributes
//-----------------------------------------------------------------------------

    private int pointerSize;
    /**
     * Defaults to 0, so without setNullPointer the value 1 is written as 0.
     */
    private long nullPointer;

//-----------------------------------------------------------------------------
// constructors
//-----------------------------------------------------------------------------

    public PointerAwareOutputStream(OutputStream out)
    {
        super(out);
    }

//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    public void setPointerSize(int pointerSize)
    {
        this.pointerSize = pointerSize;
    }

    public void setNullPointer(long nullPointer)
    {
        this.nullPointer = nullPointer;
    }

    /**
     * Writes a pointer of the configured pointer size.
     */
    public void writePointer(long l) throws IOException
    {
        if (l == 1)
        {
            l = nullPointer;
        }
        // Size 4 keeps only the low 32 bits, so 2^32 + 16 is written as 16.
        if (pointerSize == 4)
        {
            writeInt((int)l);
        }
        else if (pointerSize == 8)
        {
            writeLong(l);
        }
        else
        {
            // Also thrown for the default size of 0.
            throw new IOException("unsupported pointer size");
        }
    }

}
