package com.zendeno.core.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that counts the bytes written through it.
 */
public class CountingOutputStream extends FilterOutputStream {

    private long count;

    public CountingOutputStream(OutputStream out) {
        super(out);
    }

    public void write(int b) throws IOException {
        out.write(b);
        // Counted only after the write returns, so a write that throws adds nothing.
        count++;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        // FilterOutputStream routes write(byte[]) here, so whole arrays are counted once.
        count += len;
    }

    public long getCount() {
        return count;
    }

    public void resetCount() {
        count = 0;
    }
}
