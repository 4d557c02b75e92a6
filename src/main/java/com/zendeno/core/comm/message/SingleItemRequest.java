/*
 * Holds a long id, handed to the parent, and an enabled flag readable through isEnabled. Both read
 * and write throw UnsupportedOperationException, so the object cannot be serialized through its
 * own methods.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;

import java.io.IOException;

public class SingleItemRequest extends LongMessage {

  private boolean enabled;

  public SingleItemRequest(long id, boolean enabled) {
    super(id);
    this.enabled = enabled;
  }

  @Override
  public void read(DataInputStream2 input) throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void write(DataWriter output) throws IOException {
    throw new UnsupportedOperationException();
  }

  public boolean isEnabled() {
    return enabled;
  }
}
