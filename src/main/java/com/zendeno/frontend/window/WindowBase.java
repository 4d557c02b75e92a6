package com.zendeno.frontend.window;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.LafUtils;
import com.ui.widgets.WindowStateManager;
import com.zendeno.frontend.FrontendApplication;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 Base class for the default frames.
 */
@SuppressWarnings({"UnusedDeclaration"})
public abstract class WindowBase
{
    /** Shared by the windows that do not place their frames with a cascade of their own. */
    private static final BaseFrame.Cascade sharedCascade = new BaseFrame.Cascade();

   /** Can be null */
   private WindowMenu windowMenu;

    /** If there is no frame, then panel is used instead.  Only one of frame or panel is not null. */
    private HelpProvider frame;

    /** If there is no frame, then panel is used instead.  Only one of frame or panel is not null. */
    private Container panel;

    /** if(panel != null) then use menuBar as replacement for frame.jMenuBar */
    private JMenuBar menuBar;



    // The backing is chosen once: a HelpProvider frame when not headless, otherwise a plain
    // JPanel. Every delegating method below asks usesFrame() again, so the headless state has to
    // stay the same after construction, or the null one of frame and panel is used.
    public WindowBase()
    {
        if (usesFrame())
            frame = new HelpProvider();
        else
            panel = new JPanel();
    }

    /** When headless, returns null. */
    public BaseFrame getFrame()
    {
        return frame;
    }

    /**
     Overridden by subclasses.
     @return <code>false</code> by default
     */
    protected boolean isFixedSize()
    {
        return isSecondaryWindow();
    }

    /**
     Gets the width of the window in pixels.
     */
    protected abstract int getPreferredWidth();

    /**
     Gets the height of the window in pixels.
     */
    protected abstract int getPreferredHeight();

    protected String getSimpleClassName()
    {
        return getClass().getSimpleName();
    }

    protected WindowStateManager.Placement getPositionMode()
    {
        return WindowStateManager.Placement.ABSOLUTE;
    }

    // Custom icons win. Otherwise only a default icon that is an ImageIcon can supply an Image,
    // and any other Icon leaves the icons as they are. In headless mode setIconImages does
    // nothing.
    protected void applyIcons()
    {
        List<? extends Image> customIcons = getCustomIcons();
        if (customIcons != null)
            setIconImages(customIcons);
        else
        {
            Icon icon = getDefaultIcon();
            if (icon instanceof ImageIcon)
                setIconImages(Collections.singletonList(((ImageIcon)icon).getImage()));
        }
    }

    // Created on the first call and reused afterwards, so all callers share one WindowMenu per
    // window.
    public WindowMenu getWindowMenu()
    {
        if (windowMenu == null)
            windowMenu = new WindowMenu(this);
        return windowMenu;
    }

    // WindowManager registration follows the frame's visibility: showing registers the window and
    // hiding unregisters it.
    public void setVisible(boolean b)
    {
        if (usesFrame())
            frame.setVisible(b);
        if (b)
            WindowManager.register(this);
        else
            WindowManager.unregister(this);
    }


    /////////////////////////////////////////////////////////////////////////
    // default implementations, can be overridden


    /** Can return null */
    public WindowBase getParentView()
    {
        return getOwnerWindow();
    }

    public abstract String getViewTitle();

    public Icon getDefaultIcon()
    {
        return getFrameIcon();
    }

    /** @return a list of java.awt.Image.  Returns null if default icon is to be used. (default) */
    public List<? extends Image> getCustomIcons()
    {
        return getFrameIconImages();
    }

    /** The icon of the frame; windows override this or getDefaultIcon. */
    public Icon getFrameIcon()
    {
        return FrontendApplication.SPACER_16X16;
    }

    /** The icon images of the frame; windows override this or getCustomIcons. */
    public List<? extends Image> getFrameIconImages()
    {
        return null;
    }

    /** The window this one belongs to; windows override this or getParentView. */
    public WindowBase getOwnerWindow()
    {
        return null;
    }

    /** Secondary windows stay usable while a modal dialog is open. */
    protected boolean isSecondaryWindow()
    {
        return false;
    }

