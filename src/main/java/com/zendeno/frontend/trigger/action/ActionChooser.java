/*
 * Presents the given set of ActionType values as a tree in a SelectorPanel dialog and lets the
 * user pick one. createTreeModel files each action under the node for its menu path. The private
 * renderer draws those action leaves with the action's text and small icon, while other nodes keep
 * the default look. The remaining overrides fix the title, help key and item type name, turn
 * filtering off and accept every name.
 */
package com.zendeno.frontend.trigger.action;

import java.awt.Component;
import java.util.Set;

import javax.swing.JTree;

import com.zendeno.frontend.trigger3.ActionType;
import com.ui.widgets.ThemedDialog;
import com.app.ui.widgets.selector.PathTreeModel;
import com.app.ui.widgets.selector.SelectorPanel;
import com.app.ui.widgets.selector.SortableNode;

/**
 * Lets the user choose a trigger action from a tree.
 */
public class ActionChooser extends SelectorPanel<ActionType> {
    private static final String ACTIONS_KEY = "zendeno.sessions.triggers.actions";
    private Set<ActionType> actions;

    public ActionChooser(ThemedDialog dialog, Set<ActionType> actions) {
        super(dialog);
        this.actions = actions;

        initDialog();
    }

    @Override
    protected String getItemTypeName() {
        return "action";
    }

    @Override
    protected PathTreeModel createTreeModel() {
        PathTreeModel treeModel = new PathTreeModel();
        // A null set yields an empty tree rather than an exception.
        if (actions != null) {
            for (ActionType action : actions) {
                // Each action becomes an ActionNode under whatever node findNode returns for its
                // menu path, so actions sharing a path end up as siblings.
                treeModel.findNode(action.getMenuPath()).add(
                        new ActionNode(action));
            }
        }
        return treeModel;
    }

    @Override
    protected TreeRenderer createRenderer() {
        return new ActionNodeRenderer();
    }

    @Override
    protected String getHelpKey() {
        return ACTIONS_KEY;
    }

    @Override
    protected String getDialogTitle() {
        return "Choose an Action";
    }

    protected boolean isValidName(String name) {
        return true;
    }

    @Override
    protected boolean isFilterEnabled() {
        return false;
    }

    private class ActionNodeRenderer extends TreeRenderer {
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded,
                    leaf, row, hasFocus);
            // The cast assumes every tree value is a SortableNode; only ActionNode leaves get
            // custom text and icon.
            SortableNode node = (SortableNode) value;
            if (node instanceof ActionNode) {
                ActionType action = ((ActionNode) node).getValue();
                // The text comes from the action's toString, not from the node's getLabel, which
                // uses the description.
                setText(action.toString());
                setIcon(action.getSmallIcon());
            }
            return this;
        }
    }

}
