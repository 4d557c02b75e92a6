package com.zendeno.core.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Output stream that keeps a CRC32 of the bytes written through it.
 */
public class ChecksumOutputStream extends FilterOutputStream {

    private final CRC32 crc = new CRC32();

    public ChecksumOutputStream(OutputStream out) {
        super(out);
    }

    public void write(int b) throws IOException {
        out.write(b);
        // Only the low 8 bits of b are written and checksummed.
        crc.update(b);
    }

    /**
     * Overridden so that arrays pass through in one call; otherwise FilterOutputStream splits them
     * into single-byte writes.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        crc.update(b, off, len);
    }

    public long getChecksum() {
        return crc.getValue();
    }
}
