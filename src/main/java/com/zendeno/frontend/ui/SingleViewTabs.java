/*
 * Tabbed pane that shows no tabs itself and stands for at most one held view: the tab count is 0
 * or 1, every index and every point map to that view, and selection and focus calls do nothing.
 */
package com.zendeno.frontend.ui;

import java.awt.Component;

import javax.swing.JTabbedPane;

public class SingleViewTabs extends JTabbedPane {
    private DockableView selected;

    public DockableView getSelected() {
        return selected;
    }

    public void setSelected(DockableView selected) {
        this.selected = selected;
    }

    public Component getSelectedComponent() {
        return selected;
    }

    public void setSelectedComponent(Component component) {}

    public int getTabCount() {
        return selected == null ? 0 : 1;
    }

    public Component getComponentAt(int i) {
        return selected;
    }

    public void setSelectedIndex(int i) {}

    public void requestFocus() {}

    public int indexAtLocation(int x, int y) {
        return 0;
    }
}