    /**
     * The cascade that places new frames of this kind. By default all windows share one cascade.
     */
    public BaseFrame.Cascade getCascade()
    {
        return sharedCascade;
    }

    /**
     * Shows or hides the window. A shown window is brought to the front.
     */
    public void setActive(boolean active)
    {
        if (usesFrame())
        {
            setVisible(active);
            if (active)
                toFront();
        }
    }

    /** True while the window is on screen. */
    public boolean isShown()
    {
        return isVisible();
    }

    /** Hides the window and releases its frame. */
    public void close()
    {
        if (usesFrame())
        {
            setVisible(false);
            dispose();
        }
    }

    /** True while the window is not on screen. */
    public boolean isHidden()
    {
        return !isVisible();
    }

    /** Whether the window may be closed now; windows ask the user here. */
    public boolean canClose()
    {
        return true;
    }

    /** Sets the title of the frame itself. */
    public void setFrameTitle(String title)
    {
        if (usesFrame())
            frame.setTitle(title);
    }

    /** Makes the panel the content of the window. */
    public void setMainPanel(JPanel mainPanel)
    {
        setContentPane(mainPanel);
    }

    /** Sets the icons of a window that has just been built. */
    protected void initialize()
    {
        applyIcons();
    }

    /** The placement of the window: its bounds and whether it is maximized. */
    public WindowState getState()
    {
        return new WindowState(getBounds(), usesFrame() ? frame.getExtendedState() : Frame.NORMAL);
    }

    public void applyState(WindowState state)
    {
        if (state == null)
            return;
        setBounds(state.getBounds());
        if (usesFrame())
        {
            frame.setExtendedState(state.getExtendedState());
            frame.setIgnoreResize(false);
        }
    }

    /** The placement of a new window: centered or cascaded with its preferred size. */
    protected WindowState getInitialState(boolean center)
    {
        return new WindowState(getDefaultBounds(center), Frame.NORMAL);
    }

    /**
     * Bounds and extended state of a window, handed from one window to the next.
     */
    public static class WindowState
    {
        private final Rectangle bounds;
        private final int extendedState;

        public WindowState(Rectangle bounds, int extendedState)
        {
            this.bounds = new Rectangle(bounds);
            this.extendedState = extendedState;
        }

        public Rectangle getBounds()
        {
            return new Rectangle(bounds);
        }

        public int getExtendedState()
        {
            return extendedState;
        }
    }


    // Removes only the first match of the fixed suffix; a title without it comes back unchanged.
    // The argument is a regular expression, not a literal.
    public String getBaseTitle()
    {
        return getTitle().replaceFirst(" - ZendeNo 6.0.2", "");
    }




    //////////////////////////////////////////////////////////////////////////////////////////////
    // methods below this line delegate directly to frame

    /**
     * Hides the window's content while it is rebuilt, for example while a snapshot loads.
     */
    public void hideContent()
    {
        getContentPane().setVisible(false);
    }

    public void showContent()
    {
        getContentPane().setVisible(true);
    }

    public Container getContentPane()
    {
        // In headless mode this is the panel itself, which setContentPane may have replaced.
        return usesFrame() ? frame.getContentPane() : panel;
    }

    public void setContentPane(Container contentPane)
    {
        if (usesFrame())
            frame.setContentPane(contentPane);
        else
        {
            // The given container replaces the panel outright, so later getBounds, setBounds and
            // getGraphics act on it.
            panel = contentPane;
            panel.validate();
        }
    }

    public JMenuBar getJMenuBar()
    {
        return usesFrame() ? frame.getJMenuBar() : menuBar;
    }

    public void setJMenuBar(JMenuBar menu)
    {
        if (usesFrame())
            frame.setJMenuBar(menu);
        else
            menuBar = menu;
    }

    public boolean isVisible()
    {
        // Always false in headless mode, where there is no window to show.
        return usesFrame() && frame.isVisible();
    }

    public Rectangle getBounds()
    {
        return usesFrame() ? frame.getBounds() : panel.getBounds();
    }

