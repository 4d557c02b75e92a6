/*
 * Decodes labelled batches of TaggedId lists and regroups them by type id. The stream is nested as
 * label, then per-type entries, then tagged ids, and a false boolean ends each level. The lists
 * for each type are gathered in a TreeMap and then wrapped as RecordSet objects in ascending
 * type-id order. The reply is flagged as partial.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.IdEntryList;
import com.zendeno.core.heapdump.RecordSet;
import com.zendeno.core.heapdump.TaggedId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GroupsResponse extends BaseReply {

    private List<RecordSet> groups = new ArrayList<RecordSet>();

    @Override
    public boolean hasCallTree() {
        return false;
    }

    @Override
    public boolean isCompressed() {
        return false;
    }

    public List<RecordSet> getGroups() {
        return groups;
    }

    @Override
    public void read(DataInputStream2 input) throws IOException {
        super.read(input);

        // The TreeMap keeps type ids sorted, so groups come out ordered by id. When one type
        // appears under several labels, its IdEntryList items stay in stream order.
        Map<Long,List<IdEntryList>> groupMap = new TreeMap<>();
        while(input.readBoolean()) {
            Long label = input.readCompactLong();

            while(input.readBoolean()) {
                long typeId = input.readLong();
                List<IdEntryList> changeForType = groupMap.get(typeId);
                if (changeForType == null) {
                    changeForType = new ArrayList<>();
                    groupMap.put(typeId, changeForType);
                }
                ArrayList<TaggedId> taggedIds = new ArrayList<>();
                while (input.readBoolean()) {
                    TaggedId taggedId = new TaggedId();
                    taggedId.read(input);
                    taggedIds.add(taggedId);
                }
                // The ids are stored in the reverse of the order they were read.
                Collections.reverse(taggedIds);
                changeForType.add(new IdEntryList(label, taggedIds));
            }


        }

        // Each RecordSet pairs a type id with every IdEntryList gathered for it across all labels.
        for (Map.Entry<Long,List<IdEntryList>> e : groupMap.entrySet()) {
            groups.add(new RecordSet(e.getKey(), e.getValue()));
        }
    }

    @Override
    public boolean isPartial() {
        return true;
    }
}
