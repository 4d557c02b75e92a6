/*
 * Base class for application dialogs. It tracks modal dialogs on a shared stack, sizes each dialog
 * from the subclass's base dimensions, and centers it on a reference window or the screen.
 * setVisible hands each change to WindowStateManager with the subclass's settings key and
 * placement mode. It updates the modal stack and global listener only when a modal dialog's
 * visibility really changes, and it records the owning BaseFrame on hide. Each instance listens to
 * UIManager from construction until dispose removes it. A negative base width or height means the
 * packed size, but at least that many pixels.
 */
package com.ui.widgets;

import com.ui.platform.Platform;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public abstract class ThemedDialog extends JDialog implements PropertyChangeListener {
    /**
     * Shared by all dialogs and told of each modal open and close.
     */
    private static DialogListener globalListener;
    
    /**
     * Holds the owner of the most recently hidden dialog whose owner is a BaseFrame, or whatever
     * setLastFrame stored.
     */
    private static BaseFrame lastFrame;
    
    /**
     * Open modal dialogs, innermost on top; getCurrentDialog peeks at it.
     */
    private static Stack<ThemedDialog> openDialogs = new Stack<ThemedDialog>();
    
    /**
     * Window used instead of the parent as the reference for centering, if set
     */
    private Window ownerWindow;
    
    public static DialogListener getGlobalListener() {
        return globalListener;
    }
    
    public static BaseFrame getLastFrame() {
        return lastFrame;
    }
    
    public static ThemedDialog getCurrentDialog() {
        return openDialogs.isEmpty() ? null : openDialogs.peek();
    }
    
    public static void setLastFrame(BaseFrame frame) {
        lastFrame = frame;
    }
    
    public static void setGlobalListener(DialogListener globalListener) {
        ThemedDialog.globalListener = globalListener;
    }
    
    public ThemedDialog(BaseFrame by) {
        super(by == null ? null : by.getOwnerFrame(by));
        init();
    }
    
    public ThemedDialog(ThemedDialog dialog) {
        // asOwner returns the given dialog unless a subclass overrides it; a null dialog gives an
        // ownerless dialog.
        super(dialog == null ? null : dialog.asOwner(dialog));
        init();
    }
    
    /**
     * Passed to WindowStateManager on every setVisible call.
     */
    protected String getSettingsKey() {
        return null;
    }
    
    protected WindowStateManager.Placement getPersistenceMode() {
        return WindowStateManager.Placement.SIZE_ONLY;
    }

    @Override
    public void setVisible(boolean visible) {
        WindowStateManager.updateState(this, visible, getSettingsKey(), getPersistenceMode());
        
        // isVisible still reports the old state here, because super.setVisible runs last. So a
        // repeated setVisible(true) on a shown dialog neither pushes twice nor notifies twice.
        if (isModal() && (visible && !isVisible() || !visible && isVisible())) {
            registerModal(visible);
            if (globalListener != null) {
                globalListener.onVisibilityChanged(visible, this);
            }
        }
        // Only a visible dialog that is being hidden updates lastFrame.
        if (!visible && isVisible() && getOwner() instanceof BaseFrame) {
            lastFrame = (BaseFrame) getOwner(); 
        }
        super.setVisible(visible);
    }

    public Window getOwnerWindow() {
        return ownerWindow;
    }
    
    public void setOwnerWindow(Window ownerWindow) {
        this.ownerWindow = ownerWindow;
    }

    public Window getParentWindow() {
        return (Window) getParent();
    }
    
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("lookAndFeel")) {
            // Refreshes every component's UI delegate after a look-and-feel switch, then lets the
            // subclass react.
            SwingUtilities.updateComponentTreeUI(this);
            onLookAndFeelChanged();
        }
    }
    
    @Override
    public void dispose() {
        // Hiding first goes through setVisible, so the modal stack and global listener see the
        // close before disposal.
        if (isVisible()) {
            setVisible(false);
        }
        // Removes the listener added in init; otherwise UIManager would keep notifying the
        // disposed dialog.
        UIManager.removePropertyChangeListener(this);
        super.dispose();
    }
    
    public Rectangle getCenteredBounds() {
        Dimension size = computeSize();
        return computeCenteredBounds(size);
    }
    
    public Rectangle computeCenteredBounds(Dimension size) {
        // find base bounds in which the window will be centered (screen or window size)
        Rectangle baseBounds;
        Window watchedWindow = ownerWindow != null ? ownerWindow : getParentWindow(); 
        
        // if the reference window is visible then center on it, otherwise center on the whole screen
        if (watchedWindow.isVisible()) {
            baseBounds = watchedWindow.getBounds();
        } else {
            Point point = new Point(0, 0);
            baseBounds = new Rectangle(point, Toolkit.getDefaultToolkit().getScreenSize());
        }
        
        // Example: base (0,0,1000,800) and size 400x300 give extra space of 600 and 500, so the
        // bounds become (300,250,400,300). A size larger than the base makes the extra negative
        // and shifts x and y the other way.
        int extraWidth = baseBounds.width - size.width;
        int extraHeight = baseBounds.height - size.height;
        baseBounds.x += extraWidth / 2;
        baseBounds.width -= extraWidth;
        baseBounds.y += extraHeight / 2;
        baseBounds.height -= extraHeight;
        
        // keep bounds on screen
        LafUtils.keepOnScreen(baseBounds);

        return baseBounds;
    }

    public Dimension computeSize() {
        float width = 1.0f;
        float height = 1.0f;
        // With any of these platform flags, the width grows by 15%, and a base height under 650
        // grows by 10%.
        if (Platform.needsWiderDialogs() || (Platform.hasLargeDialogFonts() || Platform.needsDialogBottomPadding())) {
            // increase width
            width = 1.15f;
            
            // increase height a little for smaller dialogs
            if (getBaseHeight() < 650) height = 1.1f;
        }
        
        int w = (int) (width * getBaseWidth());
        int h = (int) (height * getBaseHeight());

        // Example: a base width of -300 with factor 1.15 gives -345, so the width becomes the
        // packed width but at least 345. A base height of 400 with factor 1.1 gives 440 and needs
        // no packing.
        if (w < 0 || h < 0) {
            // if no suggested size supplied, use packed one
            pack();
            
            // a negative dimension is a lower bound for the packed size
            if (w < 0) w = Math.max(-w, getWidth());
            if (h < 0) h = Math.max(-h, getHeight());
        }
        
        return new Dimension(w, h);
    }
    
    protected abstract int getBaseWidth();
    
    protected abstract int getBaseHeight();

    protected Dialog asOwner(ThemedDialog by) {
        return by;
    }

    protected void onLookAndFeelChanged() {
    }
    
    /**
     * After each resize, any side below getMinimumWidth or getMinimumHeight is set back to that
     * minimum in one setSize call; larger sizes are left alone.
     */
    protected void installMinimumSizeListener() {
        // use this on all dialogs where resizing is enabled only
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int width = getWidth();
                int height = getHeight();
                boolean any = false;
                
                int minWidth = getMinimumWidth();
                if (width < minWidth) {
                    width = minWidth;
                    any = true;
                }
                int minHeight = getMinimumHeight();
                if (height < minHeight) {
                    height = minHeight;
                    any = true;
                }
                if (any) {
                    setSize(width, height);
                }
            }
        });
    }
    
    /**
     * Defaults to the base size, so a negative base width gives a negative minimum that any real
     * width exceeds.
     */
    protected int getMinimumWidth() {
        return getBaseWidth();
    }
    
    protected int getMinimumHeight() {
        return getBaseHeight();
    }
    
    protected void setContentPanel(JPanel panel) {
        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        container.add(panel, BorderLayout.CENTER);
    }

    private void init() {
        setBackground(UIManager.getColor("control"));
        
        UIManager.addPropertyChangeListener(this);
        
        // Adds 9 pixels of bottom padding to the content pane and repaints the dialog on
        // activation and opening.
        if (Platform.needsDialogBottomPadding()) {
            ((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(0, 0, 9, 0));
            
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowActivated(WindowEvent e) {
                    repaint();
                }

                @Override
                public void windowOpened(WindowEvent e) {
                    repaint();
                }
            });
        }
    }
    
    private void registerModal(boolean visible) {
        if (visible) {
            // open
            if (!openDialogs.empty()) {
                ThemedDialog parent = openDialogs.peek();
                Window owner = this.getOwner();
                if (owner != null && parent != owner) {
                    System.out.println("warning: " + getClass() + " should have " + parent.getClass() + " as parent but has " + owner.getClass()); 
                }
            }
            openDialogs.push(this);
        } else {
            // dispose
            if (!openDialogs.empty() && openDialogs.peek() == this) {
                openDialogs.pop();
            }
        }
    }

    /**
     * Debug aid: walks the component tree and, for each button whose icon has zero width or
     * height, prints the icon and the chain of its parents.
     */
    public static void reportZeroSizeIcons(Window window) {
        reportZeroSizeIconsIn(window.getComponents());
    }
    
    private static void reportZeroSizeIconsIn(Component[] components) {
        if (components == null) return;
        
        for (Component component : components) {
            if (component instanceof JButton) {
                JButton button = (JButton) component;
                Icon icon = button.getIcon();
                if (icon != null) {
                    if (icon.getIconHeight() == 0 || icon.getIconWidth() == 0) {
                        System.out.println("icon with zero dimensions " + icon);
                        
                        // walk level up to locate the button in its parents
                        Component current = component;
                        while (current != null) {
                            System.out.println(current);
                            current = current.getParent();
                        }
                        
                    }
                }
            } else {
                if (component instanceof Container) {
                    reportZeroSizeIconsIn(((Container) component).getComponents());
                }
            }
        }
    }
    
    public interface DialogListener {
        /**
         * Called from setVisible when a modal dialog opens or closes.
         */
        void onVisibilityChanged(boolean visible, ThemedDialog dialog);
    }
}
