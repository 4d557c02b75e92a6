/*
 * Action that clears the reference view and may ask whether keys should be included. It then sends
 * a ThreadDumpRequest for one object in the heap walker's current set and hands the reply to a
 * CollectionMemberDetail. Callers set objectId, fieldNames and includeKeys beforehand, and the
 * same values are used on every run.
 */
package com.zendeno.frontend.heapgraph.actions;

import com.zendeno.core.comm.message.ThreadDumpRequest;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.view.descriptions.CollectionMemberDetail;
import com.zendeno.frontend.references.AbstractReferenceView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class MembersAction extends AbstractAction {
    private Long            objectId;
    private String       [] fieldNames;
    private boolean         includeKeys;
    private AbstractReferenceView graph;

    public MembersAction(AbstractReferenceView graph) {
        this.graph = graph;
    }

    public void setIncludeKeys(boolean includeKeys) {
        this.includeKeys = includeKeys;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public void setFieldNames(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }

    public void actionPerformed(ActionEvent event) {
        graph.cleanup();

        // Keys stay excluded unless includeKeys is set and the user picks the first option, "Yes"
        // (index 0). Any other answer leaves the value false.
        boolean keysIncluded = false;
        if (includeKeys) {
            keysIncluded = FrontendApplication.askOption2(graph.getFrontend(), "Also include keys in the data set?",
                    new String[]{"Yes", "No"}, JOptionPane.QUESTION_MESSAGE) == 0;
        }
        CollectionMemberDetail detail = new CollectionMemberDetail(fieldNames, graph.getHeapWalker());

        // The last argument is always true; only keysIncluded changes from one call to the next.
        ThreadDumpRequest request = new ThreadDumpRequest(graph.getHeapWalker().getCurrentSet().getSetId(),
                objectId, keysIncluded, true);
        graph.getFrontend().useResult(request, detail);

    }
}
