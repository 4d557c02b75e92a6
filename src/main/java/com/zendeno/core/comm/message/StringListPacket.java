/*
 * Writes a list of strings after the base packet's own output: first whatever the superclass
 * writeTo emits, then the list size as an int, then each string with writeUTF in list order.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class StringListPacket extends BasePacket {
    private List<String> names;

    public StringListPacket(boolean b, List<String> names) {
        super(b);
        this.names = names;
    }

    @Override
    public void writeTo(DataWriter out) throws IOException {
        super.writeTo(out);
        out.writeInt(names.size());
        for (Iterator iterator = names.iterator(); iterator.hasNext();) {
            String s = (String) iterator.next();
            out.writeUTF(s);
        }
    }
}
