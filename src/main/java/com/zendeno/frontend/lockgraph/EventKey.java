/*
 * A mutable key that pairs an item kind, thread or monitor, with a long time; two keys are equal
 * only when both the kind and the time match.
 */
package com.zendeno.frontend.lockgraph;

public class EventKey {
    private ItemType type;
    private long time;

    public EventKey() {
    }

    public EventKey(ItemType type, long time) {
        this.type = type;
        this.time = time;
    }

    public ItemType getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    /**
     * Overwrites both fields and returns this, so one instance can be refilled and reused;
     * changing a key while it sits in a hash map leaves it in the wrong bucket.
     */
    public EventKey set(ItemType type, long time) {
        this.type = type;
        this.time = time;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventKey eventKey = (EventKey) o;

        if (time != eventKey.time) return false;
        if (type != eventKey.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        // XORs the high and low 32 bits of time, as Long.hashCode does.
        result = 31 * result + (int) (time ^ (time >>> 32));
        return result;
    }


    enum ItemType {
        THREAD, MONITOR
    }
}
