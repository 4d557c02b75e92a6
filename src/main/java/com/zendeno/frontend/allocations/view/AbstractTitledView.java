/*
 * Builds a placeholder tree view that shows only a label on a white panel, with the subclass's
 * text and the session frame's unavailable icon. It has no button row, no view action, no use or
 * select action and no selection menu. The constructor stores the icon and then runs initialize,
 * so the content panel is built during construction.
 */
package com.zendeno.frontend.allocations.view;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.views.SessionFrame;
import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.memory.views.HeapViewPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class AbstractTitledView extends BaseTreeView {
    private Icon icon;

    public AbstractTitledView(HeapViewPanel aHeapViewPanel, Icon icon) {
        super(aHeapViewPanel, false);
        // Set before initialize runs, so getIcon already returns it during initialization.
        this.icon = icon;
        // initialize runs inside the constructor, so getLabelText is called on a subclass that has
        // not yet finished construction and must not depend on its own fields.
        initialize();
    }

    /**
     * Read once, when createContentPanel builds the label; later changes to the text are not
     * shown.
     */
    protected abstract String getLabelText();

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    protected boolean showsButtonRow() {
        return false;
    }

    @Override
    protected HeapViewAction getViewAction() {
        return null;
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBackground(Color.white);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = 0;
        // -1 is GridBagConstraints.RELATIVE, which places the label after the previous component
        // in row 0; as the only component with zero weights, it ends up centered in the panel.
        constraints.gridx = -1;
        // NONE keeps the label at its preferred size instead of stretching it.
        constraints.fill = GridBagConstraints.NONE;
        JLabel label = new JLabel(getLabelText());
        label.setIcon(SessionFrame.UNAVAILABLE_ICON);
        panel.add(label, constraints);
        return panel;
    }

    @Override
    protected Action createUseAction() {
        return null;
    }

    @Override
    protected MenuBuilder getSelectionData() {
        return null;
    }

    @Override
    public Action getSelectAction() {
        return null;
    }
}
