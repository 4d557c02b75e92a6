/*
 * Lets a JTree move its selected node paths by drag and drop within the same JVM, turning a drop
 * into a call on the AreaIndex. The dragged paths travel as a TreePath array, and the drop target
 * is the tree's selected path at import time. After a drop, the painters of the root graph and of
 * every collected node's inner graph are disposed.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.view.ViewGraph;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public class TreeTransferHandler
        extends TransferHandler {
    private AreaIndex owner;

    /**
     * Creates a TreeTransferHandler object.
     */
    public TreeTransferHandler(final AreaIndex owner) { this.owner = owner; }

    protected Transferable createTransferable(final JComponent c) {
        final JTree tree = (JTree) c;
        final TreePath[] paths = tree.getSelectionPaths();

        return new NodeTransferable(paths);
    }

    /**
     * Only moves are offered; copy and link are not.
     */
    public int getSourceActions(final JComponent c) { return MOVE; }

    public boolean importData(final JComponent c, final Transferable t) {
        if (canImport(c, t.getTransferDataFlavors())) {
            try {
                final TreePath[] paths =
                    (TreePath[]) t
                        .getTransferData(NodeTransferable.FLAVOR);
                final JTree tree = (JTree) c;
                // The destination is read from the tree's selection path, not from a drop
                // location. With no selection nothing is dropped, but the tree is still refreshed
                // and true is returned.
                final TreePath dest = tree.getSelectionPath();

                if (dest != null) {
                    final NodeList nodes = new NodeList();

                    for (int i = 0; i < paths.length; ++i) {
                        final Object last =
                            paths[i].getLastPathComponent();

                        // Only path ends that are Nodes are moved; other components are skipped.
                        if (last instanceof Node)
                            nodes.add(last);
                    }

                    Object last = dest.getLastPathComponent();

                    if (last instanceof Node) {
                        Node n = (Node) last;

                        // For a node inside a group, the group becomes the target; if the group
                        // lookup returns null, the destination becomes the node's graph instead.
                        if (owner.isInGroup((Node) last)) {
                            Node g = owner.groupOf(n);

                            if (g == null)
                                last = n.getGraph();
                            else
                                n = g;
                        }

                        // A node target is used only when the index contains or shows it.
                        if (owner.containsNode(n)
                                || owner.isShown(n))
                            owner.dropNodes(nodes, n);
                    }

                    // A Graph destination, whether direct or from the group case, drops the nodes
                    // with a null target.
                    if (last instanceof Graph)
                        owner.dropNodes(nodes, null);
                }

                refreshTree();
            }
            catch (final UnsupportedFlavorException ex) { return false; } catch (final IOException ex) {
                return false;
            }

            return true;
        }

        return false;
    }

    private void refreshTree() {
        ((ViewGraph) owner.getGraph()).disposePainters();

        final NodeIterator it = owner.collectNodes(owner.getGraph(), true).nodes();

        while (it.valid()) {
            Node n = it.current();

            ((ViewGraph) owner.graphOf(n)).disposePainters();
            it.advance();
        }
    }

    public boolean canImport(final JComponent c, final DataFlavor[] flavors) {
        for (int i = 0; i < flavors.length; ++i)
            if (NodeTransferable.FLAVOR.equals(flavors[i]))
                return true;

        return false;
    }


    static class NodeTransferable
            implements Transferable {
        private TreePath[] paths;

        /**
         * DataFlavor for this tree node.
         */
        static DataFlavor FLAVOR;

        static {

            // initialize data flavor
            try {
                // The JVM-local object reference type passes the TreePath array itself rather than
                // a serialized copy, which limits transfers to one JVM.
                FLAVOR =
                    new DataFlavor(
                        "application/x-java-jvm-local-objectref; class=\""
                        + new TreePath[0].getClass().getName()
                        + "\""
                    );
            }
            catch (final ClassNotFoundException ex) { ex.printStackTrace(); }
        }

        /**
         * Creates a NodeTransferable object.
         */
        NodeTransferable(final TreePath[] paths) { this.paths = paths; }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { FLAVOR };
        }

        public boolean isDataFlavorSupported(final DataFlavor flavor) {
            return FLAVOR.equals(flavor);
        }

        public Object getTransferData(final DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {
            // Any other flavor is refused with UnsupportedFlavorException, which importData turns
            // into false.
            if (!FLAVOR.equals(flavor))
                throw new UnsupportedFlavorException(flavor);

            return paths;
        }
    }
}
