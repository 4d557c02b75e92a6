package com.zendeno.core.comm.internal;

import com.zendeno.core.comm.DataInputStream2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A DataInputStream that also understands pointers.
 */

public class PointerAwareInputStream extends DataInputStream implements DataInputStream2
{

//-----------------------------------------------------------------------------
// instance attributes
//-----------------------------------------------------------------------------

    private int pointerSize;
    /**
     * Both fields default to 0. With the one-argument constructor, readPointer throws until
     * setPointerSize is called with 4 or 8.
     */
    private long nullPointer;

//-----------------------------------------------------------------------------
// constructors
//-----------------------------------------------------------------------------

    public PointerAwareInputStream(InputStream in)
    {
        super(in);
    }

    public PointerAwareInputStream(InputStream in, int pointerSize)
    {
        super(in);
        this.pointerSize = pointerSize;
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
     * Reads a 4- or 8-byte value. Any other size throws IOException.
     */
    public long readLongOfSize(int size) throws IOException
    {
        long result;

        if (size == 4)
        {
            // The int is sign-extended, so 0xFFFFFFFF becomes -1. A 4-byte nullPointer must
            // therefore be given in sign-extended form to match.
            result = readInt();
        }
        else if (size == 8)
        {
            result = readLong();
        }
        else
        {
            throw new IOException("unsupported pointer size");
        }

        if (result == nullPointer)
        {
            // The configured null value is reported as 1. PointerAwareOutputStream.writePointer maps
            // 1 back to its null value.
            result = 1;
        }
        return result;
    }

    /**
     * Reads a pointer of the configured pointer size.
     */
    public long readPointer() throws IOException
    {
        return readLongOfSize(pointerSize);
    }

    /**
     * Return the number of bytes in the pointer.
     */
    public int getPointerSize()
    {
        return pointerSize;
    }

}
