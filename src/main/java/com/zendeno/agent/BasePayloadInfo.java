/*
 * Holds one annotation payload in a seven-slot long array: call tree id, thread manager id, four
 * time values (runnable, waiting, blocked, netio) and a timestamp, plus a merge count and a link
 * to the next payload. The array is filled from outside (AnnotationHandler passes it to native
 * code). calcDifference turns an entry snapshot into durations, and merge adds durations and
 * counts together. equals and hashCode look only at the two ids, the type and the description, so
 * duplicates can be found in hash maps whatever their times. write serializes the payload, and
 * save appends a snapshot id.
 */
package com.zendeno.agent;

import java.io.DataOutput;
import java.io.IOException;

/**
 * This class represents the basic payload object with its call tree id,
 * thread manager id, times and timestamp. Subclasses provide the type
 * and description of a payload.
 *
 */
public class BasePayloadInfo {

    /**
     * Eight-byte scratch buffer shared by all instances, which Agent.getSnapshotId fills during
     * save.
     */
    private static byte[] saveBuffer = new byte[8];
    /**
     * The length and slot indexes below fix the layout that write emits slot by slot.
     */
    private static final int ANNOTATION_DATA_LENGTH = 7;
    private static final int ANNOTATION_DATA_CALL_TREE_ID = 0;
    private static final int ANNOTATION_DATA_THREAD_MANAGER_ID = 1;
    private static final int ANNOTATION_DATA_RUNNABLE = 2;
    private static final int ANNOTATION_DATA_WAITING = 3;
    private static final int ANNOTATION_DATA_BLOCKED = 4;
    private static final int ANNOTATION_DATA_NETIO = 5;
    private static final int ANNOTATION_DATA_TIMESTAMP = 6;

    /**
     * Package-visible so AnnotationHandler can hand the array straight to its native fill call.
     */
    long[] data = new long[ANNOTATION_DATA_LENGTH];

    /**
     * Links payloads into a chain that AnnotationHandler walks through oldest and newest.
     */
    BasePayloadInfo nextPayload;

    /**
     * The number of occurrences merged into this payload.
     */
    protected int count = 1;

    /**
     * Longest description that write will emit, in characters.
     */
    private static final int MAXIMUM_PAYLOAD_SIZE = 10000;

    public BasePayloadInfo() {
    }

    protected final void setCallTreeId(long callTreeId) {
        data[ANNOTATION_DATA_CALL_TREE_ID] = callTreeId;
    }

    protected final void setThreadManagerId(long threadManagerId) {
        data[ANNOTATION_DATA_THREAD_MANAGER_ID] = threadManagerId;
    }

    public final long getCallTreeId() {
        return data[ANNOTATION_DATA_CALL_TREE_ID];
    }

    public final long getThreadManagerId() {
        return data[ANNOTATION_DATA_THREAD_MANAGER_ID];
    }

    public final long getRunnableMicro() {
        return data[ANNOTATION_DATA_RUNNABLE];
    }

    public final long getWaitingMicro() {
        return data[ANNOTATION_DATA_WAITING];
    }

    public final long getBlockedMicro() {
        return data[ANNOTATION_DATA_BLOCKED];
    }

    public final long getNetioMicro() {
        return data[ANNOTATION_DATA_NETIO];
    }

    public final long getTimeStampMicro() {
        return data[ANNOTATION_DATA_TIMESTAMP];
    }

    /**
     * Types 1, 2, 3 and 5 select a single slot, type 4 sums all four, and any other type gives 0;
     * for example r=10, w=5, b=2, n=3 gives 20 for type 4.
     */
    public final long getTime(int type) {
        switch (type) {
            case 1:
                return getRunnableMicro();
            case 2:
                return getWaitingMicro();
            case 3:
                return getBlockedMicro();
            case 4:
                return getRunnableMicro() + getWaitingMicro() + getBlockedMicro() + getNetioMicro();
            case 5:
                return getNetioMicro();
            default:
                return 0L;
        }
    }

    public String toString() {
        return "type: " + getType()
                + ", descr: " + getDescription()
                + ", count: " + getCount()
                + ", ct: " + getCallTreeId()
                + ", tm: " + getThreadManagerId()
                + ", r: " + getRunnableMicro()
                + ", w: " + getWaitingMicro()
                + ", b: " + getBlockedMicro()
                + ", n: " + getNetioMicro()
                + ", ts: " + getTimeStampMicro();
    }

    /**
     * Calculates the difference between the times of this and the passed-in BasePayloadInfo.
     * If the timestamp of the passed-in object is later, this object's times are subtracted
     * from its times. Otherwise, its times are subtracted from this object's times.
     * The result is stored in this object.
     *
     * @param payload the other BasePayloadInfo object
     */

