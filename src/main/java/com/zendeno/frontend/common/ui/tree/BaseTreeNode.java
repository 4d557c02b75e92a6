package com.zendeno.frontend.common.ui.tree;

import java.util.LinkedHashMap;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A row of a text tree (e.g. of a comparison tree): its text is the time column, the count column
 * and the description, and it can list its values as properties (for exports and details).
 */
public abstract class BaseTreeNode extends DefaultMutableTreeNode {

    protected BaseTreeNode() {
    }

    protected BaseTreeNode(Object userObject) {
        super(userObject);
    }

    /** Appends the time part of the text. */
    protected abstract void appendTimeColumn(StringBuffer buffer);

    /** Appends the count part of the text. */
    protected abstract void appendCountColumn(StringBuffer buffer);

    /** The total time of the node. */
    public abstract long getTimeTotal();

    /** The total count of the node. */
    public abstract int getCountTotal();

    /** The description (name) part of the text. */
    public abstract String getDescriptionText();

    /** Puts the values of the node into the map, in display order. */
    public void fillProperties(LinkedHashMap<String, String> properties) {
        // The LinkedHashMap keeps this key order for display. A null description is stored as a
        // null value.
        properties.put("time", String.valueOf(getTimeTotal()));
        properties.put("count", String.valueOf(getCountTotal()));
        properties.put("description", getDescriptionText());
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        appendTimeColumn(buffer);
        appendCountColumn(buffer);
        String description = getDescriptionText();
        // The columns are always appended, but a null description adds nothing instead of the text
        // "null" that StringBuffer.append would write.
        if (description != null) {
            buffer.append(description);
        }
        return buffer.toString();
    }
}
