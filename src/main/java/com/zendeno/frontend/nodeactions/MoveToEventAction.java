/*
 * A LockingHistoryGraph action that jumps to an event of one scope in one direction. Its name,
 * tooltip, icon and shortcut all come from the direction and scope given at construction.
 */
package com.zendeno.frontend.nodeactions;

import com.zendeno.frontend.lockgraph.LockingHistoryGraph;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Action that moves to an event of the given type in the given direction.
 */
public class MoveToEventAction extends ToolbarAction {
     private LockingHistoryGraph owner;
     private LockingHistoryGraph.EventScope eventType;
     private LockingHistoryGraph.NavigationButton direction;

     public MoveToEventAction(LockingHistoryGraph owner, LockingHistoryGraph.EventScope type, LockingHistoryGraph.NavigationButton direction) {
          this.owner = owner;
          this.eventType = type;
          this.direction = direction;

          // Name and tooltip share this text, built from the direction's name and the scope's
          // suffix.
          String message = "Move to the " + direction.getName() + " event" + type.getSuffix();
          putValue(Action.NAME, message);
          putValue(Action.SHORT_DESCRIPTION, message);
          putValue(Action.SMALL_ICON, direction.getIcon());
          // The direction gives the key code and the scope's code is used as the modifier mask, so
          // one direction key yields a different shortcut for each scope.
          putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(direction.getKeyCode(), type.getCode()));
     }

     public void actionPerformed(ActionEvent event) {
          owner.navigate(eventType, direction);
     }
}
