package com.zendeno.agent;

/**
 * A copy of a payload that keeps its own type, description, count and times, so merging into the
 * copy leaves the original unchanged. Copies are equal when type and description are.
 */
public class CopiedPayloadInfo extends BasePayloadInfo {

    protected int type;
    protected String description = "";

    public CopiedPayloadInfo() {
    }

    public CopiedPayloadInfo(BasePayloadInfo info) {
        type = info.getType();
        description = info.getDescription();
        count = info.getCount();
        // Copied into this object's own array, so later merges leave the original alone. The
        // source array must be at least as long.
        System.arraycopy(info.getData(), 0, getData(), 0, getData().length);
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public boolean equals(Object o) {
        if (!(o instanceof CopiedPayloadInfo)) {
            return false;
        }
        CopiedPayloadInfo other = (CopiedPayloadInfo) o;
        return type == other.type && description.equals(other.description);
    }

    public int hashCode() {
        // Uses the same fields as equals, so equal copies hash alike.
        return 29 * description.hashCode() + type;
    }
}
