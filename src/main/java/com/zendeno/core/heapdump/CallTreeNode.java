/*
 * Holds one node of a call tree that is read from a stream: a growable list of children plus a
 * NodeValues record with an id, line number, value and count. read consumes the children first and
 * then the node's own values, recursing through createChild for each tagged child, and write emits
 * the same order. Subclasses can override createChild and createValues to build their own node and
 * value types while reading. accept drives a TreeVisitor depth first, and the Tree methods
 * delegate either to the values or to the child list.
 */
package com.zendeno.core.heapdump;

import com.zendeno.api.platform.connection.Connection;
import com.zendeno.api.platform.descriptors.Descriptor;
import com.zendeno.api.platform.structures.Payload;
import com.zendeno.api.platform.structures.ProfilingValue;
import com.zendeno.api.platform.structures.Tree;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;
import com.zendeno.core.comm.session.BaseConnection;
import com.zendeno.core.util.TreeVisitor;
import com.zendeno.core.util.TreeVisitorAdapter;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A node in a logical call tree.
 */
public class CallTreeNode implements Request, Tree {

    /**
     * A predefined values object without owner
     */
    public static final NodeValues NO_VALUES = new NodeValues(null);

    /**
     * An empty child node, used as a marker
     */
    public static final CallTreeNode EMPTY_NODE = new CallTreeNode(NO_VALUES);

    /**
     * Starts with room for ten children and grows on demand; clearChildren replaces it wholesale.
     */
    private ChildList children = new ChildList();
    /**
     * Stays null after the no-argument constructor until read or setValues assigns it, so
     * getValue, getLineNumber, getCount and getDescriptor need it set first.
     */
    private NodeValues values;


    public CallTreeNode(NodeValues values) {
        this.values = values;
    }

    public CallTreeNode() {
    }

    public void addChild(CallTreeNode node) {
        children.add(node);
    }

    public void clearChildren() {
        children = new ChildList();
    }


    /**
     * True only when the first child is the shared EMPTY_NODE instance, compared by identity, as
     * added when read meets tag 2.
     */
    public boolean hasEmptyChildMarker() {
        return children.getSize() > 0 && children.nodes[0] == EMPTY_NODE;
    }


    /**
     * Children precede values in the stream; values is replaced by a fresh object from
     * createValues, so any earlier values object is dropped.
     */
    public void read(DataInputStream2 in) throws IOException {
        children.read(in);

        values = createValues();
        values.read(in);
    }

    /**
     * Hook for subclasses; the default ties the new values to this node as their owner.
     */
    protected CallTreeNode.NodeValues createValues() {
        return new NodeValues(this);
    }


    /**
     * Hook used by the child list while reading, so subclasses receive children of their own type.
     */
    protected CallTreeNode createChild() {
        return new CallTreeNode();
    }


    public void write(DataWriter out) throws IOException {
        children.write(out);
        // NodeValues.write emits only the id and the line number after the child list.
        values.write(out);
    }


    public int getChildCount() {
        return children.getSize();
    }


    /**
     * Gets the values.
     *
     * @return the values.
     */
    public NodeValues getValues() {
        return values;
    }

    /**
     * Sets the values.
     *
     * @param values the values.
     */
    public void setValues(NodeValues values) {
        this.values = values;
    }


    public CallTreeNode getChild(int pos) {
        return children.get(pos);
    }


    public Iterator<CallTreeNode> childIterator() {
        return children.nodeIterator();
    }


    /**
     * A dummy payload iterator which is always empty.
     */
    protected static final Iterator<Payload> EMPTY_ITERATOR = new Iterator<Payload>() {
        public boolean hasNext() {
            return false;
        }


        // Returns null instead of throwing, since hasNext never reports an element.
        public Payload next() {
            return null;
        }


        public void remove() {
        }
    };


    /**
     * These nodes carry no payloads, so this and getPayloadCount always report none.
     */
    public Iterator<Payload> getPayloadIterator() {
        return EMPTY_ITERATOR;
    }


    public int getPayloadCount() {
        return 0;
    }


    /**
     * isDone is checked on entry to every node, so once the visitor reports done the remaining
     * recursion returns without further visits.
     */
    public void accept(TreeVisitor visitor) {
        if (visitor.isDone())
            return;

        // Children are visited, and postVisit called, only when preVisit returns true for this
        // node's values.
        if (visitor.preVisit(getValues())) {
            for (Iterator<CallTreeNode> it = childIterator(); it.hasNext();) {
                CallTreeNode child = it.next();
                child.accept(visitor);
            }

            visitor.postVisit(getValues());
        }
    }


