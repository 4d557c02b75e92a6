package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;
import java.util.Comparator;

/**
 * Pair of ints that travels on the wire as two consecutive ints.
 */
public class IntPair implements Request {

  private int first;
  private int second;

  /**
   * Constructor
   * @param first an int
   * @param second an int
   */
  public IntPair(int first, int second) {
    this.first = first;
    this.second = second;
  }

  /**
   * Constructor
   * 
   */
  public IntPair() {
  }

  /**
   * Returns the field <code>first</code>.
   * @return int
   */
  public int getFirst() {
    return first;
  }

  /**
   * Returns the field <code>second</code>.
   * @return int
   */
  public int getSecond() {
    return second;
  }

  /**
   * @see com.zendeno.core.comm.Request#readFrom(com.zendeno.core.comm.DataInputStream2)
   * @param in a DataInputStream2
   * @throws IOException in case of i/o problem
   */
  public void readFrom(DataInputStream2 in) throws IOException {
    first = in.readInt();
    second = in.readInt();
  }

  /**
   * @see com.zendeno.core.comm.Request#writeTo(com.zendeno.core.comm.DataWriter)
   * @param out a DataWriter
   * @throws IOException in case of i/o problem
   */
  public void writeTo(DataWriter out) throws IOException {
    out.writeInt(first);
    out.writeInt(second);
  }

  /**
   * Integer-specific format.
   * @return String
   */
  public String toString() {
    return first + ", " + second;
  }

  /**
   * Orders by first only, largest first; subtraction can overflow for values far apart in sign.
   */
  public static class DescendingComparator implements Comparator<IntPair> {

    public int compare(IntPair first, IntPair second) {
      return second.first - first.first;
    }
  }

  /**
   * Orders by first only, smallest first; the same overflow caveat applies to extreme values.
   */
  public static class AscendingComparator implements Comparator<IntPair> {

    public int compare(IntPair first, IntPair second) {
      return first.first - second.first;
    }
  }
}
