/*
 * Keeps a DockableView in step with whether its feature is available, reacting in update only when
 * that availability changes. In HIDE mode an unavailable view is removed from its parent tabs and
 * later reinserted at tabIndex. In SHOW_MESSAGE mode the view switches between a message card
 * added by attachView and its "enabled" card. attachView must be called before update.
 */
package com.zendeno.frontend.ui;

import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.views.card.AbstractCardPanel;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public abstract class ViewAvailability<T extends FrontendView> {
    private static final String NOT_AVAILABLE_KEY = "notAvailable";
    private UnavailableMode behavior;
    private ViewAvailability<T>.PlaceholderPanel placeholder;
    /**
     * Starts as available, so the first update reacts only to an unavailable result.
     */
    private boolean available = true;
    private DockableView<T> view;
    private int tabIndex = 0;

    protected ViewAvailability(UnavailableMode behavior) {
        this.behavior = behavior;
    }

    public DockableView<T> getView() {
        return view;
    }

    public void attachView(DockableView<T> view) {
        this.view = view;
        if (behavior == UnavailableMode.SHOW_MESSAGE) {
            placeholder = new PlaceholderPanel();
            view.addCard(placeholder, NOT_AVAILABLE_KEY);
        }
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int index) {
        tabIndex = index;
    }

    protected abstract boolean isAvailable();

    protected String getUnavailableMessage() {
        return view.getName() + " is not available for the profiled JVM";
    }

    public void update() {
        if (isAvailable()) {
            if (!available) {
                available = true;
                applyAvailable();
            }
        } else if (available) {
            available = false;
            applyUnavailable();
        }
    }

    private void applyUnavailable() {
        switch (behavior) {
            case HIDE:
                ComparisonSettings parent = view.getParentTabs();
                // Read before removal, because a removed view is no longer showing; the parent is
                // refreshed only if the view was on screen.
                boolean viewing = view.isShowing();
                parent.removeView(view);
                if (viewing) {
                    parent.refresh();
                }
                break;
            case SHOW_MESSAGE:
                view.setCurrentCard(NOT_AVAILABLE_KEY);
        }
    }

    private void applyAvailable() {
        switch (behavior) {
            case HIDE:
                // tabIndex defaults to 0, which reinserts the view as the first tab.
                view.getParentTabs().insertViewAt(view.getName(), view, tabIndex);
                // falls through so the re-inserted view also shows its content card
            case SHOW_MESSAGE:
                view.setCurrentCard("enabled");
        }
    }

    public enum UnavailableMode {
        HIDE,
        SHOW_MESSAGE
    }

    private class PlaceholderPanel extends AbstractCardPanel<T> {
        public PlaceholderPanel() {
            super(view);
            setLayout(new MigLayout("fill"));
            // The message is built once, when attachView creates this panel.
            JLabel label = new JLabel(getUnavailableMessage());
            label.setIcon(TreeModelHolder.UNAVAILABLE_ICON);
            add(label, "align 50% 50%");
        }
    }
}
