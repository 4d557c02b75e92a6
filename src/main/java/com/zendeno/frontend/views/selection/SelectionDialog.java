/*
 * Dialog that hosts a SelectionPanel over another dialog and takes its title, help key, content
 * and base size from the panel. As the panel's SelectionHost it exposes the OK button, which the
 * trees enable or disable. It also provides a close hook that a double-click on a class uses to
 * confirm. getSelection then reads the chosen class filter from the panel.
 */
package com.zendeno.frontend.views.selection;

import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.frontend.ui.CallTreeSelector;
import com.ui.widgets.ButtonDialog;
import com.ui.widgets.ThemedDialog;

import javax.swing.JButton;
import javax.swing.JComponent;

public class SelectionDialog extends ButtonDialog implements SelectionPanel.SelectionHost
{
    private SelectionPanel panel;

    public SelectionDialog(ThemedDialog owner, CallTreeSelector.TreeRoots state)
    {
        this(owner, state, false);
    }

    public SelectionDialog(ThemedDialog owner, CallTreeSelector.TreeRoots state, boolean packageMode)
    {
        super(owner);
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

    protected String getHelpKey()
    {
        return panel.getSelectionKey();
    }

    protected String getDialogTitle()
    {
        return panel.getTitle();
    }

    protected JComponent createContent()
    {
        return panel;
    }

    public ClassFilter getSelection()
    {
        return panel.getSelection();
    }

    public void setVisible(boolean visible)
    {
        if (visible) {
            // The trees are reloaded from the TreeRoots before each showing, so a reopened dialog
            // reflects the current roots while keeping expanded and selected paths where they
            // still apply.
            panel.refresh();
        }
        super.setVisible(visible);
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
