/*
 * Notice view shown in place of a view that needs a selection first. A single row of labels and
 * buttons points the user to the classes, allocations and references views. The buttons come from
 * the actions of the enclosing HeapViewPanel, and each restoreViewState decides which of them to
 * show before the base state is applied. The view has no button row, view action, use action,
 * selection menu or export action.
 */
package com.zendeno.frontend.allocations.view;

import com.ui.widgets.ButtonUtils;
import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectionRequiredView extends BaseTreeView
{
    public static final String selectionNoticeKey = "selectionNotice";

    private static final String selectionKeyPrefix = "zendeno.views.heapwalker.";
    private static final String restrictedKeySuffix = ".restricted";

    private Icon viewIcon;
    private String viewName;
    private JButton classButton;
    private JLabel classLabel;
    private JButton biggestObjectButton;
    private JLabel biggestObjectLabel;

    public SelectionRequiredView(HeapViewPanel viewPanel, Icon icon, String viewName)
    {
        super(viewPanel, false);
        this.viewIcon = icon;
        this.viewName = viewName;
        // initialize runs only after the icon and name are stored, so anything it reads through
        // getIcon or getTitle is already set.
        initialize();
    }

    @Override
    public String getTitle()
    {
        // Example: viewName "references" gives "zendeno.views.heapwalker.references.restricted".
        return selectionKeyPrefix + viewName + restrictedKeySuffix;
    }

    @Override
    public Icon getIcon()
    {
        return viewIcon;
    }

    @Override
    protected boolean showsButtonRow()
    {
        return false;
    }

    @Override
    protected HeapViewAction getViewAction()
    {
        return null;
    }

    @Override
    protected JPanel createContentPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBackground(Color.white);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = 0;
        // gridy 0 with a RELATIVE gridx puts each added component in the next column of one row,
        // in the order of the add calls.
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.fill = GridBagConstraints.NONE;
        
        HeapViewPanel viewPanel = getView();
        panel.add(new JLabel("Please select a class "), constraints);
        // Reusing one constraints object works because GridBagLayout keeps its own copy on each
        // add.
        panel.add(ButtonUtils.whitenButton(viewPanel.getClassesButton().createButton(false)), constraints);
        // Only the allocations and references pairs are stored in fields, because restoreViewState
        // hides or shows them; the classes button is always shown.
        classLabel = new JLabel("  or an allocation spot ");
        panel.add(classLabel, constraints);
        classButton = ButtonUtils.whitenButton(viewPanel.getAllocationsButton().createButton(false));
        panel.add(classButton, constraints);
        biggestObjectLabel = new JLabel("  or a biggest object ");
        panel.add(biggestObjectLabel, constraints);
        biggestObjectButton = ButtonUtils.whitenButton(viewPanel.getReferencesButton().createButton(false));
        panel.add(biggestObjectButton, constraints);
        panel.add(new JLabel("  first."), constraints);

        return panel;
    }

    @Override
    public void restoreViewState(ViewStateBase state) {
    	HeapWalkerView walker = getView().getHeapWalker();
		boolean emptySelection = walker.getModel().getSessionController().isHprofSnapshot();
        // The allocation-spot choice is hidden for HPROF snapshots, which record no allocations.
        classLabel.setVisible(!emptySelection);
        classButton.setVisible(!emptySelection);
        // The references choice is shown only while the heap walker reports a connection.
        boolean isConnected = walker.isConnected();
		biggestObjectLabel.setVisible(isConnected);
        biggestObjectButton.setVisible(isConnected);
        super.restoreViewState(state);
    }

    @Override
    protected Action createUseAction()
    {
        return null;
    }

    @Override
    protected MenuBuilder getSelectionData()
    {
        return null;
    }

    @Override
    public Action getSelectAction()
    {
        return null;
    }
}
