/*
 * Pairs an id key with an int count that is read from a DataInputStream2 and can be adjusted later
 * with addCount. Entries sort by count in ascending order, so sorting a list puts the smallest
 * counts first.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

public class CountEntry implements Comparable<CountEntry>, Request {

    public CountEntry() {
    }

    public CountEntry(Long key) {
        this.key = key;
    }

    public void addCount(int delta) {
        this.count += delta;
    }

    /**
     * Orders by count only, so entries with equal counts but different keys compare as 0; e.g.
     * counts 3 and 7 give a negative result.
     */
    public int compareTo(CountEntry other) {
        return Integer.compare(this.count, other.getCount());
    }

    public Long getKey() {
        return this.key;
    }

    public int getCount() {
        return this.count;
    }

    public void readFrom(DataInputStream2 in) throws IOException {
        // The key is read as an id before the count, which is read as an int.
        this.key = in.readId();
        this.count = in.readInt();
    }

    public void writeTo(DataWriter dataWriter) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return this.key + "=" + this.count;
    }

    private Long key;
    private int count;
}
