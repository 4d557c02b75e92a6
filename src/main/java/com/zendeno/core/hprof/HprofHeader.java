/*
 * Reads the header of an HPROF file and offers helpers for type sizes and alignment. readHeader
 * checks the version string, sets the reader's id size from the header and returns the offset
 * where the records start.
 */
package com.zendeno.core.hprof;

import com.zendeno.core.storage.DataReader;

import java.io.IOException;

public class HprofHeader {
    //~ Static fields/initializers -----------------------------------------------------------------

    private static final String VERSION_1_0_1 = "JAVA PROFILE 1.0.1";
    private static final String VERSION_1_0_2 = "JAVA PROFILE 1.0.2";
    private static final int MIN_HEADER_LENGTH = 30;

    //~ Methods ------------------------------------------------------------------------------------

    public static int sizeOfType(int type, DataReader reader) {
        // Byte sizes of HPROF basic type codes. Object references take the reader's getPointerSize(),
        // which is the id size.
        switch (type) {
        case 2: // object
            return reader.getPointerSize();
        case 4: // boolean
            return 1;
        case 5: // char
            return 2;
        case 6: // float
            return 4;
        case 7: // double
            return 8;
        case 8: // byte
            return 1;
        case 9: // short
            return 2;
        case 10: // int
            return 4;
        case 11: // long
            return 8;
        default:
            throw new IllegalArgumentException("Invalid type " + type);
        }
    }

    public static long readHeader(DataReader reader) throws IOException {
        // A file under 30 bytes fails before anything is read.
        if (reader.getFile().length() < MIN_HEADER_LENGTH) {
            throw new IOException("file to short");
        }
        // pos is a one-element array so readHeaderString can advance the offset for the caller.
        long[] pos = { 0 };
        String header = readHeaderString(reader, pos, MIN_HEADER_LENGTH);

        if (!(VERSION_1_0_1.equals(header) || VERSION_1_0_2.equals(header))) {
            throw new IOException("Invalid format");
        }
        // The id size follows the string's terminator; for "JAVA PROFILE 1.0.2" that is offset 19,
        // giving a record start of 19 + 4 + 8 = 31.
        int idSize = reader.readIntAt(pos[0]);
        reader.setIdSize(idSize);
        pos[0] += 4;

        // skip the timestamp
        pos[0] += 8;

        return pos[0];
    }

    /**
     * Collects bytes until a byte of zero or less or maxLength characters; pos ends one past the
     * last byte read, which for a normal string is the terminator.
     */
    private static String readHeaderString(DataReader reader, long[] pos, int maxLength) {
        StringBuffer buffer = new StringBuffer(20);

        byte b = reader.readByteAt(pos[0]++);
        while (b > 0 && buffer.length() < maxLength) {
            buffer.append((char) b);
            b = reader.readByteAt(pos[0]++);
        }

        return buffer.toString();
    }

    /**
     * Rounds up to a multiple of align: alignUp(13, 8) is (1 + 1) * 8 = 16, while alignUp(16, 8)
     * stays 16; an align of zero throws ArithmeticException.
     */
    public static long alignUp(long value, long align) {
        return ((value / align) + ((value % align) > 0 ? 1 : 0)) * align;
    }
}
