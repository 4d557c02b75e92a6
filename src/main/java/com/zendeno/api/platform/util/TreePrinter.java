/*
 * Renders a call tree as text, one line per node, indented three spaces per depth level, with the
 * node's payloads on extra lines one step deeper. getIndentedTree casts the tree to CallTreeNode
 * and the connection to BaseConnection, so only those implementations work. It uses a visitor
 * whose indentation grows in preVisit and shrinks in postVisit.
 */
package com.zendeno.api.platform.util;

import com.zendeno.api.platform.connection.Connection;
import com.zendeno.api.platform.descriptors.Descriptor;
import com.zendeno.api.platform.structures.Payload;
import com.zendeno.api.platform.structures.Tree;
import com.zendeno.core.util.TreeVisitor;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.comm.session.BaseConnection;

import java.util.Iterator;

public abstract class TreePrinter {

    private TreePrinter() {
    }

    public static String getIndentedTree(Connection connection, final Tree tree) {
        final StringBuffer buffer = new StringBuffer();
        ((CallTreeNode) tree).accept(new TreeVisitor() {

            private int indentation = 0;

            public boolean preVisit(Object o) {
                for (int i = 0; i < indentation; i++) {
                    buffer.append(" ");
                }

                CallTreeNode.NodeValues nodeValues = (CallTreeNode.NodeValues) o;
                // Nodes with no values or no id print as "***", and so does an id for which the
                // connection has no descriptor.
                if (nodeValues != null && nodeValues.getId() != null) {

                    Descriptor descriptor = ((BaseConnection) connection).getDescriptor(nodeValues.getId());
                    if (descriptor == null) {
                        buffer.append("***");
                    } else {
                        buffer.append(descriptor.getDescription());
                    }
                    // Line numbers of zero or less are left out.
                    if (nodeValues.getLineNumber() > 0) {
                        buffer.append(" (line: ").append(nodeValues.getLineNumber()).append(")");
                    }
                    buffer.append(": ").append(nodeValues.getValue()).append(" (").append(nodeValues.getCount())
                            .append(")");
                    printPayload(buffer, indentation, nodeValues.getOwner());
                } else {
                    buffer.append("***");
                }

                buffer.append("\n");

                // Returning true lets the children be visited next, so they print three spaces
                // further in; postVisit removes the step once the subtree is done.
                indentation += 3;

                return true;
            }

            public void postVisit(Object o) {
                indentation -= 3;
            }

        });

        return buffer.toString();
    }

    /**
     * Each payload starts with its own newline, so payloads appear after the node's text and
     * before the node's closing newline, indented three spaces past the node.
     */
    private static void printPayload(StringBuffer buffer, int indentation, Tree tree) {
        Iterator iterator = tree.getPayloadIterator();
        while (iterator.hasNext()) {
            Payload payload = (Payload) iterator.next();
            buffer.append("\n");
            for (int i = 0; i < indentation + 3; i++) {
                buffer.append(" ");
            }
            buffer.append(payload.getDescription()).append(" (type: ").append(payload.getType()).append(")");
        }
    }

}
