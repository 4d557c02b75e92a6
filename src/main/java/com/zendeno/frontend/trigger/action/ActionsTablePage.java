/*
 * Table of the trigger's actions inside the actions wizard page. Adding asks an ActionChooser for
 * a type the current trigger type allows, then creates, adds and selects the new action. Editing a
 * row gets its editor from createChildEditor, which reuses one editor for every action of the same
 * type. Every change through onItemsChanged marks the wizard dirty.
 */
package com.zendeno.frontend.trigger.action;

import com.A.A.B.table.ValidatingTableController;
import com.zendeno.frontend.trigger2.ActionsPage;
import com.zendeno.frontend.trigger3.ActionType;
import com.zendeno.frontend.trigger3.Action2;
import com.zendeno.frontend.trigger3.TriggerType;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.table.TableCellRenderer;

/**
 * A table controller for configuring actions.
 */
public class ActionsTablePage extends ValidatingTableController<Action2> {
    private ActionsPage parentPage;
    private JPopupMenu popupMenu;
    private ActionChooser typePage;
    /**
     * Caches one editor per action type, so rows of the same type share a single editor instance.
     */
    private Map<ActionType,TriggerEditorBase> pagesByType;

    public ActionsTablePage(ActionsPage parentPage) {
        super(parentPage);
        this.parentPage = parentPage;
        pagesByType = new HashMap<>();
    }

    @Override
    public void onItemsChanged() {
        parentPage.getWizard().setDirty(true);
    }

    @Override
    protected void prepareFocus() {
        parentPage.addAction();
    }

    public ActionsPage getParentPage() {
        return parentPage;
    }

    @Override
    protected TableCellRenderer createCellRenderer() {
        return new ActionCellRenderer();
    }

    @Override
    protected TriggerEditorBase createChildEditor(Class type) {
        ActionType actionType = ActionType.forActionClass(type);

        // A null from forActionClass means the class has no ActionType, so there is no editor to
        // build and the call fails at once.
        if (actionType == null) throw new RuntimeException("Unknown action class " + type);

        TriggerEditorBase editor = pagesByType.get(actionType);
        if (editor == null) {
            editor = actionType.createInstance(this);
            pagesByType.put(actionType, editor);
        }

        return editor;
    }

    @Override
    protected String getItemName(boolean plural) {
        return plural ? "actions" : "action";
    }

    @Override
    protected void onAdd() {
        // The chooser is built only once, so its allowed actions come from the trigger type that
        // is current at the first add.
        if (typePage == null) {
            TriggerType type = TriggerType.forTrigger(parentPage.getWizard().getTrigger());
            typePage = new ActionChooser(parentPage.getWizard().getOwnerDialog(), type.getAllowedActions());
        }
        ActionType actionType = typePage.selectValue();
        // Null means the chooser was closed without a choice, so nothing is added and the wizard
        // stays clean.
        if (actionType == null) return;
        Action2 action = actionType.createAction();
        addItem(action);
        selectItem(action);
        onItemsChanged();
    }

    @Override
    protected void removeSelected() {
        super.removeSelected();
        if (getItemList().size() == 0) repaint();
    }
}
