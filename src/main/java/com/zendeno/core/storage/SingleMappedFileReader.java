/*
 * Maps the whole file read-only into one buffer and reads by absolute position cast to int, which
 * fits the files below 0x7fffffff bytes that DataReader.open sends here. Values are big-endian,
 * the buffer's default order.
 */
package com.zendeno.core.storage;

import com.zendeno.core.heap.HeapDumpReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

class SingleMappedFileReader extends DataReader {

    private MappedByteBuffer buffer;

    SingleMappedFileReader(File file, HeapDumpReader source) throws IOException {
        super(file, source);
        FileChannel channel = new FileInputStream(file).getChannel();
        length = channel.size();
        buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, length);
        channel.close();
    }

    public char readCharAt(long position) {
        return buffer.getChar((int) position);
    }

    public double readDoubleAt(long position) {
        return buffer.getDouble((int) position);
    }

    public float readFloatAt(long position) {
        return buffer.getFloat((int) position);
    }

    public int readIntAt(long position) {
        return buffer.getInt((int) position);
    }

    public long readLongAt(long position) {
        return buffer.getLong((int) position);
    }

    public short readShortAt(long position) {
        return buffer.getShort((int) position);
    }

    public byte readByteAt(long position) {
        return buffer.get((int) position);
    }

    /**
     * Bulk reads move the buffer's shared position before a relative get, hence synchronized; the
     * single-value reads use absolute gets and leave that position alone.
     */
    public synchronized void readBytesAt(long position, byte[] dest) {
        buffer.position((int) position);
        buffer.get(dest);
    }

    public synchronized void readBytesRangeAt(long position, byte[] dest, int destOffset, int length) {
        buffer.position((int) position);
        buffer.get(dest, destOffset, length);
    }

    @Override
    public void releaseBuffers() {
        buffer = null;
        // The mapping is released only once the buffer is garbage collected, hence dropping it and
        // requesting a collection.
        System.gc();
        super.releaseBuffers();
    }
}
