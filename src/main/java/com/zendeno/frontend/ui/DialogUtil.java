/*
 * Base class for a dialog-like view. When the application is not headless, the view lives in a
 * DetachableWindow built on ButtonDialog; otherwise it is just the content component from
 * buildContent. Subclasses supply size, content, id and title, and the inner window calls back
 * into these abstract methods through the outer instance. createView must run before any method
 * that touches the window or container, and each such method checks usesWindow again on every
 * call, doing nothing or returning a default when there is no window. The static helpers make the
 * active frame a dialog's owner while it is shown and release that owner when it is hidden.
 */
package com.zendeno.frontend.ui;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendView;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.ButtonDialog;
import com.ui.widgets.ThemedDialog;
import com.ui.widgets.WindowStateManager;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

public abstract class DialogUtil {
    private FrontendView context;
    private DetachableWindow window;
    private Container container;

    public static void attachToActiveFrame(ThemedDialog dialog) {
        Frame selected = null;
        // Picks the first active BaseFrame. If none is active, it falls back to the last frame
        // recorded by ThemedDialog, provided that frame is visible. If neither exists, the
        // dialog's owner is left unchanged.
        for (Frame frame : JFrame.getFrames()) {
            if (frame instanceof BaseFrame && frame.isActive()) {
                selected = frame;
                break;
            }
        }
        if (selected == null) {
            BaseFrame last = ThemedDialog.getLastFrame();
            if (last != null && last.isVisible()) {
                selected = last;
            }
        }
        if (selected != null) {
            dialog.setOwnerWindow(selected);
        }
    }

    /** Called before a settings dialog is shown: it is owned by the active frame. */
    public static void prepareForShow(ThemedDialog dialog) {
        attachToActiveFrame(dialog);
    }

    /** Called after a settings dialog closed: its owner comes back to front and is released. */
    public static void finishShow(ThemedDialog dialog) {
        releaseOwner(dialog);
    }

    public static void releaseOwner(ThemedDialog dialog) {
        // The owner is raised before the reference is cleared; with no owner, only the clear
        // happens.
        Window owner = dialog.getOwnerWindow();
        if (owner != null) {
            owner.toFront();
        }
        dialog.setOwnerWindow(null);
    }

    protected DialogUtil(FrontendView owner) {
        context = owner;
    }

    protected void createView() {
        // Without a window, the content is built once here and kept in container for the layout
        // methods.
        if (usesWindow()) {
            window = new DetachableWindow(context.getFrame());
        } else {
            container = buildContent();
        }
    }

    protected abstract int getDefaultWidth();

    protected abstract int getDefaultHeight();

    protected abstract JComponent buildContent();

    protected abstract String getViewId();

    protected abstract String getTitle();

    /**
     * Title of the window; the title of the view by default.
     */
    protected String getDialogTitle() {
        return getTitle();
    }

    /**
     * Called when the window is shown or hidden.
     */
    public void onShown(boolean visible) {}

    public DetachableWindow getWindow() {
        return window;
    }

    protected boolean canHide() {
        return true;
    }

    protected boolean canShow() {
        return true;
    }

    protected void hideWindow() {
        if (usesWindow()) {
            // Runs the window's confirm step, which canHide can veto; nothing happens when
            // headless.
            window.confirm();
        }
    }

    protected void showWindow() {
        if (usesWindow()) {
            // Runs the window's cancel step, which canShow can veto.
            window.cancel();
        }
    }

    protected void disposeWindow() {
        if (usesWindow()) {
            window.resetPacked();
        }
    }

    protected JButton getCloseButton() {
        // Close maps to the window's OK button, save to its cancel button and extra to its help
        // button. Without a window, each call returns a new button that sits in no window, so
        // changes to it appear nowhere.
        if (usesWindow()) {
            return window.getOkButton();
        }
        return new JButton();
    }

    protected JButton getSaveButton() {
        if (usesWindow()) {
            return window.getCancelButton();
        }
        return new JButton();
    }

