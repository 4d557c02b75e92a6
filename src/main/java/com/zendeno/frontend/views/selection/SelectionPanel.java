/*
 * Panel for choosing a class, package or array from trees built on CallTreeSelector.TreeRoots. In
 * package mode it shows only the class tree; otherwise a tab pane holds a class tree and an array
 * tree, and the selected tab supplies the result. The trees start empty and are filled by refresh.
 * After each refresh or tab switch the host's OK button is set to match the visible tree's
 * selection.
 */
package com.zendeno.frontend.views.selection;

import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.frontend.ui.CallTreeSelector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class SelectionPanel extends JPanel
{
    private static final String selectionKey = "zendeno.views.memory.packageSelection";

    private static final int preferredWidth = 400;
    private static final int preferredHeight = 400;

    /**
     * Implemented by the window or dialog holding the panel; the trees call close on a
     * double-click and enable or disable the OK button.
     */
    public interface SelectionHost
    {
        public void close();
        public JButton getOkButton();
    }

    private SelectionHost host;
    private CallTreeSelector.TreeRoots state;
    private boolean packageMode;

    private SelectionTreePanel classTree;
    private SelectionTreePanel arrayTree;

    private JTabbedPane tabs;

    public SelectionPanel(SelectionHost host, CallTreeSelector.TreeRoots state, boolean packageMode)
    {
        this.host = host;
        this.state = state;
        this.packageMode = packageMode;
        buildTabs();
        buildLayout();
    }

    public CallTreeSelector.TreeRoots getState()
    {
        return state;
    }

    public SelectionHost getHost()
    {
        return host;
    }

    public boolean isPackageMode()
    {
        return packageMode;
    }

    /**
     * In normal mode the filter comes from whichever tab is selected, so switching tabs changes
     * the result. It is null when that tree has no usable selection.
     */
    public ClassFilter getSelection()
    {
        if (packageMode) {
            return classTree.getSelectionFilter();
        }
        else {
            return ((SelectionTreePanel) tabs.getSelectedComponent()).getSelectionFilter();
        }
    }

    public void refresh()
    {
        // Array roots are loaded only outside package mode, where the array tree exists.
        classTree.setRoot(state.getClassRoots());
        if (!packageMode) {
            arrayTree.setRoot(state.getArrayRoots());
        }
        // Re-evaluates the OK button after the roots change, since the reloaded trees may keep or
        // lose the selection.
        syncArrayTab();
    }

    int getPreferredWidth()
    {
        return preferredWidth;
    }

    int getPreferredHeight()
    {
        return preferredHeight;
    }

    String getTitle()
    {
        return "Select a Class" + (packageMode ? "" : ", Package or Array");
    }

    String getSelectionKey()
    {
        return selectionKey;
    }

    /**
     * Outside package mode the tab pane is created here and must exist before buildLayout adds it.
     * In package mode tabs and arrayTree stay null, and every use of them is guarded by
     * packageMode.
     */
    protected void buildTabs()
    {
        classTree = new SelectionTreePanel(this, false);
        if (!packageMode) {
            arrayTree = new SelectionTreePanel(this, true);

            tabs = new JTabbedPane();
            tabs.addTab("Classes" + (packageMode ? "" : " and packages"), classTree);
            tabs.addTab("Arrays", arrayTree);

            // A tab switch updates the OK button for the tree that is now shown.
            tabs.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e)
                {
                    syncArrayTab();
                }
            });
        }
    }

    private void syncArrayTab()
    {
        if (!packageMode) {
            ((SelectionTreePanel) tabs.getSelectedComponent()).updateButtons();
        }
    }

    protected void buildLayout()
    {
        // One growing column: the tree area takes the growing first row and the hint label sits
        // below it.
        setLayout(new MigLayout("insets 0", "[grow]", "[grow][]"));
        add(packageMode ? classTree : tabs, "grow, wrap");
        add(new JLabel("Type into the tree to start quick search"), "wrap");
    }
}
