/*
 * Before compaction starts, the list stored for each marked edge is folded into the list of the
 * edge that follows its reverse in the embedding; the inherited preparation then runs and the
 * changed flag is cleared.
 */
package com.welneria.obf.kandinsky;

import com.welneria.obf.graph.layout.orthogonal.compaction.Compactor;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;

import java.util.ArrayList;

public class KandinskyNodeMerger extends Compactor {

    public void prepare() {
        mergeFlippedLists();
        super.prepare();
        // Reset last, so any value super.prepare leaves in changed is overwritten.
        changed = false;
    }

    // Moves the list of each marked edge onto the list of its flipped counterpart
    protected void mergeFlippedLists() {
        boolean[] components = markedEdges.toBooleanArray();
        EdgeCursor cursor = graph.edges();
        while (cursor.ok()) {
            Edge current = cursor.edge();
            if (components[current.index()]) {

                // Both edges are normalised to the non-reversed direction before their lists are
                // looked up.
                Edge flipped = embedding.nextEdge(embedding.reverse(current));
                if (embedding.isReversed(flipped)) {
                    flipped = embedding.reverse(flipped);
                }
                if (embedding.isReversed(current)) {
                    current = embedding.reverse(current);
                }

                ArrayList l1 = (ArrayList) edgeLists.get(current);
                ArrayList l2 = (ArrayList) edgeLists.get(flipped);

                // An absent target list takes over l1 itself rather than a copy; otherwise l1's
                // entries are appended to l2, and in both cases the marked edge's slot is cleared
                // afterwards.
                if (l2 == null) {
                    edgeLists.set(flipped, l1);
                } else if (l1 != null) {
                    l2.addAll(l1);
                }
                edgeLists.set(current, null);
            }
            cursor.next();
        }
    }
}
