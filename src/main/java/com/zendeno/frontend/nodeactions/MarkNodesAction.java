/*
 * A LockingHistoryGraph action that carries the label, tooltip, icons and split toolbar caption
 * for marking the selected nodes; any behaviour beyond that comes from AbstractLayoutAction.
 */
package com.zendeno.frontend.nodeactions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.graph.layout.actions.AbstractLayoutAction;
import com.zendeno.frontend.lockgraph.LockingHistoryGraph;

import javax.swing.Action;
import javax.swing.Icon;

public class MarkNodesAction extends AbstractLayoutAction {
     private final static Icon smallIcon = FrontendApplication.loadIcon("mark_16.png");
     private final static Icon largeIcon = FrontendApplication.loadIcon("mark_24.png");

     public MarkNodesAction(LockingHistoryGraph lockGraph) {
          super(lockGraph);
          putValue(NAME, "Mark Nodes of Interest");
          putValue(SHORT_DESCRIPTION, "Mark the currently selected nodes as nodes of interest");
          putValue(Action.SMALL_ICON, smallIcon);
          // "largeIcon" and "toolbarText" are custom keys, not standard Action keys; the caption
          // array holds two strings.
          putValue("largeIcon", largeIcon);
          putValue("toolbarText", new String[] {"Mark nodes", "of interest"});
          setEnabled(true);
     }
}
