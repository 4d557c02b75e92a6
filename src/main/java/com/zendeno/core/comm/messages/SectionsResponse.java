/*
 * Reads three lists in a row from a reply: PayloadInfo sections, then value entries, then
 * snapshots. A true boolean comes before each element and a false one ends each list, so the order
 * of the loops must match the stream. The reply reports itself as compressed with a call tree, and
 * the getters return the lists themselves.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.api.platform.structures.ProfilingValue;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.PayloadInfo;
import com.zendeno.core.heapdump.Snapshot;
import com.zendeno.core.heapdump.ValueEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SectionsResponse extends BaseReply {

    private List<PayloadInfo> sections = new ArrayList<PayloadInfo>();
    private List<ProfilingValue> values = new ArrayList<ProfilingValue>();
    private List<Snapshot> items = new ArrayList<Snapshot>();

    @Override
    public void read(DataInputStream2 input) throws IOException {
        super.read(input);
        while (input.readBoolean()) {
            PayloadInfo section = new PayloadInfo();
            section.readFrom(input);
            sections.add(section);
        }
        while (input.readBoolean()) {
            // Values are decoded as ValueEntry but stored as ProfilingValue, which compiles only
            // because ValueEntry is assignable to ProfilingValue.
            ValueEntry value = new ValueEntry();
            value.read(input);
            values.add(value);
        }
        while (input.readBoolean()) {
            Snapshot item = new Snapshot();
            item.read(input);
            items.add(item);
        }
    }

    @Override
    public boolean hasCallTree() {
        return true;
    }

    @Override
    public boolean isCompressed() {
        return true;
    }

    public List<PayloadInfo> getSections() {
        return sections;
    }

    public List<ProfilingValue> getValues() {
        return values;
    }
    
    public List<Snapshot> getItems() {
        return items;
    }
}
