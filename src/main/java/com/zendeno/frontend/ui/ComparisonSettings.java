/*
 * Hosts a set of DockableViews as tabs of a JTabbedPane and keeps a map from each registered view
 * to itself, so that viewFor can resolve a tab's component back to its view, whether that
 * component is the view or a placeholder left when the view is detached. A change of tab selection
 * refreshes the newly selected view, and refresh updates the selected view only when the provider
 * reports the model available. The pane is created in buildComponents, so that step must run
 * before layout, afterBuild or any view method. When hasTabs is false a SingleViewTabs is used
 * instead; it is never laid out, and its view is set with setSingleView. Right and middle clicks
 * on a tab go to that view's popup menu and to onMiddleClick.
 */
package com.zendeno.frontend.ui;

import com.zendeno.frontend.FrontendView;
import com.ui.widgets.LafUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ComparisonSettings<T extends FrontendView> extends CardSwitchPanel<T> implements ChangeListener {
    private JTabbedPane tabs;
    /**
     * Keys and values are the same view object (see registerView), so entries are looked up and
     * removed by the view itself.
     */
    private Map<Component, DockableView<T>> viewsByComponent = new HashMap<Component, DockableView<T>>();

    public ComparisonSettings(T context, TreeModelHolder<T> holder) {
        super(context, holder);
    }

    public abstract String getViewTitle();

    public String getSelectedTitle() {
        // Null when nothing is selected or when the selected component was never registered.
        DockableView view = viewFor(tabs.getSelectedComponent());
        if (view != null) {
            return view.getTitle();
        }
        return null;
    }

    public void stateChanged(ChangeEvent e) {
        // Change events from any source other than the tab pane are ignored.
        if (e.getSource() == tabs) {
            activateSelected();
        }
    }

    protected void activateSelected() {
        // Expects the selected component to belong to a registered view, because viewFor returns
        // null otherwise.
        Component component = tabs.getSelectedComponent();
        if (component != null) {
            DockableView view = viewFor(component);
            view.refresh();
        }
    }

    public void refresh() {
        super.refresh();
        // Only the selected view is refreshed here; other tabs are refreshed later through
        // stateChanged when they become selected.
        if (getProvider().isAvailable(getModel())) {
            DockableView view = viewFor(tabs.getSelectedComponent());
            if (view != null) {
                view.refresh();
            }
        }
    }

    public void selectView(DockableView<T> target) {
        int count = tabs.getTabCount();
        for (int i = 0; i < count; i++) {
            // A tab holds the view's placeholder, a single view the view itself. A detached target
            // also has its window raised.
            DockableView view = viewFor(tabs.getComponentAt(i));
            if (view == target) {
                tabs.setSelectedIndex(i);
                if (target.isUndocked()) {
                    target.getCurrentFrame().toFront();
                }
                break;
            }
        }
        tabs.requestFocus();
    }

    public List<DockableView<T>> getViews() {
        // One entry per tab, in tab order. With SingleViewTabs that is zero or one entry, and an
        // unregistered tab component gives a null entry.
        int count = tabs.getTabCount();
        List<DockableView<T>> result = new ArrayList<DockableView<T>>();
        for (int i = 0; i < count; i++) {
            Component component = tabs.getComponentAt(i);
            result.add(viewFor(component));
        }
        return result;
    }

    public List<DockableView<T>> getAllViews() {
        return getViews();
    }

    protected void addView(String title, DockableView<T> view) {
        addViewWithIcon(title, null, view);
    }

    protected void addViewWithIcon(String title, Icon icon, DockableView<T> view) {
        registerView(view);
        // While docked, the view itself is the tab component, so viewFor finds it under its own
        // key.
        tabs.addTab(title, icon, view);
        LafUtils.applyTabStyle(view.getPlaceholder());
    }

    protected int getSelectedTabIndex() {
        return tabs.getSelectedIndex();
    }

    protected DockableView<T> getSelectedView() {
        return viewFor(tabs.getSelectedComponent());
    }

    protected void setSingleView(DockableView<T> component) {
        registerView(component);
        // Works only when hasTabs returned false; otherwise the pane is a DockableTabbedPane and
        // the cast fails.
        SingleViewTabs tabs = (SingleViewTabs) this.tabs;
        tabs.setSelected(component);
    }

    protected void removeView(DockableView<T> view) {
        // If the selected index is unchanged after removal, a different view may now sit at it.
        // With tab 1 of three selected, removing tab 1 moves the old tab 2 to index 1, and that
        // view is refreshed here.
        int index = getSelectedTabIndex();
        Component tabComponent = view.getPlaceholder();
        tabs.remove(tabComponent);
        // Removed with the view as key, matching how registerView stored it.
        viewsByComponent.remove(view);
        if (index == getSelectedTabIndex()) {
            activateSelected();
        }
    }

    protected void removeViewAt(int index) {
        // The view is resolved before the tab is removed, because afterwards the index refers to
        // the next tab. Unlike removeView, this does not refresh the new selection.
        DockableView<T> view = viewFor(tabs.getComponentAt(index));
        viewsByComponent.remove(view);
        tabs.removeTabAt(index);
    }

    protected void insertView(String title, DockableView<T> view) {
        insertViewAt(title, view, 0);
    }

    protected void insertViewAt(String title, DockableView<T> view, int insertAt) {
        // insertTab throws IndexOutOfBoundsException when insertAt is outside 0 to the tab count.
        tabs.insertTab(title, null, view, null, insertAt);
        registerView(view);
    }

    protected void renameView(String title, DockableView<T> view) {
        // indexOfComponent returns -1 if the placeholder is not a tab component, and setTitleAt
        // then throws.
        int index = tabs.indexOfComponent(view.getPlaceholder());
        setTabTitle(title, index);
    }

    protected void setTabTitle(String title, int index) {
        tabs.setTitleAt(index, title);
    }

    protected void setSelectedView(DockableView<T> view) {
        tabs.setSelectedComponent(view.getPlaceholder());
    }

    private void registerView(DockableView<T> view) {
        viewsByComponent.put(view, view);
    }

    protected void buildComponents() {
        super.buildComponents();
        if (hasTabs()) {
            // Tabs are placed along the bottom edge.
            tabs = new DockableTabbedPane(JTabbedPane.BOTTOM);
        } else {
            // This pane is never added to the layout and gets no listeners; it only answers the
            // tab queries made in this class.
            tabs = new SingleViewTabs();
        }
    }

    protected void layoutComponents() {
        super.layoutComponents();
        if (hasTabs()) {
            getTopPanel().add(tabs, BorderLayout.CENTER);
        }
    }

    protected void afterBuild() {
        super.afterBuild();
        if (hasTabs()) {
            // Selection and mouse handling are wired only for a real tab pane.
            tabs.addChangeListener(this);
            tabs.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // The popup trigger is checked on both press and release because platforms
                    // report it on one or the other.
                    if (e.isPopupTrigger()) {
                        showPopupMenu(e);
                    } else if (e.getButton() == MouseEvent.BUTTON2) {
                        handleMiddleClick(e);
                    }
                }

                public void mouseReleased(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        showPopupMenu(e);
                    }
                }
            });
        }
    }

    protected boolean hasTabs() {
        return true;
    }

    private void showPopupMenu(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        // A result of -1 means the point is on no tab, such as the empty strip, and the click is
        // ignored.
        int index = tabs.indexAtLocation(x, y);
        if (index < 0) {
            return;
        }
        DockableView<T> view = viewFor(tabs.getComponentAt(index));
        JPopupMenu menu = view.getPopupMenu();
        // An empty menu is not shown.
        if (menu.getComponentCount() > 0) {
            menu.show(this, x, y);
        }
    }

    private void handleMiddleClick(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        int index = tabs.indexAtLocation(x, y);
        if (index < 0) {
            return;
        }
        DockableView<T> view = viewFor(tabs.getComponentAt(index));
        onMiddleClick(view);
    }

    /**
     * Hook for subclasses; it does nothing by default.
     */
    protected void onMiddleClick(DockableView<T> view) {}

    private DockableView<T> viewFor(Component component) {
        // Detached views leave a placeholder in the tab that refers back to the view
        if (component instanceof DockableView.DockPlaceholder) {
            DockableView view = ((DockableView.DockPlaceholder) component).getView();
            return viewsByComponent.get(view);
        } else {
            // A docked view is its own key; a component that was never registered gives null.
            return viewsByComponent.get(component);
        }
    }

    /**
     * Clears the selection of the tabs, so that no view is shown as selected.
     */
    public void clearView() {
        // -1 is the JTabbedPane value for no selection; SingleViewTabs ignores the call.
        tabs.setSelectedIndex(-1);
    }

    public void onViewReady() {}
}
