/*
 * Reads a file by absolute position, with DataInput-style sequential reads layered on a position
 * cursor that each read advances by the value's width. Subclasses implement the absolute *At
 * methods and set length. open picks a memory-mapped implementation when it can and falls back to
 * a RandomAccessFile reader. Id-sized reads depend on setIdSize having been called with 4 or 8.
 */
package com.zendeno.core.storage;

import com.zendeno.core.util.Disposable;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heap.HeapDumpReader;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

public abstract class DataReader implements DataInputStream2, Disposable {

    private final File file;
    private int idSize; // 4 or 8

    private final HeapDumpReader source;

    /**
     * Mapping is tried on a 64-bit JVM, or on request. Files of at least 0x7fffffff bytes, and any
     * file on a 32-bit JVM, get chunked mapping with 2^30-byte (1 GiB) or 2^24-byte (16 MiB)
     * chunks; smaller files on 64-bit get one mapping. An IOException while mapping, or a 32-bit
     * JVM without mapFile, yields the random-access reader.
     */
    public static DataReader open(File file, boolean mapFile, HeapDumpReader source) throws IOException {
        boolean is64Bit = System.getProperty("sun.arch.data.model").equals("64");

        if(is64Bit || mapFile) {
            long length = file.length();
            try {
                if(length >= 0x7fffffff || !is64Bit) {
                    return new ChunkedMappedFileReader(
                            file,
                            is64Bit ? 30 : 24,
                            source);
                } else {
                    return new SingleMappedFileReader(file, source);
                }
            } catch (IOException ex) {
                // fall back to the random access reader
            }
        }
        return new RandomAccessFileReader(file, source);
    }

    public abstract char readCharAt(long position);

    public abstract double readDoubleAt(long position);

    public abstract float readFloatAt(long position);

    public abstract int readIntAt(long position);

    public abstract long readLongAt(long position);

    public abstract short readShortAt(long position);

    public abstract byte readByteAt(long position);

    public abstract void readBytesAt(long position, byte[] dest);
    public abstract void readBytesRangeAt(long position, byte[] dest, int off, int size);

    /**
     * Cursor for the sequential reads only; the absolute *At reads neither use nor move it.
     */
    protected long position = 0;
    protected long length;

    protected DataReader(File file, HeapDumpReader source) {
        this.file = file;
        this.source = source;
    }

    public long getPosition() { return position; }

    public void setPosition(long position) { this.position = position; }

    public void seek(long position) { this.position = position; }

    public char readChar() {
        char value = readCharAt(position);
        position += 2;
        return value;
    }

    public double readDouble() {
        double value = readDoubleAt(position);
        position += 8;
        return value;
    }

    public float readFloat() {
        float value = readFloatAt(position);
        position += 4;
        return value;
    }

    public int readInt() {
        int value = readIntAt(position);
        position += 4;
        return value;
    }
    public long readLong() {
        long value = readLongAt(position);
        position += 8;
        return value;
    }

    public short readShort() {
        short value = readShortAt(position);
        position += 2;
        return value;
    }

    public byte readByte() {
        return readByteAt(position++);
    }

    public void readFully(byte[] dest) {
        readBytesAt(position, dest);
        position += dest.length;
    }

    public void readFully(byte[] dest, int offset, int len) {
        readBytesRangeAt(position, dest, offset, len);
        position += len;
    }

    public File getFile() {
        return file;
    }

    /**
     * Reads a 4- or 8-byte id as set by setIdSize, the 4-byte form sign-extended by the
     * int-to-long widening. Any other idSize returns -1 and fails the assertion when assertions
     * are enabled.
     */
    public long readIdAt(long position) {
        if(idSize == 4) {
            return readIntAt(position);
        } else if(idSize == 8) {
            return readLongAt(position);
        } else {
            assert(false);
            return -1;
        }
    }

    public long readPointer() throws IOException {
        if(idSize == 4) {
            return readInt();
        } else if(idSize == 8) {
            return readLong();
        } else {
            assert(false);
            System.err.println(" ps " + idSize);
            return -1;
        }
    }
    
    /**
     * Like readPointer but with the width given by the caller; it advances position by 4 or 8, and
     * returns -1 without moving for any other size.
     */
    public long readLongOfSize(int size) {
    	if(size == 4) {
            return readInt();
    	} else if (size == 8) {
            return readLong();    		
    	} else {
    		assert(size == 4 || size == 8);
    		return -1;
    	}
    }

    public int getIdSize() {
        return idSize;
    }

    /**
     * Width of a file offset, derived from the file length: a file under 0x7fffffff bytes reports
     * 4, otherwise 8.
     */
    public int getDataOffset() {
        return length < 0x7fffffff ? 4 : 8;
    }
    public int getPointerSize() {
        return idSize;
    }
    public long getLength() {
        return length;
    }

    public void setIdSize(int size) {
        idSize = size;
    }

    public boolean readBooleanAt(long offset) {
        // Only byte value 1 is true; 0, 2 or 0xff all read as false.
        return readByteAt(offset)==1;
    }

    public boolean readBoolean() {
        return readByte()==1;
    }

    public int skipBytes(int n) throws IOException {
        position += (long) n;
        return n;
    }

    /**
     * Advances position by the given amount, as skipBytes does.
     */
    public void skipTo(long position) throws IOException {
        this.position += position;
    }

    public int readUnsignedByte() throws IOException {
        int b = readByte();
        // Undoes sign extension: byte -1 becomes 255.
        if(b < 0) {
            return b + 0x100;
        } else {
            return b;
        }
    }

    public int readUnsignedShort() throws IOException {
         // Big-endian: Java evaluates the left read first, so bytes 0x12 then 0x34 give 0x1234
         // (4660).
         return (readUnsignedByte() << 8) + readUnsignedByte();
    }

    public String readLine() throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * DataInputStream.readUTF reads a 2-byte length and then that many bytes of modified UTF-8
     * through this reader's own methods, advancing position.
     */
    public String readUTF() throws IOException { return DataInputStream.readUTF(this); }

    /**
     * Deletes the underlying file after releasing buffers; if deletion fails it is scheduled for
     * JVM exit, and errors from that are ignored.
     */
    public void dispose() {
        releaseBuffers();
        if (!file.delete()) {
            try {
                file.deleteOnExit();
            } catch (Exception e2) {
            }
        }
    }

    public void releaseBuffers() { }

    /**
     * Mapped readers keep this default; RandomAccessFileReader overrides it.
     */
    public boolean isMemoryMapped() {
        return true;
    }

    public HeapDumpReader getSource() {
        return source;
    }
}
