/*
 * Reads an enabled flag and then an int-counted run of id/name pairs into an insertion-ordered
 * map. The reply can only be read, because write throws UnsupportedOperationException.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class NamedMapResponse extends BaseReply {
    private boolean enabled;
    private Map<Integer, String> names;

    public NamedMapResponse(boolean enabled) {
        names = new LinkedHashMap<Integer, String>();
        this.enabled = enabled;
    }

    /**
     * This form leaves enabled false until read overwrites it.
     */
    public NamedMapResponse() {
        names = new LinkedHashMap<Integer, String>();
    }

    @Override
    public boolean hasCallTree() {
        return false;
    }

    @Override
    public boolean isCompressed() {
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Map<Integer, String> getNames() {
        return names;
    }

    @Override
    public void read(DataInputStream2 input) throws IOException {
        super.read(input);
        // read replaces whatever flag the constructor set with the streamed value.
        enabled = input.readBoolean();
        int size = input.readInt();
        for (int i = 0; i < size; i++) {
            int id = input.readInt();
            String name = input.readUTF();
            // A repeated id replaces the earlier name but keeps its first position in the
            // LinkedHashMap.
            names.put(id, name);
        }
    }

    @Override
    public void write(DataWriter output) throws IOException {
        throw new UnsupportedOperationException();
    }
}