    public final void calcDifference(BasePayloadInfo payload) {
        // The later snapshot minus the earlier one. For example, entry at ts 100 with runnable 40
        // and exit at ts 150 with runnable 70 leaves runnable 30 here; the ids, timestamp and
        // count are not changed.
        if (payload.getTimeStampMicro() > getTimeStampMicro()) {
            data[ANNOTATION_DATA_RUNNABLE] = payload.data[ANNOTATION_DATA_RUNNABLE] - data[ANNOTATION_DATA_RUNNABLE];
            data[ANNOTATION_DATA_WAITING] = payload.data[ANNOTATION_DATA_WAITING] - data[ANNOTATION_DATA_WAITING];
            data[ANNOTATION_DATA_BLOCKED] = payload.data[ANNOTATION_DATA_BLOCKED] - data[ANNOTATION_DATA_BLOCKED];
            data[ANNOTATION_DATA_NETIO] = payload.data[ANNOTATION_DATA_NETIO] - data[ANNOTATION_DATA_NETIO];
        } else {
            data[ANNOTATION_DATA_RUNNABLE] -= payload.data[ANNOTATION_DATA_RUNNABLE];
            data[ANNOTATION_DATA_WAITING] -= payload.data[ANNOTATION_DATA_WAITING];
            data[ANNOTATION_DATA_BLOCKED] -= payload.data[ANNOTATION_DATA_BLOCKED];
            data[ANNOTATION_DATA_NETIO] -= payload.data[ANNOTATION_DATA_NETIO];
        }
    }

    /**
     * Zeroes only the four durations; the ids, timestamp and count stay.
     */
    public void discardTime() {
        data[ANNOTATION_DATA_RUNNABLE] = 0;
        data[ANNOTATION_DATA_WAITING] = 0;
        data[ANNOTATION_DATA_BLOCKED] = 0;
        data[ANNOTATION_DATA_NETIO] = 0;
    }

    /**
     * Returns a description for this payload.
     * @return the description
     */
    public String getDescription() {
        return "";
    }

    /**
     * Returns the type of this payload.
     * @return the type of this payload
     */
    public int getType() {
        return 0;
    }

    /**
     * Returns the number of occurrences merged into this payload.
     * @return the number of occurrences
     */
    public final int getCount() {
        return count;
    }

    protected final BasePayloadInfo getNext() {
        return nextPayload;
    }

    public final void setNext(BasePayloadInfo next) {
        nextPayload = next;
    }

    protected final long[] getData() {
        return data;
    }

    public void write(DataOutput out) throws IOException {
        out.writeShort(getType());
        String descr = getDescription();
        // Truncating to 10000 chars keeps the encoded string at 30000 bytes at most, within the
        // 65535-byte limit of writeUTF.
        if (descr.length() > MAXIMUM_PAYLOAD_SIZE) {
            descr = descr.substring(0, MAXIMUM_PAYLOAD_SIZE);
        }
        out.writeUTF(descr);
        // After the count come all seven longs in slot order, ids and timestamp included.
        out.writeInt(count);
        for (int i = 0; i < data.length; i++) {
            out.writeLong(data[i]);
        }
    }

    public void merge(BasePayloadInfo info) {
        // Durations and counts add up, while the timestamp takes the incoming value; for example,
        // counts 2 and 3 give 5.
        data[ANNOTATION_DATA_RUNNABLE] += info.data[ANNOTATION_DATA_RUNNABLE];
        data[ANNOTATION_DATA_WAITING] += info.data[ANNOTATION_DATA_WAITING];
        data[ANNOTATION_DATA_BLOCKED] += info.data[ANNOTATION_DATA_BLOCKED];
        data[ANNOTATION_DATA_NETIO] += info.data[ANNOTATION_DATA_NETIO];
        data[ANNOTATION_DATA_TIMESTAMP] = info.data[ANNOTATION_DATA_TIMESTAMP];
        count += info.count;
    }

    public boolean equals(Object o) {
        // Times, timestamp and count play no part, so a payload still equals its duplicates after
        // merging.
        BasePayloadInfo info = (BasePayloadInfo)o;
        return data[ANNOTATION_DATA_CALL_TREE_ID] == info.data[ANNOTATION_DATA_CALL_TREE_ID] &&
            data[ANNOTATION_DATA_THREAD_MANAGER_ID] == info.data[ANNOTATION_DATA_THREAD_MANAGER_ID] &&
            getType() == info.getType() &&
            getDescription().equals(info.getDescription());
    }

    public int hashCode() {
        // Uses the same four fields as equals, folding each long id by XORing its halves; because
        // the call tree id is part of the hash, a payload in a hash map has to be removed and put
        // back when that id changes.
        return 29 * (29 * (29 * getDescription().hashCode() +
            (int)(data[ANNOTATION_DATA_CALL_TREE_ID] ^ (data[ANNOTATION_DATA_CALL_TREE_ID] >>> 32)))
            + (int)(data[ANNOTATION_DATA_THREAD_MANAGER_ID] ^ (data[ANNOTATION_DATA_THREAD_MANAGER_ID] >>> 32))) + getType();
    }

    public final void save(DataOutput out) throws IOException {
        write(out);
        // out.write(int) emits only the low byte of len, followed by that many bytes of the
        // snapshot id.
        int len = Agent.getSnapshotId(saveBuffer, data[ANNOTATION_DATA_THREAD_MANAGER_ID]);
        out.write(len);
        out.write(saveBuffer, 0, len);
    }

    public void substractVmStartTime(long vmStartTimeInMicros) {
        // Rebases the timestamp to VM start, clamping results before the start to 0.
        data[ANNOTATION_DATA_TIMESTAMP] -= vmStartTimeInMicros;
        if (data[ANNOTATION_DATA_TIMESTAMP] < 0L) {
            data[ANNOTATION_DATA_TIMESTAMP] = 0L;
        }
    }
}
