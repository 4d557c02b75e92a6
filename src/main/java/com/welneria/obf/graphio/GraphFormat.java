/*
 * Base class for graph file formats. Subclasses supply stream reading and writing plus a name and
 * an extension, and this class builds file, URL and filtered variants on top of them. Filtered
 * writes first mark edges and nodes rejected by a CostFunction for removal through a GraphPruner,
 * then write the graph, then call removePending. Reads from a file or URL point the graph's URL at
 * the source and restore the previous URL if an IOException escapes.
 */
package com.welneria.obf.graphio;

import com.welneria.graph.view.Graph;
import com.welneria.model.ArcList;
import com.welneria.model.CostFunction;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;
import com.welneria.obf.graph.model.Node;
import com.welneria.model.NodeIterator;
import com.welneria.model.NodeList;
import com.welneria.obf.graph.util.GraphPruner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;

public abstract class GraphFormat {

    public abstract void write(Graph g, OutputStream out) throws IOException;

    /**
     * Runs filter, write, then removePending in that order; removePending is reached only when
     * write returns normally, because an exception skips it.
     */
    public void writeFiltered(Graph g, CostFunction cost, OutputStream out) throws IOException {
        GraphPruner gp = new GraphPruner(g);
        filterGraph(gp, cost);
        write(g, out);
        gp.removePending();
    }

    public abstract void read(Graph g, InputStream in) throws IOException;

    public abstract String getFormatName();

    public abstract String getFileExtension();

    /**
     * The stream is flushed and closed in the finally block even when write throws.
     */
    public void writeToFile(Graph g, String file) throws IOException {
        OutputStream fos = new FileOutputStream(file);
        try {
            write(g, fos);
        }
        finally {
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }
    }

    public void writeFilteredToFile(Graph g, CostFunction cost, String file) throws IOException {
        GraphPruner gp = new GraphPruner(g);
        filterGraph(gp, cost);
        writeToFile(g, file);
        gp.removePending();
    }

    /**
     * The file is opened before the URL changes, so a missing file leaves the graph's URL
     * untouched; only IOException restores it.
     */
    public void readFromFile(Graph g, String file) throws IOException {
        InputStream fin = new FileInputStream(file);
        URL url = g.getURL();
        g.setURL((new File(file)).toURL());
        try {
            read(g, fin);
        }
        catch (IOException ioe) {
            g.setURL(url);
            throw ioe;
        }
        finally {
            fin.close();
        }
    }

    /**
     * openStream runs before the URL is swapped, so a connection failure leaves the graph
     * unchanged; the stream is closed whether or not read succeeds.
     */
    public void readFromUrl(Graph g, URL url) throws IOException {
        InputStream  fin = url.openStream();
        URL oldUrl = g.getURL();
        g.setURL(url);
        try {
            read(g, fin);
        }
        catch (IOException ioe) {
            g.setURL(oldUrl);
            throw ioe;
        }
        finally {
            fin.close();
        }
    }

    /**
     * The ObjectInputStream constructor reads the serialization header at once, so an empty or
     * non-serialized file fails here with an IOException; the caller must close the returned
     * stream.
     */
    public static ObjectInputStream openObjectInputStream(String file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        BufferedInputStream bis = new BufferedInputStream(fis);
        ObjectInputStream out = new ObjectInputStream(bis);
        return out;
    }

    /**
     * The ObjectOutputStream constructor writes the stream header to the file immediately; the
     * output is unbuffered, and the caller must close it.
     */
    public static ObjectOutputStream openObjectOutputStream(String file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        ObjectOutputStream out = new ObjectOutputStream(fos);
        return out;
    }

    /**
     * Defaults for subclasses to override when a direction or a URL source is not supported.
     */
    public boolean canRead() {
        return true;
    }

    public boolean canWrite() {
        return true;
    }

    public boolean canLoadFromUrl() {
        return true;
    }


    /**
     * Candidates are collected first and removed afterwards, so the graph is not changed while the
     * cursors walk it. Nodes are judged on the unpruned graph, so isNodeIncluded still sees every
     * incident edge; edges are removed before nodes.
     */
    protected void filterGraph(GraphPruner pruner, CostFunction cost) {
        ArcList removeEdges = new ArcList();
        NodeList removeNodes = new NodeList();
        EdgeCursor edges = pruner.getGraph().edges();
        while (edges.ok()) {
            Edge edge = edges.edge();
            if (!isEdgeIncluded(edge, cost))
                removeEdges.add(edge);
            edges.next();
        }
        NodeIterator nodes = pruner.getGraph().nodes();
        while (nodes.ok()) {
            Node node = nodes.node();
            if (!isNodeIncluded(node, cost))
                removeNodes.add(node);
            nodes.next();
        }
        pruner.removeEdges(removeEdges);
        pruner.removeNodes(removeNodes);
    }

    /**
     * A null cost keeps everything. For example, if cost rejects node n but accepts edge (n, m), n
     * is still kept.
     */
    protected boolean isNodeIncluded(Node node, CostFunction cost) {
        if (cost == null || cost.accepts(node))
            return true;
        // a node is also kept when one of its edges is kept
        EdgeCursor e = node.edges();
        while (e.ok()) {
            if (isEdgeIncluded(e.edge(), cost))
                return true;
            e.next();
        }
        return false;
    }

    /**
     * An edge is kept if it is accepted itself or if both of its endpoints are accepted; one
     * accepted endpoint is not enough.
     */
    protected boolean isEdgeIncluded(Edge edge, CostFunction cost) {
        return (cost==null
                || cost.accepts(edge)
                || (cost.accepts(edge.source())
                     && cost.accepts(edge.target()) ));

    }
}
