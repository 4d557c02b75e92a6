package com.zendeno.core.heapdump;

import com.zendeno.agent.BasePayloadInfo;
import com.zendeno.api.platform.structures.Payload;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;
import com.zendeno.core.primitive.LongLongHashMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An info object for event payload types.
 */
public class EventPayloadInfo extends BasePayloadInfo implements Request, Payload {

    private int type;
    private String description;


    /**
     * Group a list of event payload infos by type.
     *
     * @param payloadInfos list of payload infos
     * @return map with event types -> payload infos of that type.
     */
    public static Map<Integer, List<EventPayloadInfo>> groupByType(List<EventPayloadInfo> payloadInfos) {
        // Lists keep input order per type; an empty input gives an empty map.
        Map<Integer, List<EventPayloadInfo>> result = new HashMap<Integer, List<EventPayloadInfo>>();

        for (EventPayloadInfo payloadInfo : payloadInfos) {
            Integer type = payloadInfo.getType();

            List<EventPayloadInfo> list = result.get(type);
            if (list == null) {
                list = new LinkedList<EventPayloadInfo>();
                result.put(type, list);
            }
            list.add(payloadInfo);
        }

        return result;
    }


    /**
     * Field order must match the stream: short type, UTF description, int count, then one long per
     * slot of the data array.
     */
    public void read(DataInputStream2 in) throws IOException {
        type = in.readShort();
        description = in.readUTF().intern();

        count = in.readInt();

        // The array length comes from getData, so the number of longs read is decided by the base
        // class rather than by count.
        long[] data = getData();
        for (int i = 0; i < data.length; i++)
            data[i] = in.readLong();
    }


    /**
     * Reads the plain layout first, then the version-dependent trailer holding the thread id.
     */
    public void readVersioned(DataInputStream2 in, LongLongHashMap treeId2Id, int version) throws IOException {
        read(in);

        // For versions below 13 the sign of the stored type is flipped, e.g. 3 becomes -3.
        if (version < 13)
            type = -type;

        // Ids are 4 bytes wide unless the stream, from version 10 on, states the width in one
        // byte.
        int idSize = 4;
        if (version >= 10)
            idSize = in.readByte();

        // older versions carry an extra value that is skipped
        if (version < 19)
            in.readSizedLong(idSize);

        // The raw id is mapped through treeId2Id before being stored as the thread manager id.
        setThreadManagerId(treeId2Id.get(in.readSizedLong(idSize)));
    }

    /**
     * The time of the payload in all thread states together.
     */
    public long getTime() {
        return getTime(4);
    }

    public void write(DataWriter out) throws IOException {
        throw new UnsupportedOperationException();
    }


    public EventPayloadInfo nextPayload() {
        return (EventPayloadInfo) getNext();
    }


    /**
     * Gets the type.
     *
     * @return the type.
     */
    public int getType() {
        return type;
    }


    /**
     * Gets the description.
     *
     * @return the description.
     */
    public String getDescription() {
        return description;
    }
}
