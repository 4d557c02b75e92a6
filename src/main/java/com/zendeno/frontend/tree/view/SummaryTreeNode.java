/*
 * Base for summary tree nodes whose display text is built once from label, details and suffix and
 * then cached. Nodes sort from the highest sort value to the lowest.
 */
package com.zendeno.frontend.tree.view;

import java.util.LinkedHashMap;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class SummaryTreeNode extends DefaultMutableTreeNode implements Comparable<SummaryTreeNode>
{
    /**
     * Null means the text is not yet built; setting it back to null makes the next toString
     * rebuild it.
     */
    protected String cachedText;

    protected SummaryTreeNode()
    {
    }

    public abstract long getSortValue();

    public abstract int getSampleCount();

    public abstract String getSuffix();

    protected abstract void appendLabel(StringBuffer out);

    protected abstract void appendDetails(StringBuffer out);

    @Override
    public String toString()
    {
        if (cachedText == null)
            buildText();
        return cachedText;
    }

    private void buildText()
    {
        StringBuffer out = new StringBuffer();
        appendLabel(out);
        appendDetails(out);
        out.append(getSuffix());
        cachedText = out.toString();
    }

    public int compareTo(SummaryTreeNode o)
    {
        // Reversed order: with this at 5 and o at 9, diff is 4 and the result is 1, so the larger
        // value sorts first.
        long diff = o.getSortValue() - getSortValue();
        if (diff == 0)
            return 0;
        else if (diff > 0)
            return 1;
        else
            return -1;
    }

    public void collectProperties(LinkedHashMap<String, String> out)
    {
    }
}
