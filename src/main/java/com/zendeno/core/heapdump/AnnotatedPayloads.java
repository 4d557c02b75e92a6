/*
 * Exposes a call-tree node's annotation payloads. The node's factory methods make its values an
 * AnnotationState and its children more AnnotatedPayloads nodes. AnnotationState reads a run of
 * EventPayloadInfo records from a stream into a list. getPayloadIterator and getPayloadCount then
 * read that list from the node's values.
 */
package com.zendeno.core.heapdump;

import com.zendeno.api.platform.structures.Payload;
import com.zendeno.core.comm.DataInputStream2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnnotatedPayloads extends CallTreeNode {

  /**
   * Constructor
   * @param prototype an AnnotatedPayloads
   */
  public AnnotatedPayloads(AnnotatedPayloads prototype) {
  }

  /**
   * Default Constructor
   */
  public AnnotatedPayloads() {
  }

  protected NodeValues createValues() {
    return new AnnotationState(this);
  }

  protected CallTreeNode createChild() {
    return new AnnotatedPayloads(this);
  }

  /**
   * An iterator over the payloads.
   * @return Iterator
   */
  public Iterator<Payload> getPayloadIterator() {
    // The cast holds because createValues always supplies an AnnotationState for this node type.
    final List annotations = ((AnnotationState)getValues()).getChildList();
    // The list stays null when the stream held no annotations, so such a node returns the shared
    // empty iterator.
    if (annotations == null) {
      return EMPTY_ITERATOR;
    }
    else {
      final Iterator iterator = annotations.iterator();
      return new Iterator<Payload>() {
        int position = 0;

        public boolean hasNext() {
          return iterator.hasNext();
        }

        public Payload next() {
          return (Payload)iterator.next();
        }

        // Removal goes through to the state's own list, so it changes what later iterators and
        // getPayloadCount see.
        public void remove() {
          iterator.remove();
        }
      };
    }
  }

  /**
   * Count of child payloads.
   * @return int
   */
  public int getPayloadCount() {
    List annotations = ((AnnotationState)getValues()).getChildList();
    // A null list counts as zero payloads.
    return annotations == null ? 0 : annotations.size();
  }

  public static class AnnotationState extends NodeValues {

    private List<EventPayloadInfo> annotations;

    /**
     * Constructor
     * @param owner an CallTreeNode
     */
    public AnnotationState(CallTreeNode owner) {
      super(owner);
    }

    /**
     * Returns the List of EventPayloadInfo objects, or null if there are none.
     * @return List
     */
    public List<EventPayloadInfo> getChildList() {
      return annotations;
    }

    public void read(DataInputStream2 in) throws IOException {
      // The superclass fields come first in the stream, so they must be read before the annotation
      // records.
      super.read(in);

      // Each record is preceded by a boolean; true means a record follows and false ends the run.
      for (; in.readBoolean(); ) {
        EventPayloadInfo annotation = new EventPayloadInfo();
        annotation.read(in);
        // The list is created only when the first record arrives, so zero records leave it null.
        if (annotations == null) annotations = new ArrayList<EventPayloadInfo>();
        annotations.add(annotation);
      }
    }

    public String toString() {
      StringBuffer buffer = new StringBuffer(super.toString());
      if (annotations != null) {
        for (EventPayloadInfo annotation : annotations) {
          buffer.append("   anno: " + annotation + '\n');
        }
      }
      return buffer.toString();
    }
  }
}