    public void setBounds(Rectangle r)
    {
        if (usesFrame())
            frame.setBounds(r);
        else
            panel.setBounds(r);
    }

    public void setTitle(String s)
    {
        if (usesFrame())
            frame.setTitle(s);
    }

    public String getTitle()
    {
        // Empty in headless mode, where setTitle ignores its argument.
        return usesFrame() ? frame.getTitle() : "";
    }

    public Rectangle getDefaultBounds(boolean keepMainScreen)
    {
        // In headless mode there is no screen to measure, so a fixed 800x600 rectangle at 0,0 is
        // returned.
        return usesFrame() ? frame.computeBounds(keepMainScreen) : new Rectangle(800, 600);
    }

    public void setIconImages(List<? extends Image> images)
    {
        if (usesFrame())
            LafUtils.setIconImages(images, frame);
    }

    public List<? extends Image> getIconImages()
    {
        if (usesFrame())
        {
            // Legacy runtimes wrap the single icon image in a list. Otherwise Window.getIconImages
            // is called by reflection, and any failure is printed and gives an empty list rather
            // than null.
            if (LafUtils.isLegacyJava())
                return Collections.singletonList(frame.getIconImage());
            else
            {
                try
                {
                    return (List<? extends Image>)Window.class.getMethod("getIconImages").invoke(frame);
                }
                catch (Exception e)
                {
                    //noinspection CallToPrintStackTrace
                    e.printStackTrace();
                    return Collections.emptyList();
                }
            }
        }
        else
        {
            return Collections.emptyList();
        }
    }

    public Image getIconImage()
    {
        return usesFrame() ? frame.getIconImage() : null;
    }

    public void setDefaultCloseOperation(int operation)
    {
        if (usesFrame())
            frame.setDefaultCloseOperation(operation);
    }

    public void addWindowListener(WindowListener l)
    {
        if (usesFrame())
            frame.addWindowListener(l);
    }

    public void toFront()
    {
        if (usesFrame())
            frame.toFront();
    }

    public void requestFocus()
    {
        if (usesFrame())
            frame.requestFocus();
    }

    public void dispose()
    {
        if (usesFrame())
            frame.dispose();
    }

    public void pack()
    {
        if (usesFrame())
            frame.pack();
    }

    public JRootPane getRootPane()
    {
        // Null in headless mode; callers need to check.
        return usesFrame() ? frame.getRootPane() : null;
    }

    public Graphics getGraphics()
    {
        return usesFrame() ? frame.getGraphics() : panel.getGraphics();
    }

    public void setCursor(Cursor cursor)
    {
        if (usesFrame())
            frame.setCursor(cursor);
    }


    public void setBounds(int x, int y, int width, int height)
    {
        if (usesFrame())
            frame.setBounds(x, y, width, height);
        else
            panel.setBounds(x, y, width, height);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // Internal classes
    //////////////////////////////////////////////////////////////////////////////////////////////

    public class HelpProvider extends BaseFrame
    {
        /**
         * Each override hands a BaseFrame hook to the enclosing WindowBase, so subclasses
         * configure the frame by overriding WindowBase methods.
         */
        public String getViewTitle()
        {
            return WindowBase.this.getViewTitle();
        }

        @Override
        protected int getDefaultWidth()
        {
            return getPreferredWidth();
        }

        @Override
        protected int getDefaultHeight()
        {
            return getPreferredHeight();
        }

        @Override
        protected boolean isExcludedFromModal()
        {
            return isFixedSize();
        }

        @Override
        protected String getPersistenceKey()
        {
            // The persistence key is the simple class name, so subclasses with the same simple
            // name in different packages share stored state.
            return getSimpleClassName();
        }

        @Override
        protected WindowStateManager.Placement getPositionMode()
        {
            return WindowBase.this.getPositionMode();
        }

        @Override
        protected Class<?> getWindowClass()
        {
            return WindowBase.this.getClass();
        }

        @Override
        public Cascade getCascade()
        {
            return WindowBase.this.getCascade();
        }
    }

    private boolean usesFrame()
    {
        // Asked on every call rather than cached; see the constructor.
        return !FrontendApplication.getInstance().isHeadless();
    }

}
