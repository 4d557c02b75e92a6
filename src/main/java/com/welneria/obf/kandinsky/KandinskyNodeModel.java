/*
 * Supplies a square node model for compaction. initialize sizes every node of the compaction graph
 * at 1.5 times the spacing in the underlying graph model, and records the largest first or third
 * side-size entry over all four sides. That maximum then serves as both node width and height, and
 * doubled as the bounding size. Left and right space report the internal state, which is 0 before
 * initialize and 2 after, so initialize must run before those values are read.
 */
package com.welneria.obf.kandinsky;

import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.layout.orthogonal.compaction.CompactionGraph;
import com.welneria.model.Node2;
import com.welneria.obf.graph.model.NodeCursor;
import com.welneria.obf.graph.util.Logger2;

class KandinskyNodeModel
        implements NodeModel {

    private int state = 0;
    private CompactionGraph graph;
    private int spacing;
    private int maxSize;


    public KandinskyNodeModel(int spacing) {
        this.spacing = spacing;
    }

    public boolean isFixed() {
        return false;
    }

    public void initialize(CompactionGraph g) {
        Logger2.debug(this,
                "Kandinsky Node Model !");
        graph = g;

        // maxSize starts at 1, so a graph whose side sizes are all zero or negative still yields a
        // width of 1.
        maxSize = 1;
        GraphModel dm = (GraphModel) g.getGraph();
        NodeCursor cursor = g.getGraph().nodes();
        while (cursor.ok()) {
            Node2 current = cursor.node();
            if (g.contains(current)) {
                // With spacing 10, each contained node is sized 15 by 15.
                dm.setSize(cursor.node(),
                        spacing * 1.5,
                        spacing * 1.5);
                int[][] ff = g.getSideSizes(
                        current
                );

                // Only columns 0 and 2 of each side's entry are compared; column 1 never affects
                // maxSize.
                maxSize = Math.max(maxSize, ff[0][0]);
                maxSize = Math.max(maxSize, ff[1][0]);
                maxSize = Math.max(maxSize, ff[2][0]);
                maxSize = Math.max(maxSize, ff[3][0]);

                maxSize = Math.max(maxSize, ff[0][2]);
                maxSize = Math.max(maxSize, ff[1][2]);
                maxSize = Math.max(maxSize, ff[2][2]);
                maxSize = Math.max(maxSize, ff[3][2]);
            }
            cursor.next();
        }
        state = 2;
    }

    public boolean containsNode(Node2 n) {
        return graph.contains(n);
    }

    public int getLeftSpace(Node2 n) {
        return state;
    }

    public int getRightSpace(Node2 n) {
        return state;
    }

    public boolean isPlaced(Node2 n) {
        return containsNode(n);
    }

    public double getBoundingSize() {
        return 2 * maxSize;
    }

    public int getPortCount() {
        return 2;
    }

    public void reset() {
    }


    public boolean hasBends() {
        return true;
    }

    public int getNodeWidth(Node2 n) {
        return maxSize;
    }

    public int getNodeHeight(Node2 n) {
        return maxSize;
    }
}