    public String toString() {
        final StringBuffer buffer = new StringBuffer();

        // Renders one line per node from the values' toString, indented three spaces per level:
        // the root at 0, its children at 3, grandchildren at 6.
        accept(new TreeVisitorAdapter() {
            private int depth = 0;

            public boolean preVisit(Object o) {
                for (int i= 0; i < depth; i++) {
                   buffer.append(" ");
                }

                buffer.append(o);
                buffer.append("\n");

                // Raised before the children are visited and lowered again in postVisit, so
                // siblings share the same indentation.
                depth += 3;
                return true;
            }

            public void postVisit(Object o) {
                depth -= 3;
            }

        });

        return buffer.toString();
    }


    /**
     * A node without children is still not a leaf if its values are not empty; null values count
     * as empty.
     */
    public boolean isLeaf() {
        return getChildCount()==0 && (values == null || values.isEmpty());
    }


    /**
     * Requires the connection to be a BaseConnection; any other implementation fails the cast with
     * ClassCastException.
     */
    public Descriptor getDescriptor(Connection connection) {
        return ((BaseConnection) connection).getDescriptor(values.getId());
    }


    public short getLineNumber() {
        return values.getLineNumber();
    }


    public long getValue() {
        return values.getValue();
    }


    public int getCount() {
        return values.getCount();
    }


    public Iterator<Tree> children() {
        return children.treeIterator();
    }


    public Iterator<Tree> iterator() {
        return children();
    }


    /**
     * Orders by value descending: a larger value sorts first, e.g. 50 against 20 gives -1.
     */
    public int compareTo(ProfilingValue other) {
        long otherValue = other.getValue();
        return getValue() < otherValue ? 1
                : getValue() > otherValue ? -1
                : 0;
    }


    /**
     * A growable list of child nodes.
     */
    private class ChildList implements Request {
        private CallTreeNode[] nodes = new CallTreeNode[10];
        private int size = 0;

        ChildList() {
        }


        int getSize() {
            return size;
        }


        /**
         * Grows by half plus one, e.g. 10 to 16 to 25, or straight to minCapacity if that is
         * larger; only the first size entries are copied.
         */
        void ensureCapacity(int minCapacity) {
            int oldCapacity = nodes.length;
            if (minCapacity > oldCapacity) {
                CallTreeNode oldData[] = nodes;
                int newCapacity = (oldCapacity * 3) / 2 + 1;
                if (newCapacity < minCapacity)
                    newCapacity = minCapacity;

                nodes = new CallTreeNode[newCapacity];
                System.arraycopy(oldData, 0, nodes, 0, size);
            }
        }


        /**
         * Accepts null and duplicates, so the same instance, such as EMPTY_NODE, may appear many
         * times.
         */
        void add(CallTreeNode node) {
            ensureCapacity(size + 1);
            nodes[size++] = node;
        }

        /**
         * Checks only the upper bound against size, so unused slots past size are never returned;
         * a negative position fails in the array access instead.
         */
        CallTreeNode get(int pos) {
            if (pos >= size)
                throw new IndexOutOfBoundsException("size: " + size + ", used: " + pos);

            return nodes[pos];
        }


