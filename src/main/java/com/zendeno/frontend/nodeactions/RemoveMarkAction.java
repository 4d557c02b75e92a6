/*
 * A LockingHistoryGraph action for removing a mark; it has a small icon and a split caption but no
 * large icon, and it is created disabled.
 */
package com.zendeno.frontend.nodeactions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.graph.layout.actions.AbstractLayoutAction;
import com.zendeno.frontend.lockgraph.LockingHistoryGraph;

import javax.swing.Action;

public class RemoveMarkAction extends AbstractLayoutAction {
     public RemoveMarkAction(LockingHistoryGraph lockGraph) {
          super(lockGraph);
          putValue(NAME, "Remove Mark");
          putValue(SHORT_DESCRIPTION, "Remove mark");
          putValue(Action.SMALL_ICON, FrontendApplication.removeIcon);
          putValue("toolbarText", new String[] {"Remove", "Mark"});
          setEnabled(false);
     }

     /**
      * Overrides the hook to report true, accepting an empty node selection.
      */
     public boolean allowsEmptySelection() {
         return true;
     }
}
