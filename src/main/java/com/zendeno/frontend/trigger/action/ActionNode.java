package com.zendeno.frontend.trigger.action;

import com.app.ui.widgets.selector.ValueNode;
import com.zendeno.frontend.trigger3.ActionType;

/**
 * A tree node containing an action to be shown in the ActionChooser's
 * tree view.
 */
public class ActionNode extends ValueNode<ActionType> {
    private ActionType action;

    public ActionNode(ActionType action) {
        this.action = action;
    }

    @Override
    public ActionType getValue() {
        return action;
    }

    @Override
    public String getLabel() {
        return action.getDescription();
    }

    @Override
    public String toString() {
        return action.toString();
    }
}
