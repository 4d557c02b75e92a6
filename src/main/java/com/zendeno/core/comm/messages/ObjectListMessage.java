/*
 * Reads MonitorEntry records after the reply header while a leading boolean is true. The ids store
 * and idCache live as long as the instance and are passed to every entry's readFrom, so state one
 * entry leaves in them is seen by the next.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.collection.base.store.ArrayLongStore;
import com.zendeno.core.collection.base.store.IdBitmap;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.MonitorEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectListMessage extends BaseReply {
  protected ArrayList<MonitorEntry> objects;
  private IdBitmap ids = new ArrayLongStore();
  private Map<IdBitmap,IdBitmap> idCache = new HashMap<IdBitmap, IdBitmap>();

  public ObjectListMessage() {
  }

  public boolean isCompressed() {
    return false;
  }

  public boolean isPartial() {
    return true;
  }

  public ArrayList<MonitorEntry> getObjects() {
    return objects;
  }

  public boolean hasCallTree() {
    return false;
  }

  public void read(DataInputStream2 in) throws IOException {
    super.read(in);

    // Each read replaces objects with a new list; subclasses can call readObjects with a list of
    // their own.
    objects = new ArrayList<MonitorEntry>();
    readObjects(in, objects);
  }

  protected final void readObjects(DataInputStream2 in, List<MonitorEntry> list) throws IOException {
    while (in.readBoolean()) {
      MonitorEntry entry = new MonitorEntry();
      entry.readFrom(in, ids, idCache);
      list.add(entry);
    }
  }
}
