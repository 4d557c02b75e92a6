/*
 * Builds a tree of Request payloads from the stream, where every node shares one Copyable template
 * and clones it to create its own payload. Traversal goes through accept with a TreeVisitor, and
 * toString renders the tree through a DumpVisitor. findOrAddChild lets callers merge payloads into
 * the tree by equality instead of reading them from the stream.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.tree.DumpVisitor;
import com.zendeno.core.util.TreeVisitor;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TreeNode2 implements Request {
    
    private Request data;
    private TreeNode2 parent;
    private List<TreeNode2> children = new LinkedList<TreeNode2>();
    private Copyable template;

    public TreeNode2(Copyable template) {
        this.template = template;
    }

    public TreeNode2(Copyable template, TreeNode2 parent) {
        this(template);
        this.parent = parent;
    }

    
    public void addChild(TreeNode2 child) {
        children.add(child);
    }


    /**
     * Children come first, each announced by a 1 byte and read recursively; any other byte ends
     * the list. A following 1 byte means this node's own payload comes next.
     */
    public void read(DataInputStream2 in) throws IOException {
        while (in.readByte() == 1) {
            TreeNode2 node2 = new TreeNode2(template, this);
            node2.read(in);
            addChild(node2);
        }
        
        if (in.readByte() == 1) {
            try {
                data = (Request) template.clone();
            }
            catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            
            data.read(in);
        }
    }


    public void write(DataWriter out) throws IOException {
        throw new UnsupportedOperationException();
    }

    
    public Request getData() {
        return data;
    }


    public TreeNode2 getParent() {
        return parent;
    }


    public Iterator<TreeNode2> childIterator() {
        return children.iterator();
    }


    public int childCount() {
        return children.size();
    }


    public void accept(TreeVisitor visitor) {
        if (visitor.isDone())
            return;
        // A false preVisit skips both the children and postVisit. Once the visitor reports done,
        // remaining nodes are not entered.
        if (visitor.preVisit(data)) {
            for (Iterator<TreeNode2> it = childIterator(); it.hasNext();)
                it.next().accept(visitor);
            visitor.postVisit(data);
        }
    }

    
    public String toString() {
        DumpVisitor visitor = new DumpVisitor();
        accept(visitor);
        return visitor.getText();
    }


    /**
     * Searches the children linearly using equals on each child's payload. A new child takes the
     * given payload itself, not a clone of the template.
     */
    public TreeNode2 findOrAddChild(Request data) {
        for (TreeNode2 child : children) {
            if (child.getData().equals(data))
                return child;
        }
        TreeNode2 child = new TreeNode2(template, this);
        addChild(child);
        child.data = data;
        return child;
    }

    
}
