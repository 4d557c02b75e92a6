/*
 * Carries one TreeNode2 span and a completeness flag, both fixed by the constructor, and reports
 * itself as a compressed reply holding a call tree. No code in this class assigns index, so
 * getIndex returns 0.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.heapdump.TreeNode2;

public class DescriptorResponse extends BaseReply {
    private TreeNode2 span;
    private boolean complete;
    private int index;


    public DescriptorResponse(TreeNode2 span, boolean complete) {
        this.span = span;
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }

    public int getIndex() {
        return index;
    }

    public TreeNode2 getSpan() {
        return span;
    }

    @Override
    public boolean isCompressed() {
        return true;
    }

    @Override
    public boolean hasCallTree() {
        return true;
    }


}
