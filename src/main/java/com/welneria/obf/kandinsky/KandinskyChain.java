/*
 * Holds an ordered list of edges with an integer kind and a weight that defaults to 10, and
 * renders them as text; the first and last edges bound the chain and every edge between them
 * counts as a bend.
 */
package com.welneria.obf.kandinsky;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;

public class KandinskyChain {


    private ArcList handles;
    private int kind;
    private Integer weight = new Integer(10);

    public KandinskyChain() {
        handles = new ArcList();
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public void addHandle(Edge e) {
        handles.add(e);
    }

    public EdgeCursor iterator() {
        return handles.edges();
    }

    /**
     * Counts every edge except the first and last, so three edges give 1; a single edge gives -1
     * and an empty list gives -2.
     */
    public int getBendCount() {
        return handles.size() - 2;
    }

    public String toString() {
        String result = "";
        EdgeCursor ec = iterator();
        while (ec.ok()) {
            result = result + ec.edge() + " ";
            ec.next();
        }
        result += "=" + kind + "[" + weight + "]";
        return result;
    }
}
