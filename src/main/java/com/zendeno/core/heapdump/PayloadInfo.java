package com.zendeno.core.heapdump;

import com.zendeno.api.platform.descriptors.PayloadDescriptor;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

/**
 * Read-only descriptor; only readFrom is supported.
 */
public class PayloadInfo implements Request, PayloadDescriptor {

  private Integer index;
  private short type;
  private String description;

  /**
   * Default Constructor
   */
  public PayloadInfo() {
  }

  /** Read my instance from the data stream.
   * 
   * @param in a DataInputStream2
   * @exception IOException if something goes wrong during the I/O operation
   */
  public void readFrom(DataInputStream2 in) throws IOException {
    // Wire order is int index, short type, UTF description.
    index = in.readInt();
    type = in.readShort();
    description = in.readUTF();
  }

  /** Write my instance onto the data stream.
   * 
   * @param out a DataWriter
   * @exception IOException if something goes wrong during the I/O operation
   */
  public void writeTo(DataWriter out) throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns the field <code>index</code>.
   * @return Integer
   */
  public Integer getIndex() {
    return index;
  }

  /**
   * The short is widened to int for the descriptor interface.
   */
  public int getType() {
    return type;
  }

  /**
   * Returns the field <code>description</code>.
   * @return String
   */
  public String getDescription() {
    return description;
  }

  public String toString() {
    // Throws NullPointerException if no data has been read yet.
    return index.toString() + ": " + type + ", " + description;
  }
}
