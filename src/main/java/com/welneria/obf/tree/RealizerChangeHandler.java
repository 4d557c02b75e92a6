/*
 * Listens for realizer changes and, when the text shown for a node may have changed, tells the
 * graph's area index by firing a ModelEvent of type 2 for that node.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.base.Node2;
import com.welneria.graph.view.DataListener;
import com.welneria.graph.view.Figure;
import com.welneria.graph.view.Label2;
import com.welneria.obf.graph.view.RealizerEvent;

public class RealizerChangeHandler implements DataListener { 
    public void propertyChange(RealizerEvent re) {
        AreaIndex index = AreaIndex.forGraph(re.getGraph());

        if (index != null) {
            Node2 node = null;
            String propName = re.getPropertyName();

            // A change of label text is reported for the label's host node.
            if (re.getValue() instanceof Label2 && "text".equals(propName)) {
                node = ((Label2)re.getValue()).getHost();
            } else if (re.getValue() instanceof Node2 && "realizer".equals(propName)) {
                node = (Node2)re.getValue();

                Figure f1 = (Figure)re.getOldValue();
                Figure f2 = (Figure)re.getNewValue();

                // A realizer swap is ignored when the old and new figures have equal text. If
                // either figure is null, the swap is reported.
                if (f1 != null && f2 != null) {
                    if (f1.getText().equals(f2.getText())) return;
                }
            }

            if (node != null) {
                index.fire(new ModelEvent(index, (byte) 2, node.getGraph(),
                                          node));
            }
        }
    }
}
