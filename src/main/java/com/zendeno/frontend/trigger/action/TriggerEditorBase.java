/*
 * Common base for the action row editors, providing a fixed left padding of 32, the controller
 * narrowed to ActionsTablePage, and a lookup of the trigger being edited.
 */
package com.zendeno.frontend.trigger.action;

import com.zendeno.frontend.trigger3.Action2;
import com.zendeno.frontend.trigger3.Trigger;
import com.A.A.B.table.ChildRowEditor;

public class TriggerEditorBase extends ChildRowEditor<Action2> {
    public TriggerEditorBase(ActionsTablePage controller) {
        super(controller);
    }

    @Override
    protected int getLeftPadding() {
        return 32;
    }

    protected Trigger getTriggerDefinition() {
        // Reached through the controller's parent page and its wizard.
        return getController().getParentPage().getWizard().getTrigger();
    }

    @Override
    protected ActionsTablePage getController() {
        return (ActionsTablePage) super.getController();
    }
}
