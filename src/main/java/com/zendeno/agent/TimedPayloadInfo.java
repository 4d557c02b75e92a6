/*
 * Payload copy that also carries a start time. It writes itself to a DataOutputStream as two
 * fixed-layout records: type and description, then count and time.
 */
package com.zendeno.agent;

import java.io.DataOutputStream;
import java.io.IOException;

public class TimedPayloadInfo extends CopiedPayloadInfo {
    private long startTime;

    public TimedPayloadInfo(BasePayloadInfo info) {
        super(info);
    }

    public TimedPayloadInfo() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Layout: a short, then a modified UTF-8 string.
     */
    public void writeTypeAndDescription(DataOutputStream dos) throws IOException {
        dos.writeShort(type);
        dos.writeUTF(description);
    }

    /**
     * Layout: an int count, then a long time from getTime with the caller's frequency.
     */
    public void writeCountAndTime(DataOutputStream dos, int frequency) throws IOException {
        dos.writeInt(count);
        dos.writeLong(getTime(frequency));
    }
}
