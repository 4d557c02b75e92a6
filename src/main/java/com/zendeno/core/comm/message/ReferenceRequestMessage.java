/*
 * Requests the references of a set of objects in one direction, optionally recursively. The
 * constructor copies each ReferenceCount's type, object id and index into an ObjectReference held
 * in a HashSet. write sends the direction id as a byte and the recursive flag, then each reference
 * prefixed by true, then a final false.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.heapdump.ObjectReference;
import com.zendeno.core.heapdump.ReferenceCount;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ReferenceRequestMessage extends Message {
    private Set<ObjectReference> objects = new HashSet<ObjectReference>();
    private boolean recursive;
    private Direction direction;

    public ReferenceRequestMessage(int typeId, Direction direction, Collection<ReferenceCount> references, boolean recursive) {
        super(typeId);
        this.direction = direction;
        // Duplicates are merged according to ObjectReference's equals and hashCode, and the
        // HashSet gives no particular write order.
        for (ReferenceCount reference : references) {
            objects.add(new ObjectReference(reference.getType(), reference.getObjectId(), reference.getIndex()));
        }
        this.recursive = recursive;
    }

    public void read(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void write(DataWriter out) throws IOException {
        super.write(out);

        out.writeByte(direction.getId());
        out.writeBoolean(recursive);

        if (objects != null) {
            for (ObjectReference object : objects) {
                out.writeBoolean(true);
                object.writeTo(out);
            }
        }

        out.writeBoolean(false);
    }

    /**
     * Returns the internal set itself, so any change the caller makes also changes what write
     * sends.
     */
    public Set<ObjectReference> getObjects() {
        return objects;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public Direction getDirection() {
        return direction;
    }
}
