/*
 * Counts occurrences under a name; read fills the name and count from a stream, add increases the
 * count, and instances order by count.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

/**
 * Name/count tuple.
 */
public class NameCount implements Comparable<NameCount>, Request {
    private String name;
    private int count;


    /**
     * Used when read fills both fields afterwards.
     */
    public NameCount() {
    }


    public NameCount(String name) {
        this.name = name;
    }


    public void add(int n) {
        count += n;
    }


    /**
     * Ascending by count, computed by subtraction; e.g. counts 3 and 5 give -2.
     */
    public int compareTo(NameCount other) {
        return count - other.getCount();
    }


    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }


    /**
     * Gets the count.
     *
     * @return the count.
     */
    public int getCount() {
        return count;
    }


    public void read(DataInputStream2 in) throws IOException {
        name = in.readUTF();
        count = in.readInt();
    }


    public void write(DataWriter out) throws IOException {
        throw new UnsupportedOperationException();
    }


    public String toString() {
        return name + "=" + count;
    }
}
