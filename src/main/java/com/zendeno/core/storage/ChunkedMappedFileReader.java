/*
 * Serves absolute reads from a file mapped read-only as an array of chunks of 2^chunkBits bytes.
 * Each chunk is extended past its end by CHUNK_SLACK bytes, so a value starting near a boundary
 * can be read from one buffer. A position splits into a chunk index (high bits) and an offset (low
 * bits), and values are decoded big-endian, the buffers' default order.
 */
package com.zendeno.core.storage;

import com.zendeno.core.heap.HeapDumpReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

class ChunkedMappedFileReader extends DataReader {

    /**
     * Overlap mapped beyond each chunk into the next; a read that crosses a boundary by fewer
     * bytes than this stays within one buffer.
     */
    private static int CHUNK_SLACK = 32768;

    private long chunkSize;
    private int chunkMask;
    private int chunkShift;
    private MappedByteBuffer[] chunks;

    ChunkedMappedFileReader(File file, int chunkBits, HeapDumpReader source) throws IOException {
        super(file, source);
        chunkShift = chunkBits;
        chunkSize = 1L << chunkShift;
        chunkMask = (int) (chunkSize - 1);
        FileChannel channel = new FileInputStream(file).getChannel();
        length = channel.size();
        // Rounds up: a 40 MiB file with 16 MiB chunks (chunkBits 24) needs 3 chunks, the last
        // mapped only up to the file end.
        int nChunks = (int) ((length + chunkSize - 1) / chunkSize);
        chunks = new MappedByteBuffer[nChunks];
        for(int i = 0; i < nChunks; i++) {
            long pos = i * chunkSize;
            chunks[i] = channel.map(FileChannel.MapMode.READ_ONLY, pos, Math.min(chunkSize + CHUNK_SLACK, length - pos));
        }
        // A mapping stays valid once made, so the channel can be closed here.
        channel.close();
    }

    public char readCharAt(long position) {
        return chunks[chunkIndex(position)].getChar(chunkOffset(position));
    }

    public double readDoubleAt(long position) {
        return chunks[chunkIndex(position)].getDouble(chunkOffset(position));
    }

    public float readFloatAt(long position) {
        return chunks[chunkIndex(position)].getFloat(chunkOffset(position));
    }

    public int readIntAt(long position) {
        return chunks[chunkIndex(position)].getInt(chunkOffset(position));
    }

    public long readLongAt(long position) {
        return chunks[chunkIndex(position)].getLong(chunkOffset(position));
    }

    public short readShortAt(long position) {
        return chunks[chunkIndex(position)].getShort(chunkOffset(position));
    }

    public byte readByteAt(long position) {
        return chunks[chunkIndex(position)].get(chunkOffset(position));
    }

    public void readBytesRangeAt(long position, byte[] dest, int destOffset, int length) {
        int firstIndex = chunkIndex(position);
        MappedByteBuffer chunk = chunks[firstIndex];
        int offset = chunkOffset(position);
        // The relative bulk get below starts at this position, which is state of the shared chunk
        // buffer.
        chunk.position(offset);

        // Example with 16 MiB chunks: offset 16,777,200 with length 100 ends within the slack and
        // is one read. With length 40,000 it splits into 16 bytes from this chunk and 39,984 from
        // the start of the next.
        if(offset + length < chunkSize + CHUNK_SLACK) {
            chunk.get(dest, destOffset, length);
        } else {
            // read the tail of the current chunk
            int firstLength = (int) (chunkSize - offset);
            chunk.get(dest, destOffset, firstLength);

            // read the rest from the next chunk
            int secondIndex = firstIndex + 1;
            chunks[secondIndex].position(0);
            chunks[secondIndex].get(dest, destOffset + firstLength, length - firstLength);
        }
    }

    public synchronized void readBytesAt(long position, byte[] dest) {
        readBytesRangeAt(position, dest, 0, dest.length);
    }

    private int chunkIndex(long position) { return (int) (position >> chunkShift); }
    /**
     * Example with chunkBits 24: position 16,777,220 gives index 1 and offset 4.
     */
    private int chunkOffset(long position) { return (int) (position & chunkMask); }

    @Override
    public void releaseBuffers() {
        chunks = null;
        // Mapped memory is released only when its buffers are garbage collected, hence dropping
        // the array and requesting a collection.
        System.gc();
        super.releaseBuffers();
    }
}
