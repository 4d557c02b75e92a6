/*
 * Keeps a sequence of long values in a temporary file: each value is written as a 4-byte int when
 * valueWidth is 4, and as an 8-byte long otherwise. Appends go through a buffered
 * DataOutputStream. get, set and removeAt use a RandomAccessFile that is opened on first use. Both
 * share the file and the size counter, and seek flushes the writer first so positional access sees
 * every appended value. close and removeAt drop the writer, and the next add reopens it in append
 * mode, so a closed store can still grow. Each iterator reads the file through its own input
 * stream.
 */
package com.zendeno.core.primitive;

import com.zendeno.core.util.Disposable;
import com.zendeno.core.collection.base.LongIterator;
import com.zendeno.core.collection.base.store.AbstractLongStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileLongStore extends AbstractLongStore implements Disposable, Closeable {

    private File file;

    private DataOutputStream writer;

    private RandomAccessFile randomAccess;

    /**
     * Count of values, kept in memory rather than derived from the file length; add raises it
     * before writing and removeAt lowers it after truncating.
     */
    private int size;

    private static File tempDir;

    /**
     * Read and incremented only inside the synchronized nextTempFile, so every store gets a
     * distinct file name.
     */
    private static int fileCounter;

    /**
     * Bytes per slot and the factor in every file offset; 4 selects int encoding, any other width
     * selects long encoding.
     */
    private int valueWidth;

    /**
     * Buffer length counted in values; the writer's byte buffer is bufferSize * valueWidth, e.g.
     * 10 * 4 = 40 bytes.
     */
    private int bufferSize;

    // one temporary directory holds the files of all stores
    static {
        try {
            // createTempFile only reserves a unique name; deleting that file and calling mkdirs
            // turns the name into the shared directory.
            tempDir = File.createTempFile("jpfll", ".dir");
            tempDir.delete();
            tempDir.mkdirs();
            tempDir.deleteOnExit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so concurrent constructors never read the same counter value; names run dat0,
     * dat1 and so on.
     */
    public synchronized static File nextTempFile() {
        return new File(tempDir, "dat" + (fileCounter++));
    }

    public FileLongStore(int valueWidth, int bufferSize) throws FileNotFoundException {
        this.valueWidth = valueWidth;
        this.bufferSize = bufferSize;
        file = nextTempFile();
        // Opening without append truncates the file, matching the initial size of 0.
        writer = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file), bufferSize * valueWidth));
    }

    public LongIterator iterator() {
        try {
            // Buffered values must reach the file before the new input stream reads it, or the
            // last appends would be missing.
            if (writer != null) {
                writer.flush();
            }
            final DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            return new LongIterator() {

                int position;

                DataInputStream stream = input;

                public boolean hasNext() {
                    // position is compared with the store's live size field; reaching it closes
                    // the input stream as a side effect.
                    if (position < size) {
                        return true;
                    } else {
                        try {
                            stream.close();
                            return false;
                        } catch (IOException e1) {
                            throw new RuntimeException(e1);
                        }
                    }
                }

                public long next() {
                    try {
                        // position counts values read, and each value is decoded with the same
                        // width used to write it.
                        position++;
                        if (valueWidth == 4) {
                            return stream.readInt();
                        } else {
                            return stream.readLong();
                        }
                    } catch (IOException e1) {
                        throw new RuntimeException(e1);
                    }
                }

                public void remove() {
                    // Moving position back keeps the index aligned with the element just returned,
                    // and the input stream is reopened at that index to read the shifted values.
                    removeAt(--position);
                    try {
                        stream.close();
                        stream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                        // Example: after next returned index 2, position is 3; remove makes it 2
                        // and deletes that slot, and skipping 2 * 4 = 8 bytes puts the next read
                        // on the value that was at index 3.
                        stream.skipBytes(position * valueWidth);
                    } catch (IOException e1) {
                        throw new RuntimeException(e1);
                    }
                }
            };
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean add(long value) {
        size++;
        try {
            // writer is null after close or removeAt; append mode places the new value after the
            // existing ones.
            if (writer == null) {
                writer = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file, true), bufferSize * valueWidth));
            }
            if (valueWidth == 4) {
                // In 4-byte mode the cast keeps only the low 32 bits of the value.
                writer.writeInt((int) value);
            } else {
                writer.writeLong(value);
            }
            return true;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public long get(int index) {
        try {
            seek(index);
            if (valueWidth == 4) {
                return randomAccess.readInt();
            } else {
                return randomAccess.readLong();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public long set(int index, long value) {
        try {
            seek(index);
            if (valueWidth == 4) {
                randomAccess.writeInt((int) value);
            } else {
                randomAccess.writeLong(value);
            }
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private void seek(int index) throws IOException {
        if (writer != null) {
            writer.flush();
        }
        if (randomAccess == null) {
            // Opened lazily in read-write mode and reused by get, set and removeAt until close.
            randomAccess = new RandomAccessFile(file, "rw");
        }
        // The long cast keeps the byte offset from overflowing int, e.g. index 300,000,000 at
        // width 8 gives offset 2,400,000,000.
        randomAccess.seek((long) index * valueWidth);
    }

    public int size() {
        return size;
    }

    public long removeAt(int index) {
        try {
            // shift the following values one slot to the front
            int count = size - (index + 1);
            // count is the number of values after index; e.g. size 16 and index 3 give 12, so 48
            // bytes at width 4 are read from offset 16 and written back at offset 12.
            if (count > 0) {
                seek(index + 1);
                byte[] temp = new byte[valueWidth * count];
                randomAccess.readFully(temp);
                seek(index);
                randomAccess.write(temp);
            }
            // This seek flushes any buffered appends and makes sure randomAccess is open before
            // the writer is closed and the file truncated.
            seek(size - 1);
            if (writer != null) {
                // The writer's position may lie past the truncated end, so it is dropped; the next
                // add reopens it in append mode at the new end.
                writer.close();
                writer = null;
            }
            // Drops the last slot, whose value has either been copied one slot forward or is the
            // one being removed.
            randomAccess.setLength((long) (size - 1) * valueWidth);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        size--;
        return -1;
    }

    /**
     * Closes both streams first, then deletes the file; if it cannot be removed now, deletion is
     * scheduled for JVM exit.
     */
    public void dispose() {
        close();
        if (file != null) {
            if (!file.delete()) {
                try {
                    file.deleteOnExit();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Closing is not final: add reopens the writer, and get, set or removeAt reopen randomAccess.
     * A field is set to null only when its close succeeds.
     */
    public void close() {
        if (writer != null) {
            try {
                writer.close();
                writer = null;
            } catch (IOException e) {
            }
        }
        if (randomAccess != null) {
            try {
                randomAccess.close();
                randomAccess = null;
            } catch (IOException e) {
            }
        }
    }

    /**
     * Adds 5 values, closes, and adds 11 more through a reopened writer. It then removes index 3
     * (the value 4), adds 12 and 13, closes, adds 14, and prints the 18 stored values in order.
     */
    public static void main(String[] args) throws FileNotFoundException {
        FileLongStore store = new FileLongStore(4, 10);
        store.add(1L);
        store.add(2L);
        store.add(3L);
        store.add(4L);
        store.add(5L);
        store.close();
        store.add(1L);
        store.add(2L);
        store.add(3L);
        store.add(4L);
        store.add(5L);
        store.add(6L);
        store.add(7L);
        store.add(8L);
        store.add(9L);
        store.add(10L);
        store.add(11L);
        store.removeAt(3);
        store.add(12L);
        store.add(13L);
        store.close();
        store.add(14L);
        LongIterator iterator = store.iterator();
        while (iterator.hasNext()) {
            System.out.println(iterator.next());
        }
    }

}
