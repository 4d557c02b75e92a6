package com.zendeno.frontend.snapshots;

import com.ui.widgets.ToolbarAction;
import com.ui.widgets.WindowChoice;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.SnapshotFormat;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison3.ComparisonAction;
import com.zendeno.frontend.comparison3.CpuComparisonAction;
import com.zendeno.frontend.comparison3.MemoryComparisonAction;
import com.zendeno.frontend.comparison3.TelemetryComparisonAction;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.window.ModelPanelBase;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * The window that compares snapshots: the list of snapshot files on the left, the comparisons as
 * tabs on the right, and a toolbar action for the wizard of each comparison group.
 */
public class ComparisonFrontend extends FrontendView
{
    public static final Icon COMPARE_ICON = FrontendApplication.loadIcon("compare_16.png");
    public static final Icon COMPARE_ICON_LARGE = FrontendApplication.loadIcon("compare_24.png");
    private static final Icon ADD_ICON = FrontendApplication.loadIcon("add_snapshot_16.png");

    private SnapshotList snapshotList;
    private SnapshotPanel snapshotPanel;
    private Comparisons comparisons;
    private List<ComparisonAction> comparisonActions;
    private ModelPanelBase statusPanel;
    private List<String> viewFilters = new ArrayList<String>();
    private boolean defined;

    public ComparisonFrontend()
    {
        // Created before initWindow: the SnapshotPanel made in addExtraContent wraps this list and
        // shares its selection model.
        snapshotList = new SnapshotList();
        initWindow(false);
        // The command line export finds the comparisons by name, so they must exist right away.
        if (FrontendApplication.getInstance().isExportMode())
        {
            for (ComparisonAction action : comparisonActions)
            {
                action.getView().initialize();
            }
        }
        // Set last, so isDefined stays false while the constructor runs.
        defined = true;
    }

    /**
     * True once the window is fully set up.
     */
    public boolean isDefined()
    {
        return defined;
    }

    @Override
    protected void createActions()
    {
        super.createActions();
        // The order here is the order of the comparison buttons in the toolbar.
        comparisonActions = new ArrayList<ComparisonAction>();
        comparisonActions.add(new MemoryComparisonAction(this));
        comparisonActions.add(new CpuComparisonAction(this));
        comparisonActions.add(new TelemetryComparisonAction(this));
        for (ComparisonAction action : comparisonActions)
        {
            registerAction(action);
        }
    }

    public List<ComparisonAction> getComparisonActions()
    {
        return comparisonActions;
    }

    @Override
    protected void addExtraToolItems(JToolBar toolBar, boolean embedded)
    {
        toolBar.add(new AddSnapshotsAction().createButton(true));
        toolBar.addSeparator();
        for (ComparisonAction action : comparisonActions)
        {
            toolBar.add(action.createButton(true));
        }
        toolBar.addSeparator();
    }

