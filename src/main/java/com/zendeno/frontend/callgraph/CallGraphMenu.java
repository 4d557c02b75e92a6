/*
 * Builds the context menu of the call graph view from actions that the view supplies, and lets
 * callers read or set which layout item is checked. buildMenu lays the items out in sections split
 * by separators, all at medium priority: expand and focus, the three remove actions, source and
 * bytecode, the thread filter check box, a Zoom submenu, a Layout submenu of radio items, and the
 * exporter. layoutGroup is created only in buildMenu, so getSelectedLayout and selectLayout depend
 * on the menu having been built first.
 */
package com.zendeno.frontend.callgraph;

import com.ui.widgets.ShortcutMenu;
import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.ui.InitializableMenu;
import com.zendeno.frontend.graph.layout.actions.LayoutTypeAction;
import com.zendeno.frontend.views.analysis.callgraph.actions.ThreadFilterAction;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

public class CallGraphMenu extends InitializableMenu {
    /**
     * Source of every action placed in this menu.
     */
    private CallGraphView actions;
    /**
     * Holds the four layout radio items so that at most one is checked at a time.
     */
    private ButtonGroup layoutGroup;
    private JCheckBoxMenuItem threadItem;

    public CallGraphMenu(CallGraphView actions) {
        // Assigned before initialize() so the actions are already set if menu building is
        // triggered from there.
        this.actions = actions;
        initialize();
    }

    protected void buildMenu(MenuBuilder menu) {
        menu.createItemLast(actions.getExpandAction(), MenuBuilder.PRIORITY_MEDIUM);
        menu.createItemLast(actions.getFocusAction(), MenuBuilder.PRIORITY_MEDIUM);

        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

        menu.createItemLast(actions.getRemoveNodeAction(), MenuBuilder.PRIORITY_MEDIUM);
        menu.createItemLast(actions.getRemoveUnconnectedAction(), MenuBuilder.PRIORITY_MEDIUM);
        menu.createItemLast(actions.getRemoveOthersAction(), MenuBuilder.PRIORITY_MEDIUM);

        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

        menu.createItemLast(actions.getShowSourceAction(), MenuBuilder.PRIORITY_MEDIUM);
        menu.createItemLast(actions.getShowBytecodeAction(), MenuBuilder.PRIORITY_MEDIUM);

        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

        ThreadFilterAction filterAction = actions.getVisibilityAction();
        // The check box takes the filter action's own button model, so its checked state follows
        // the filter and clicking it changes that shared model rather than a private one.
        threadItem = new JCheckBoxMenuItem(filterAction);
        threadItem.setModel(filterAction.getModel());
        menu.addItemLast(threadItem, MenuBuilder.PRIORITY_MEDIUM);

        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

        // Zoom actions sit in their own submenu, added to the main menu as one item.
        JMenu zoomMenu = new ShortcutMenu("Zoom");
        zoomMenu.setIcon(FrontendApplication.zoomIcon);
        zoomMenu.add(actions.getZoomInAction());
        zoomMenu.add(actions.getZoomOutAction());
        zoomMenu.add(actions.getZoomFitAction());
        zoomMenu.add(actions.getZoomActualAction());
        menu.addItemLast(zoomMenu, MenuBuilder.PRIORITY_MEDIUM);

        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

        JMenu layoutMenu = new ShortcutMenu("Layout");
        layoutMenu.setIcon(CallGraphView.layoutIcon);
        layoutGroup = new ButtonGroup();
        // JMenu.add returns the item it added, so each line places a radio item in the submenu and
        // registers it in the group in one step.
        layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(actions.getHierarchicalLayoutAction())));
        layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(actions.getRadialLayoutAction())));
        layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(actions.getCircularLayoutAction())));
        layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(actions.getOrthogonalLayoutAction())));
        menu.addItemLast(layoutMenu, MenuBuilder.PRIORITY_MEDIUM);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

        menu.createItemLast(actions.getExporter(), MenuBuilder.PRIORITY_MEDIUM);

    }

    public LayoutTypeAction getSelectedLayout() {
        // Returns the action of the first checked item in the group, or null when none is checked,
        // as with a new ButtonGroup before any selectLayout call; the cast fails if a layout item
        // carries an action that is not a LayoutTypeAction.
        Enumeration<AbstractButton> en = layoutGroup.getElements();
        while (en.hasMoreElements()) {
            JRadioButtonMenuItem item = (JRadioButtonMenuItem)en.nextElement();
            if (item.isSelected()) {
                return (LayoutTypeAction)item.getAction();
            }
        }
        return null;
    }

    public void selectLayout(LayoutTypeAction selected) {
        Enumeration<AbstractButton> en = layoutGroup.getElements();
        while (en.hasMoreElements()) {
            JRadioButtonMenuItem item = (JRadioButtonMenuItem)en.nextElement();
            // Items are matched by identity of their action; when no item carries the given
            // action, the current selection stays unchanged.
            if (selected == item.getAction()) {
                // Selecting through the group unchecks the previously checked item.
                layoutGroup.setSelected(item.getModel(), true);
                break;
            }
        }
    }
}
