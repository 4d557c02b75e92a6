/*
 * Interface giving int-indexed access to edge end coordinates, node coordinates and per-edge
 * start, end, length and count values, plus the underlying ArcList, edge visiting and an edge
 * list.
 */
package com.welneria.layout.sifting;

import com.welneria.model.ArcList;
import com.welneria.model.Edge;
import com.welneria.model.ListCell;

interface GraphView {
    public SegmentCoordinates outNode(int edge);

    public SegmentCoordinates inNode(int edge);

    public SegmentCoordinates nodeAt(int index);

    public double startAt(int edge);

    public double endAt(int edge);

    public double lengthAt(int edge);

    public int countAt(int edge);

    public ArcList getGraph();

    public void visit(Edge e);

    public ListCell edges();
};