    protected JButton getExtraButton() {
        if (usesWindow()) {
            return window.getHelpButton();
        }
        return new JButton();
    }

    /** The window's OK button (a fresh button when the view has no window). */
    protected JButton getOkButton() {
        return getCloseButton();
    }

    /** Closes the window as if OK were pressed (a double click in a list, for example). */
    protected void submit() {
        // hideWindow closes the window the way its OK button does.
        hideWindow();
    }

    public boolean isFloating() {
        if (usesWindow()) {
            // True only with a window whose confirm step has completed.
            return window.isConfirmed();
        }
        return false;
    }

    protected void onComponentCreated(JComponent component) {}

    public void addViewListener(ComponentListener listener) {
        if (usesWindow()) {
            window.addComponentListener(listener);
        }
    }

    public void revalidateLayout() {
        if (usesWindow()) {
            window.validate();
        } else {
            // When headless, layout calls go to the content built in createView.
            container.validate();
        }
    }

    public void invalidateLayout() {
        if (usesWindow()) {
            window.invalidate();
        } else {
            container.invalidate();
        }
    }

    public void setModal(boolean flag) {
        if (usesWindow()) {
            window.setModal(flag);
        }
    }

    public Rectangle getPreferredBounds() {
        if (usesWindow()) {
            return window.getCenteredBounds();
        }
        // Without a window, this is a 600 by 400 rectangle at the origin.
        return new Rectangle(600, 400);
    }

    public void setViewVisible(boolean flag) {
        if (usesWindow()) {
            window.setVisible(flag);
        }
    }

    public boolean isViewVisible() {
        if (usesWindow()) {
            return window.isVisible();
        }
        return false;
    }

    public void bringToFront() {
        if (usesWindow()) {
            window.toFront();
        }
    }

    protected boolean isSingleton() {
        return false;
    }

    protected String getWindowName() {
        return null;
    }

    protected WindowStateManager.Placement getBoundsMode() {
        return WindowStateManager.Placement.SIZE_ONLY;
    }

    protected boolean usesWindow() {
        // Read on every call rather than stored; createView uses the same test to decide whether
        // to build a window.
        FrontendApplication app = FrontendApplication.getInstance();
        return !app.isHeadless();
    }

    /**
     * An inner class, so its hooks reach the outer view: the help key is the view id, the settings
     * key is the window name and the persistence mode is the bounds mode. Only singleton views can
     * be resized by the user.
     */
    public class DetachableWindow extends ButtonDialog {
        public DetachableWindow(BaseFrame frame) {
            super(frame);
            initDialog();
        }

        protected String getHelpKey() {
            return getViewId();
        }

        protected String getDialogTitle() {
            return DialogUtil.this.getDialogTitle();
        }

        protected JComponent createContent() {
            return buildContent();
        }

        protected int getBaseWidth() {
            return getDefaultWidth();
        }

        protected int getBaseHeight() {
            return getDefaultHeight();
        }

        protected void onContentReady(JComponent content) {
            onComponentCreated(content);
        }

        public void setVisible(boolean flag) {
            if (flag) {
                // Ownership and centred bounds are set before showing, and the owner is released
                // before hiding. onShown runs only after the window has changed state.
                attachToActiveFrame(this);
                setBounds(getCenteredBounds());
            } else {
                releaseOwner(this);
            }
            super.setVisible(flag);
            DialogUtil.this.onShown(flag);
        }

        protected JButton getOkButton() {
            return super.getOkButton();
        }

        protected JButton getCancelButton() {
            return super.getCancelButton();
        }

        protected JButton getHelpButton() {
            return super.getHelpButton();
        }

        protected void cancel() {
            if (canShow()) {
                super.cancel();
            }
        }

        protected void confirm() {
            if (canHide()) {
                super.confirm();
            }
        }

        protected void resetPacked() {
            super.resetPacked();
        }

        protected boolean isUserResizable() {
            return isSingleton();
        }

        protected String getSettingsKey() {
            return getWindowName();
        }

        protected WindowStateManager.Placement getPersistenceMode() {
            return getBoundsMode();
        }
    }
}
