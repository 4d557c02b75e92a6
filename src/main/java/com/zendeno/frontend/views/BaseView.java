/*
 * Shared base for the profiler's sections. It keeps the session window as the panel model and
 * stores the view-switch action passed in by the subclass. Subclass constructors call setupView to
 * build the components and supply the six lifecycle callbacks, while the settings and activation
 * hooks do nothing by default.
 */
package com.zendeno.frontend.views;

import com.zendeno.core.timeline.Snapshot;
import com.zendeno.frontend.actions.ViewSwitchAction;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.SessionWindow;

public abstract class BaseView extends ComparisonSettings<SessionWindow> {

    /**
     * One options object shared by every subclass that passes it to the constructor instead of
     * building its own.
     */
    public static final SessionFrame defaultOptions = new SessionFrame();

    private ViewSwitchAction frame;

    public BaseView(SessionWindow window, ViewSwitchAction frame, TreeModelHolder<SessionWindow> options) {
        super(window, options);
        this.frame = frame;
    }

    /** The session window this section belongs to (the model of the panel). */
    public SessionWindow getWindow() {
        return getModel();
    }

    /** Builds the section's components (see CardSwitchPanel.initialize). */
    protected void setupView() {
        initialize();
    }

    public ViewSwitchAction getFrame() {
        return frame;
    }

    @Override
    public void onViewReady() {
        // When the panel reports it is ready, the action that switches to this section is
        // activated.
        frame.activate();
    }

    public void onCreate() {}

    public void onDestroy() {}

    public void writeSettings(Snapshot state) {}

    public void readSettings(Snapshot state) {}

    public void onActivate() {}

    public abstract void onStart();
    public abstract void onReset();
    public abstract void onShow();
    public abstract void onStop();
    public abstract void onHide();
    public abstract void onSuspend();
}
