/*
 * Shows an undocked DockableView in its own window, with a toolbar and a View menu built from the
 * actions of the view's model. The view is added to the content pane only when the window goes
 * from hidden to shown. When the window is hidden, the view is removed and its extra menu items
 * and tool buttons are cleared. Closing the window only asks the view to stop being undocked.
 * Every ViewWindow places itself with one static cascade.
 */
package com.zendeno.frontend.window;

import com.zendeno.frontend.FrontendView;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.ShortcutMenu;
import com.zendeno.frontend.ui.DockableView;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class ViewWindow extends WindowBase
{
    /**
     * Every ViewWindow shares this cascade, and resetCommands resets it.
     */
    private static BaseFrame.Cascade commands = new BaseFrame.Cascade();

    private DockableView view;
    private JToolBar toolBar;
    private JMenu viewMenu;
    /**
     * These start as empty arrays, so the first setMenuItems or setToolButtons call has an old set
     * to replace.
     */
    private JMenuItem[] menuItems = FrontendView.EMPTY_MENU_ITEMS;
    private AbstractButton[] toolButtons = FrontendView.EMPTY_BUTTONS;

    public static void resetCommands()
    {
        commands.reset();
    }


    //////////////////////////////////////////////////////////////////////////////////
    // public methods
    //////////////////////////////////////////////////////////////////////////////////

    public ViewWindow(DockableView view)
    {
        // view must be assigned before the builders run, since each of them reads view.getModel().
        this.view = view;

        buildToolBar();
        buildMenu();
        configureWindow();
        addCloseHandler();
    }

    @Override
    public String getViewTitle()
    {
        return view.getTitle();
    }

    public DockableView getView()
    {
        return view;
    }

    @Override
    public BaseFrame.Cascade getCascade()
    {
        return commands;
    }

    @Override
    public void setVisible(boolean b)
    {
        // Only on a change from hidden to shown, the view's current size becomes its preferred
        // size so that pack fits the window around it. Default bounds are then applied.
        if (b && !isVisible())
        {
            view.setVisible(true);
            view.setPreferredSize(view.getSize());
            getContentPane().add(view, BorderLayout.CENTER);
            pack();
            setBounds(getDefaultBounds(false));
        }

        super.setVisible(b);

        // After hiding, the view is detached and the view-specific menu items and tool buttons are
        // cleared.
        if (!b)
        {
            getContentPane().remove(view);
            setMenuItems(FrontendView.EMPTY_MENU_ITEMS);
            setToolButtons(FrontendView.EMPTY_BUTTONS);
        }
    }


    public void setToolButtons(AbstractButton[] buttons)
    {
        // The helper receives both the old and the new buttons, and the field keeps the new ones
        // for the next replacement.
        FrontendView.setToolBarButtons(toolBar, toolButtons, buttons);
        toolButtons = buttons;
    }

    public void setMenuItems(JMenuItem[] items)
    {
        FrontendView.setMenuItems(viewMenu, menuItems, items);
        menuItems = items;
    }

    @Override
    public WindowBase getParentView()
    {
        // The parent is the view's model, which is a FrontendView.
        return view.getModel();
    }

    //////////////////////////////////////////////////////////////////////////////////
    // protected methods
    //////////////////////////////////////////////////////////////////////////////////

    @Override
    protected int getPreferredWidth()
    {
        // The frame is given -1 as its default width and height, and setVisible sizes the window
        // with pack instead.
        return -1;
    }

    @Override
    protected int getPreferredHeight()
    {
        return -1;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // private methods
    //////////////////////////////////////////////////////////////////////////////////

    private void buildToolBar()
    {
        toolBar = new JToolBar();
        toolBar.setFloatable(false);

        FrontendView applicationWindow = view.getModel();
        toolBar.add(applicationWindow.getUpdatesAction().createButton(true));
        toolBar.add(applicationWindow.getToolbarViewAction().createButton(true));
        toolBar.add(applicationWindow.getHelpContentsAction().createButton(true));
        toolBar.addSeparator();
    }

    private void buildMenu()
    {
        JMenuBar bar = new JMenuBar();

        FrontendView applicationWindow = view.getModel();
        viewMenu = new ShortcutMenu("View");
        viewMenu.setMnemonic('V');
        viewMenu.addSeparator();
        viewMenu.add(applicationWindow.getToolbarViewAction()).setAccelerator(KeyStroke.getKeyStroke('T', ShortcutMenu.menuShortcutMask));

        bar.add(viewMenu);
        bar.add(getWindowMenu());
        setJMenuBar(bar);
    }

    private void configureWindow()
    {
        setIconImages(view.getModel().getIconImages());
        setTitle(view.getModel().getTitle() + " - " + view.getName());

        // Closing does nothing by itself; the listener from addCloseHandler handles the close
        // request.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(toolBar, BorderLayout.NORTH);
    }

    private void addCloseHandler()
    {
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                // A close request only clears the view's undocked state.
                view.setUndocked(false);
            }
        });
    }
}
