package com.zendeno.core.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that counts the bytes read through it.
 */
public class CountingInputStream extends FilterInputStream {

    private long count;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    public int read() throws IOException {
        int b = in.read();
        // -1 marks the end of the stream and is not counted.
        if (b >= 0) {
            count++;
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        // Neither -1 nor 0 changes the count.
        if (n > 0) {
            count += n;
        }
        return n;
    }

    public long skip(long n) throws IOException {
        long skipped = in.skip(n);
        // Counts the bytes actually skipped, which may be fewer than n.
        count += skipped;
        return skipped;
    }

    public long getCount() {
        return count;
    }

    public void resetCount() {
        count = 0;
    }
}
