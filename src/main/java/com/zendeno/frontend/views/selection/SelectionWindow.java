package com.zendeno.frontend.views.selection;

import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.ui.CallTreeSelector;
import com.ui.widgets.ButtonDialog;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Window host for SelectionPanel over a session window's frame, working the same way as
 * SelectionDialog (which is opened over another dialog).
 */
public class SelectionWindow extends ButtonDialog implements SelectionPanel.SelectionHost
{
    private SelectionPanel panel;

    public SelectionWindow(FrontendView owner, CallTreeSelector.TreeRoots state)
    {
        this(owner, state, false);
    }

    public SelectionWindow(FrontendView owner, CallTreeSelector.TreeRoots state, boolean packageMode)
    {
        super(owner.getWindow());
        // Must be created before initDialog, which reads the content, title and size from the
        // panel.
        panel = new SelectionPanel(this, state, packageMode);
        initDialog();
    }

    public JButton getOkButton()
    {
        return super.getOkButton();
    }

    /**
     * Closing through a double-click runs confirm, as OK does.
     */
    public void close()
    {
        confirm();
    }

    protected JComponent createContent()
    {
        return panel;
    }

    protected String getHelpKey()
    {
        return panel.getSelectionKey();
    }

    protected String getDialogTitle()
    {
        return panel.getTitle();
    }

    public ClassFilter getSelection()
    {
        return panel.getSelection();
    }

    /**
     * The trees are reloaded before the window becomes visible.
     */
    public void setDialogVisible(boolean visible)
    {
        if (visible) {
            panel.refresh();
        }
        setVisible(visible);
    }

    /** Same as setDialogVisible (returns when the modal window is closed). */
    public void onVisibilityChanged(boolean visible)
    {
        setDialogVisible(visible);
    }

    public boolean wasCancelled()
    {
        return isCancelled();
    }

    public ClassFilter getSelectedFilter()
    {
        return getSelection();
    }

    protected int getBaseWidth()
    {
        return panel.getPreferredWidth();
    }

    protected int getBaseHeight()
    {
        return panel.getPreferredHeight();
    }
}