    @Override
    protected void addExtraContent(JPanel mainPanel)
    {
        snapshotPanel = new SnapshotPanel();
        comparisons = new Comparisons();
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, snapshotPanel, comparisons);
        // 250 matches the preferred width of SnapshotPanel.
        splitPane.setDividerLocation(250);
        mainPanel.add(splitPane, BorderLayout.CENTER);
        statusPanel = new ModelPanelBase(this)
        {
        };
        mainPanel.add(statusPanel, BorderLayout.SOUTH);
    }

    public SnapshotPanel getSnapshotPanel()
    {
        return snapshotPanel;
    }

    public SnapshotList getSnapshotList()
    {
        return snapshotList;
    }

    public SnapshotList getSnapshots()
    {
        return snapshotList;
    }

    public Comparisons getComparisons()
    {
        return comparisons;
    }

    /**
     * Adds a snapshot file to the list.
     */
    public Snapshot openSnapshot(File file)
    {
        return snapshotList.add(file);
    }

    /**
     * Computes the comparison in the background and shows it as a new tab.
     */
    public void runComparison(final Comparison comparison)
    {
        // The cursor is reset on the event thread on success and failure alike.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Thread thread = new Thread("Comparison")
        {
            @Override
            public void run()
            {
                Exception failure = null;
                try
                {
                    comparison.compute(null);
                }
                catch (Exception e)
                {
                    failure = e;
                }
                // failure is assigned twice and so cannot be captured by the inner class; error is
                // its final copy.
                final Exception error = failure;
                // The tab and the error message are created on the event thread, as Swing
                // requires.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        setCursor(Cursor.getDefaultCursor());
                        if (error != null)
                        {
                            FrontendApplication.showMessage(getFrame(), "The comparison could not be calculated:\n\n" +
                                error.getMessage(), JOptionPane.ERROR_MESSAGE);
                        }
                        else
                        {
                            comparisons.add(comparison);
                        }
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * The package filters of the views: with filters set, only names in those packages are shown.
     */
    public void setViewFilters(List<String> filters)
    {
        // The list is copied, so the filters change only through this method, which also refreshes
        // the views.
        viewFilters = new ArrayList<String>(filters);
        refresh();
    }

    public List<String> getViewFilters()
    {
        return viewFilters;
    }

    public boolean accepts(String name)
    {
        // With no filters, every name is shown.
        if (viewFilters.isEmpty())
        {
            return true;
        }
        for (String filter : viewFilters)
        {
            // This is a plain prefix test: the filter "com.foo" also accepts "com.foobar.Main".
            if (name.startsWith(filter))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean allowsDocking()
    {
        return false;
    }

    /**
     * The busy state is ignored; runComparison shows the wait cursor itself.
     */
    @Override
    public void setBusy(boolean isBusy)
    {
    }

    @Override
    public void refresh()
    {
        // Comparisons whose view is null are skipped.
        for (Comparison comparison : comparisons.getComparisons())
        {
            if (comparison.getView() != null)
            {
                comparison.getView().refresh();
            }
        }
    }

    @Override
    protected String getTitleText()
    {
        return "ZendeNo Snapshot Comparison";
    }

    @Override
    protected String getMenuName()
    {
        return "Comparison";
    }

    @Override
    public ModelPanelBase getPanel()
    {
        return statusPanel;
    }

    /**
     * Comparison views are added through Comparisons, not here.
     */
    @Override
    public void addItem(DockableView panel)
    {
    }

    @Override
    public void removeItem(DockableView panel)
    {
    }

    @Override
    public void setTitle(String title)
    {
        setFrameTitle(title);
    }

    @Override
    public void setStatus(String text)
    {
        statusPanel.setMessage(text);
    }

    /**
     * An empty comparison window is reused, one with comparisons only after asking.
     */
    @Override
    public WindowChoice getCloseResult()
    {
        // With no comparisons, the window is reused without asking.
        if (comparisons.getComparisons().isEmpty())
        {
            return WindowChoice.THIS_WINDOW;
        }
        return FrontendApplication.askChoice(getFrame(),
            "This window is currently in use. Do you want to open a new window or use this window?\n\n" +
                "If you select \"This Window\", the current comparisons will be closed.",
            WindowChoice.NEW_WINDOW, WindowChoice.CANCEL, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * The list of compared snapshot files.
     */
    public class SnapshotPanel extends JPanel
    {
        private JList list;

        public SnapshotPanel()
        {
            super(new BorderLayout());
            list = new JList(snapshotList);
            // The list uses the SnapshotList's selection model, so a selection read from the model
            // matches the list.
            list.setSelectionModel(snapshotList.getSelectionModel());
            add(new JScrollPane(list), BorderLayout.CENTER);
            setPreferredSize(new Dimension(250, 400));
        }

        public SnapshotList getSnapshotModel()
        {
            return snapshotList;
        }

        public JList getList()
        {
            return list;
        }
    }

    /**
     * Adds snapshot files chosen in a file chooser to the list.
     */
    private class AddSnapshotsAction extends ToolbarAction
    {
        public AddSnapshotsAction()
        {
            putValue(NAME, "Add Snapshots");
            putValue(SMALL_ICON, ADD_ICON);
            putValue(SHORT_DESCRIPTION, "Add snapshot files to the list of compared snapshots");
            putValue("toolbarText", new String[] {"Add", "Snapshots"});
        }

        public void actionPerformed(ActionEvent event)
        {
            JFileChooser chooser = new JFileChooser();
            // Each chosen file is added in turn, in the order the chooser returns them.
            chooser.setMultiSelectionEnabled(true);
            SnapshotFormat.configureChooser(chooser);
            if (chooser.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION)
            {
                for (File file : chooser.getSelectedFiles())
                {
                    openSnapshot(file);
                }
            }
        }
    }

    /**
     * The comparisons of this window, one tab each.
     */
    public class Comparisons extends ComparisonSettings<ComparisonFrontend>
    {
        private Map<Comparison, DockableView<ComparisonFrontend>> views = new HashMap<Comparison, DockableView<ComparisonFrontend>>();
        private List<Comparison> comparisonList = new ArrayList<Comparison>();

        public Comparisons()
        {
            // Comparisons are always available; the holder has no state, so copy returns the
            // holder itself.
            super(ComparisonFrontend.this, new TreeModelHolder<ComparisonFrontend>()
            {
                public boolean isAvailable(ComparisonFrontend window)
                {
                    return true;
                }

                public String getUnavailableMessage(ComparisonFrontend window)
                {
                    return null;
                }

                public Icon getUnavailableIcon(ComparisonFrontend window)
                {
                    return null;
                }

                public ToolbarAction getUnavailableAction(ComparisonFrontend window)
                {
                    return null;
                }

                public TreeModelHolder<ComparisonFrontend> copy()
                {
                    return this;
                }
            });
            initialize("Comparisons");
            update();
        }

        @Override
        public String getViewTitle()
        {
            return "Comparisons";
        }

        public List<Comparison> getComparisons()
        {
            // A copy is returned, so callers may iterate while comparisons are added or removed.
            return new ArrayList<Comparison>(comparisonList);
        }

        public void add(Comparison comparison)
        {
            // The view is registered under its comparison, which is the key that remove and rename
            // use.
            DockableView<ComparisonFrontend> view = comparison.getView();
            comparisonList.add(comparison);
            views.put(comparison, view);
            addView(comparison.getTitle(), view);
            setSelectedView(view);
            revalidate();
            repaint();
        }

        public void remove(Comparison comparison)
        {
            // Removing a comparison that was not added here changes nothing.
            DockableView<ComparisonFrontend> view = views.remove(comparison);
            comparisonList.remove(comparison);
            if (view != null)
            {
                removeView(view);
            }
        }

        public void rename(Comparison comparison)
        {
            DockableView<ComparisonFrontend> view = views.get(comparison);
            if (view != null)
            {
                renameView(comparison.getTitle(), view);
            }
        }
    }
}