        /**
         * hasNext compares against the live size, so children added during iteration are returned
         * as well; remove is not supported.
         */
        Iterator<CallTreeNode> nodeIterator() {
            return new Iterator<CallTreeNode>() {
                private int index = 0;

                public boolean hasNext() {
                    return index != size;
                }

                // An index beyond the array length surfaces as NoSuchElementException.
                public CallTreeNode next() {
                    try {
                        return nodes[index++];
                    } catch (IndexOutOfBoundsException e) {
                        throw new NoSuchElementException();
                    }
                }

                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }


        /**
         * Same traversal as nodeIterator, typed as Tree to satisfy the Tree interface.
         */
        Iterator<Tree> treeIterator() {
            return new Iterator<Tree>() {
                private int index = 0;

                public boolean hasNext() {
                    return index != size;
                }

                public CallTreeNode next() {
                    try {
                        return nodes[index++];
                    } catch (IndexOutOfBoundsException e) {
                        throw new NoSuchElementException();
                    }
                }

                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }


        /**
         * Writes tag 1 before each child, then 0 as a terminator.
         */
        public void write(DataWriter out) throws IOException {
            for (int i = 0; i < size; i++) {
                out.writeByte(1);
                nodes[i].write(out);
            }

            // The zero byte ends the child list, so read knows where the node's values begin.
            out.writeByte(0);
        }


        public void read(DataInputStream2 in) throws IOException {
            // Reads tag bytes until one is zero or negative: 1 means a full child follows and is
            // read recursively, 2 adds the shared EMPTY_NODE marker with no further bytes, and any
            // other positive tag is passed over without consuming anything after it.
            for (byte b = in.readByte(); b > 0; b = in.readByte()) {
                switch (b) {
                    case 1:
                        CallTreeNode child = createChild();
                        child.read(in);
                        add(child);
                        break;

                    case 2:
                        add(EMPTY_NODE);
                        break;
                }
            }
        }
    }


    /**
     * The values belonging to a logical call tree node (i.e. the stuff not related to its children), which have a
     * reference back to their node's owner.
     */
    public static class NodeValues implements Request, Comparable<NodeValues>, Cloneable {
        /**
         * Boxed so it can be null for values never read; write sends 0 in that case.
         */
        private Long id;
        private short lineNumber;
        private long value;
        private int count;
        /**
         * Back reference to the node these values belong to; null for NO_VALUES.
         */
        private CallTreeNode owner;

        public NodeValues(CallTreeNode owner) {
            this.owner = owner;
        }


        /**
         * Gets the owner.
         *
         * @return the owner.
         */
        public CallTreeNode getOwner() {
            return owner;
        }


        /**
         * Gets the id.
         *
         * @return the id.
         */
        public Long getId() {
            return id;
        }


        /**
         * Gets the line number.
         *
         * @return the line number.
         */
        public short getLineNumber() {
            return lineNumber;
        }


        /**
         * Gets the value.
         *
         * @return the value.
         */
        public long getValue() {
            return value;
        }


        /**
         * Sets the value.
         *
         * @param value the value.
         */
        public void setValue(long value) {
            this.value = value;
        }


        /**
         * Gets the count.
         *
         * @return the count.
         */
        public int getCount() {
            return count;
        }


        public String toString() {
            return "id: " + getId() + ": " + getValue() + " us";
        }


        /**
         * Same location means the same id and line number, whatever the value or count.
         */
        public boolean sameLocation(NodeValues other) {
            return getId().equals(other.getId()) && getLineNumber() == other.getLineNumber();
        }


        /**
         * Compares the line number against the tagged id's flags.
         */
        public boolean matches(TaggedId taggedId) {
            return getId().equals(taggedId.getId()) && getLineNumber() == taggedId.getFlags();
        }


        /**
         * Stricter than sameLocation: value and count must match as well.
         */
        public boolean sameAs(NodeValues other) {
            return getId().equals(other.getId())
                    && getLineNumber() == other.getLineNumber()
                    && getValue() == other.getValue()
                    && getCount() == other.getCount();
        }


        /**
         * Same descending order as the node's compareTo, so sorting puts the largest values first.
         */
        public int compareTo(NodeValues other) {
            long otherValue = other.getValue();
            return getValue() < otherValue ? 1
                    : getValue() > otherValue ? -1
                    : 0;
        }


        public void write(DataWriter out) throws IOException {
            out.writeObjectId(id == null ? 0 : id);
            out.writeShort(lineNumber);
        }


        /**
         * Reads id, line number, value and count in that order.
         */
        public void read(DataInputStream2 in) throws IOException {
            id = in.readObjectId();
            lineNumber = in.readShort();
            value = in.readLong();
            count = in.readInt();

            // Negative counts are clamped to Integer.MAX_VALUE, so count is never negative after
            // reading.
            if (count < 0) {
                count = Integer.MAX_VALUE;
            }
        }


        /**
         * Empty means no id (null or 0), a zero value and a zero count.
         */
        public boolean isEmpty() {
            return (getId() == null || getId() == 0) && getValue() == 0 && getCount() == 0;
        }


        public List getChildList() {
            return null;
        }


        /**
         * Makes a field-by-field clone, then gives the copy a new bare node as owner so it no
         * longer points at this node; returns null if cloning fails.
         */
        public NodeValues copyNode() {
            NodeValues v;
            try {
                v = (NodeValues)clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
            v.owner = new CallTreeNode();
            return v;
        }


        /**
         * Sums value and count into this object, leaving id, line number and owner unchanged.
         */
        public void accumulate(NodeValues other) {
            value += other.value;
            count += other.count;
        }
    }

}
