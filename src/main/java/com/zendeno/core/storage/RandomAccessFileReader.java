/*
 * Reads a file through a RandomAccessFile with one cached block, decoding big-endian values by
 * hand. Blocks start on 128-byte boundaries. Loading the block right after the current one doubles
 * the buffer up to 2^17 bytes, and any other jump shrinks it back to 128. The read methods are
 * synchronized because they share the block buffer and the file pointer.
 */
package com.zendeno.core.storage;

import com.zendeno.core.heap.HeapDumpReader;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class RandomAccessFileReader extends DataReader {

    private static final int MAX_BLOCK_BITS  = 17;
    private static final int DEFAULT_BLOCK_BITS = 7;

    /**
     * BLOCK_MASK is 127, so block starts align down to 128 bytes. The padding lets a value of up
     * to 8 bytes that starts in a block's last byte be decoded from the same buffer.
     */
    private static final int
    /** Minimal read size */
    BLOCK_SIZE_HINT = 1 << DEFAULT_BLOCK_BITS, BLOCK_MASK = BLOCK_SIZE_HINT -1,
    /** extra bytes kept behind each block */
    BLOCK_PADDING = 8;


    RandomAccessFile file;
    private int blockBits;
    private int blockSize;
    private byte[] block;
    private long blockStart;

    RandomAccessFileReader(File f, HeapDumpReader source) throws IOException {
        super(f, source);
        file = new RandomAccessFile(f, "r");
        length = file.length();
        // No position satisfies the block range test against this start, so the first read always
        // loads a block.
        blockStart = Long.MAX_VALUE;
    }

    public synchronized char readCharAt(long position) {
        int index = loadBlock(position);
        return (char) (
                ((block[index++] & 0xff) << 8) +
                ((block[index  ] & 0xff) << 0));
    }

    public synchronized double readDoubleAt(long position) {
        long value = readLongAt(position);
        return  Double.longBitsToDouble(value);
    }

    public synchronized float readFloatAt(long position) {
        int value = readIntAt(position);
        return  Float.intBitsToFloat(value);
    }

    public synchronized int readIntAt(long position) {
        int index = loadBlock(position);
        return
                ((block[index++] & 0xff) << 24) +
                ((block[index++] & 0xff) << 16) +
                ((block[index++] & 0xff) <<  8) +
                ((block[index  ] & 0xff) <<  0);

    }

    public synchronized long readLongAt(long position) {
        // The high word keeps its sign after the shift; the low word is masked to unsigned so it
        // adds without sign extension.
        return (((long)readIntAt(position)) << 32) +  (readIntAt(position+4) & 0xFFFFFFFFL);
    }

    public synchronized short readShortAt(long position) {
        int index = loadBlock(position);
        return (short) (
                ((block[index++] & 0xff) << 8) +
                ((block[index  ] & 0xff) << 0));
    }

    public synchronized byte readByteAt(long position) {
        int index = loadBlock(position);
        return block[index];
    }

    public synchronized void readBytesAt(long position, byte[] dest) {
        readBytesRangeAt(position, dest, 0, dest.length);
    }

    public synchronized void readBytesRangeAt(long position, byte[] dest, int destOffset, int length) {
        int index = loadBlock(position);
        // Copies from the cached buffer when the range fits, otherwise reads directly from the
        // file; an IOException is printed and leaves dest partly filled.
        if(index + length < block.length) {
            System.arraycopy(block, index, dest, destOffset, length);
        } else {
            try {
                file.seek(position);
                file.readFully(dest, destOffset, length);
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void maybeGrowBlock(long position) {
        // Example: with a 128-byte block at 0, loading 128 falls inside (0, 256) and grows the
        // buffer to 256 bytes, while a backward jump or loading 512 resets it to 128.
        if(position <= blockStart || position >= blockStart + 2 * blockSize) {
            allocateBlock(DEFAULT_BLOCK_BITS);
            return;
        }

        if(blockBits < MAX_BLOCK_BITS) {
            allocateBlock(blockBits + 1);
        }
    }

    private void allocateBlock(int bits) {
        blockBits = bits;
        blockSize = 1 << blockBits;
        block = new byte[blockSize + BLOCK_PADDING];
    }

    private int loadBlock(long position) {
        if(position >= blockStart && position < blockStart + blockSize) {
            return (int) (position - blockStart);
        }

        // Example: position 1000 aligns to start 896 and offset 104.
        long newStart = position & ~(BLOCK_MASK);
        maybeGrowBlock(newStart);
        try {
            file.seek(newStart);
            // Fills the whole buffer, padding included; near the end of the file the EOFException
            // is ignored, and bytes past the file end are not read.
            file.readFully(block);
        } catch (EOFException ex) {
            // the last block may be shorter than the buffer
        } catch(IOException e) {
            e.printStackTrace();
        }
        blockStart = newStart;
        return (int) (position - blockStart);
    }

    @Override
    public void releaseBuffers() {
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isMemoryMapped() {
        return false;
    }
}
