/*
 * A view panel that can sit in a tab of its section or float in its own ViewWindow. Docking works
 * through a DockPlaceholder: the tab holds the placeholder, which shows the view on one card or,
 * once the view is undocked, a notice with a dock button on another. Menus and toolbar buttons
 * built by the subclass hooks go to the frontend model or to the floating window, depending on the
 * docked state of the nearest enclosing DockableView. The builders and the dock action are created
 * during initialize, so most methods need it to have run. The remaining lifecycle methods are
 * empty hooks for subclasses.
 */
package com.zendeno.frontend.ui;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.chart.GraphComponent;
import com.zendeno.frontend.common.ViewComponent;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.window.ViewWindow;
import com.zendeno.frontend.views.actions.DockAction;
import com.ui.widgets.BaseFrame;
import com.veltelin.wizard.widgets.PhaseCardLayout;
import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class DockableView<T extends FrontendView> extends CardSwitchPanel<T> implements ViewComponent, PropertyChangeListener
{
    private static final String VIEW_CARD = "view";
    private static final String PLACEHOLDER_CARD = "placeHolder";

    /**
     * Created lazily by getPlaceholder; while it is null the view was never put into a tab, and
     * setUndocked and closeView refuse to act.
     */
    private DockPlaceholder placeholder;
    private boolean undocked = false;
    /**
     * Created on the first undock and kept for later undocks; remove deactivates and disposes it.
     */
    private ViewWindow floatingWindow;

    /**
     * Handed out by getLock for callers to synchronize on; this class never locks it itself.
     */
    private final Object lock = new Object();
    /**
     * The section holding this view; it also supplies the model and, in the one-argument
     * constructor, the availability provider.
     */
    private ComparisonSettings<T> viewConfig;
    private DockAction dockAction;
    private JPopupMenu popupMenu;
    private MenuBuilder menuBuilder;
    private ToolBarBuilder toolBarBuilder;
    private String title;

    public DockableView(ComparisonSettings<T> viewConfig)
    {
        this(viewConfig, viewConfig.getProvider());
    }

    public DockableView(ComparisonSettings<T> viewConfig, TreeModelHolder<T> provider)
    {
        super(viewConfig.getModel(), provider);
        this.viewConfig = viewConfig;
    }

    /**
     * The title shown for this view; without one set, the name is used.
     */
    public String getTitle()
    {
        return title != null ? title : getName();
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * True while this view is the selected view of its parent tabs.
     */
    public boolean isActive()
    {
        return getParentTabs() != null && getParentTabs().getSelectedView() == this;
    }

    public DockAction getDockAction()
    {
        return dockAction;
    }

    public boolean isUndocked()
    {
        return undocked;
    }

    public Object getLock()
    {
        return lock;
    }

    /**
     * Returns the floating window's frame only while that window is shown; otherwise it returns
     * the model's main frame, even when the view is undocked but its window is hidden.
     */
    public BaseFrame getCurrentFrame()
    {
        if (floatingWindow != null && floatingWindow.isShown())
        {
            return floatingWindow.getFrame();
        }
        return getModel().getFrame();
    }

    /**
     * Undocking creates the window on first use, switches the placeholder to its notice card
     * (which also removes the view from it) and activates the window. Docking deactivates the
     * window and puts the view back into the placeholder, so it requires an earlier undock to have
     * created the window. A refresh follows only when the view is showing afterwards.
     */
    public void setUndocked(boolean undocked)
    {
        if (placeholder == null)
        {
            System.out.println(this);
            throw new IllegalStateException("view is not anchored in section");
        }
        this.undocked = undocked;
        if (undocked)
        {
            if (floatingWindow == null)
            {
                floatingWindow = new ViewWindow(this);
            }
            placeholder.showPlaceholder();
            floatingWindow.setActive(true);
        }
        else
        {
            floatingWindow.setActive(false);
            placeholder.restore();
        }
        if (isShowing())
        {
            refresh();
        }
    }

    public void dock()
    {
        setUndocked(false);
        dockAction.showUndockedState();
    }

    public ComparisonSettings<T> getParentTabs()
    {
        return viewConfig;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // empty
    }

    public String getMenuName()
    {
        return null;
    }

    /**
     * Built once from addPopupItems and then cached; items that the hook would add later are not
     * picked up.
     */
    public JPopupMenu getPopupMenu()
    {
        if (popupMenu == null)
        {
            MenuBuilder menuBuilder = new MenuBuilder();
            addPopupItems(menuBuilder);
            popupMenu = menuBuilder.createPopupMenu();
        }
        return popupMenu;
    }

    protected void addPopupItems(MenuBuilder menu)
    {
        // In read-only mode the dock entry is left out.
        if (!FrontendApplication.getSettings().isReadOnly())
        {
            menu.createItemLast(dockAction, MenuBuilder.PRIORITY_LOW);
        }
    }

    public void reload()
    {
        refresh();
    }

    /*
     * @see com.zendeno.frontend.ui.CardSwitchPanel#refresh()
     */
    @Override
    public void refresh()
    {
        // The base class first resets the model's menus, buttons and session state and updates the
        // card. The view then puts back its own settings view, menus and buttons and registers its
        // dock action with the model.
        super.refresh();
        updateSettingsView(getSettingsView());
        setUpdatesAction(null);
        getModel().registerDockAction(dockAction, this);
        updateMenus();
    }

    public final void updateMenus()
    {
        // Both calls go through applyMenus and applyButtons so that they reach the floating window
        // when undocked.
        applyMenus(getMenuItems());
        applyButtons(getButtons());
    }

    /**
     * Removes the view from the model; a floating window, if one was ever created, is deactivated
     * and disposed.
     */
    public void remove()
    {
        viewConfig.getModel().removeItem(this);
        if (floatingWindow != null)
        {
            floatingWindow.setActive(false);
            floatingWindow.dispose();
        }
    }

    public void addView()
    {
        addViewToWindow();
    }

    public void addViewToWindow()
    {
        viewConfig.getModel().addItem(this);
    }

    public void onShown()
    {
        // empty
    }

    /**
     * Drops the data shown by this view, e.g. when the session is reset.
     */
    public void reset()
    {
        // empty
    }

    /**
     * Help and settings id of this view; null when it has none.
     */
    public String getViewId()
    {
        return null;
    }

    // Life cycle of a view inside its section: the section passes its own start, reset, stop,
    // show, hide and suspend on to each of its views.

    /**
     * Shows the current data of the view again.
     */
    public void refreshContent()
    {
        refresh();
    }

    public void startView()
    {
        // empty
    }

    public void resetView()
    {
        reset();
    }

    public void stopView()
    {
        // empty
    }

    public void showView()
    {
        onShown();
    }

    public void hideView()
    {
        onHidden();
    }

    public void suspendView()
    {
        // empty
    }

    /**
     * Seconds between automatic updates of this view; 0 when the view does not update by itself.
     */
    public int getAutoUpdateSeconds()
    {
        return 0;
    }

    /**
     * Updates the view now, as the status bar's auto-update label does when clicked.
     */
    public void triggerUpdate()
    {
        refreshContent();
    }

    /**
     * A menu item that brings this view to front (the window menu of a floating view).
     */
    public JMenuItem getMenuItem()
    {
        // A new item is built on each call, titled with the title at that moment.
        JMenuItem item = new JMenuItem(getTitle());
        // Decided at click time: a shown floating window is brought to front, otherwise the
        // section selects this view.
        item.addActionListener(e -> {
            if (floatingWindow != null && floatingWindow.isShown())
            {
                floatingWindow.getFrame().toFront();
            }
            else if (getParentTabs() != null)
            {
                getParentTabs().selectView(this);
            }
        });
        return item;
    }

    public void resetCursor()
    {
        setCursor(Cursor.getDefaultCursor());
    }

    public void onHidden()
    {
        // empty
    }

    /**
     * Restores the default cursor and adds the view back to the model before the onDocked hook
     * runs.
     */
    protected void onDock()
    {
        resetCursor();
        addView();
        onDocked();
    }

    public void onDocked()
    {
        // empty
    }

    /**
     * Called when view settings have changed; the message of the event names the settings.
     */
    public void onEvent(ChartEvent event)
    {
        // empty
    }

    public void onChartStart(GraphComponent chartComponent)
    {
        // empty
    }

    public void onChartStop(GraphComponent chartComponent)
    {
        // empty
    }

    @Override
    protected void buildComponents()
    {
        // The builders exist only after this runs, so getMenuItems, getButtons and refresh need
        // initialize to have been called.
        super.buildComponents();
        menuBuilder = new MenuBuilder();
        configureMenu(menuBuilder);
        toolBarBuilder = new ToolBarBuilder(true);
        configureToolBar(toolBarBuilder);
    }

    public SettingsView getSettingsView()
    {
        return null;
    }

    public JMenuItem[] getMenuItems()
    {
        return getMenuBuilder().getItems();
    }

    public AbstractButton[] getButtons()
    {
        return getToolBarBuilder().getButtons();
    }

    public MenuBuilder getMenuBuilder()
    {
        return menuBuilder;
    }

    public ToolBarBuilder getToolBarBuilder()
    {
        return toolBarBuilder;
    }

    protected void configureMenu(MenuBuilder menuBuilder)
    {
        // empty
    }

    protected void configureToolBar(ToolBarBuilder toolBarBuilder)
    {
        // empty
    }

    protected boolean allowsDock()
    {
        // Docking is not allowed in trial mode.
        return !FrontendApplication.getSettings().isTrialMode();
    }

    @Override
    protected void layoutComponents()
    {
        super.layoutComponents();
        // Registers with the application under getMenuName, which is null unless a subclass
        // overrides it.
        FrontendApplication.registerView(this, getMenuName());
    }

    public int getPosition()
    {
        return 0;
    }

    protected void updateSettingsView(SettingsView view)
    {
        viewConfig.getModel().getToolbarViewAction().setSettingsView(view);
    }

    protected void setUpdatesAction(Action action)
    {
        viewConfig.getModel().getUpdatesAction().addAction(action);
    }


    /**
     * Sets the wait cursor on both the view and its section; hideWaitCursor sets both back to
     * null, so they inherit their parents' cursors again.
     */
    public void showWaitCursor()
    {
        Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        setCursor(waitCursor);
        viewConfig.setCursor(waitCursor);
    }

    public void hideWaitCursor()
    {
        setCursor(null);
        viewConfig.setCursor(null);
    }

    /*
     * @see com.zendeno.frontend.ui.CardSwitchPanel#beforeBuild()
     */
    @Override
    protected void beforeBuild()
    {
        super.beforeBuild();
        // The dock action must exist before buildComponents, addPopupItems and the placeholder
        // panel use it, so getPlaceholder must not be called before initialize.
        dockAction = new DockAction(this);
    }

    /**
     * Get the placeholder for this view, creating it on first use.
     */
    public DockPlaceholder getPlaceholder()
    {
        if (placeholder == null)
        {
            placeholder = new DockPlaceholder();
        }
        return placeholder;
    }

    /**
     * Remove this view from its section.
     */
    public void closeView()
    {
        // Does nothing for a view that was never placed in a tab.
        if (placeholder == null) return;
        // An undocked view only has its window content hidden and shown again; a docked view has
        // the model content redone and is also cleared from and removed by its section.
        if (undocked)
        {
            floatingWindow.hideContent();
            floatingWindow.showContent();
        }
        else
        {
            T model = getModel();
            model.hideContent();
            model.showContent();
            ComparisonSettings<T> viewConfig = getParentTabs();
            viewConfig.clearView();
            viewConfig.removeView(this);
        }
    }

    private void applyMenus(JMenuItem[] items)
    {
        // The nearest enclosing DockableView, or this view when it is not nested, decides the
        // target: this view's model when that view is docked, its floating window when undocked. A
        // nested view therefore follows the docked state of its outer view.
        DockableView<?> view = (DockableView<?>)SwingUtilities.getAncestorOfClass(DockableView.class, this);
        if (view == null)
        {
            view = this;
        }
        if (!view.isUndocked())
        {
            getModel().setMenus(items);
        }
        else
        {
            view.floatingWindow.setMenuItems(items);
        }
    }

    private void applyButtons(AbstractButton[] buttons)
    {
        // Chooses the target for toolbar buttons in the same way as applyMenus.
        DockableView<?> view = (DockableView<?>)SwingUtilities.getAncestorOfClass(DockableView.class,
                this);
        if (view == null)
        {
            view = this;
        }
        if (!view.isUndocked())
        {
            getModel().setButtons(buttons);
        }
        else
        {
            view.floatingWindow.setToolButtons(buttons);
        }
    }

    public static class ToolbarSeparator extends JToolBar.Separator
    {
        public ToolbarSeparator()
        {
            setOrientation(SwingConstants.VERTICAL);
        }
    }

    /**
     * Fills the view's tab with a card layout that has the view itself on one card and, outside
     * read-only mode, the undocked notice on the other. It is an inner class because it adds and
     * removes the enclosing view.
     */
    public class DockPlaceholder extends JPanel
    {
        private CardLayout layout;

        public DockPlaceholder()
        {
            setLayout(layout = new PhaseCardLayout());
            if (!FrontendApplication.getSettings().isReadOnly())
            {
                add(createPlaceholderPanel(), PLACEHOLDER_CARD);
            }
        }

        public DockableView<T> getView()
        {
            return DockableView.this;
        }

        public void showView()
        {
            // Adding the view here takes it out of any other Swing parent it has, such as the
            // floating window.
            add(DockableView.this, VIEW_CARD);
            layout.show(this, VIEW_CARD);
        }

        private JPanel createPlaceholderPanel()
        {
            JPanel placeholderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            placeholderPanel.setBackground(Color.white);
            placeholderPanel.setBorder(BorderFactory.createLoweredBevelBorder());
            placeholderPanel.add(new JLabel("This view has been undocked. Press"));
            placeholderPanel.add(dockAction.createButton(true));
            placeholderPanel.add(new JLabel("to dock the view again."));
            return placeholderPanel;
        }

        private void showPlaceholder()
        {
            // Switches to the notice card and then removes the view, so the view is free to be
            // added to the floating window.
            layout.show(this, PLACEHOLDER_CARD);
            remove(DockableView.this);
        }

        private void restore()
        {
            showView();
        }
    }
}
