/*
 * Reply holding a CPU hotspot call tree, read by AbstractDetailReply, plus a total time read after
 * it. getHotspots copies only the root's direct children into a new list, each CallTreeNode
 * serving as a ProfilingValue.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.api.platform.data.CpuHotspots;
import com.zendeno.api.platform.structures.ProfilingValue;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.CallTreeNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CpuHotspotsMessage extends AbstractDetailReply implements CpuHotspots {
  private long totalTime;

  public CallTreeNode getHotspotTree() {
    return getDetail();
  }

  public List<ProfilingValue> getHotspots() {
    List<ProfilingValue> hotspotList = new ArrayList<ProfilingValue>();
    getHotspotTree().childIterator();
    Iterator<CallTreeNode> iterator = getHotspotTree().childIterator();
    while (iterator.hasNext()) {
      CallTreeNode node = iterator.next();
      hotspotList.add(node);
    }
    return hotspotList;
  }

  public long getTotalTime() {
    return totalTime;
  }

  @Override
  protected boolean isExtended() {
    return false;
  }

  @Override
  public void read(DataInputStream2 in) throws IOException {
    super.read(in);
    // totalTime follows the superclass fields in the stream, so it must be read after super.read.
    totalTime = in.readLong();
  }
}
