package com.zendeno.frontend.allocationviews;

import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.views.FrontendModel;
import com.zendeno.frontend.views.ViewRegistry;

import java.awt.BorderLayout;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

/**
 * A tab of the memory section that hosts one allocation view (allocation call tree or allocation
 * hot spots) and passes the section's life cycle, the menus and the exports on to it.
 */
public abstract class AllocationsViewBase extends DockableView<SessionWindow> implements ViewRegistry, AbstractGraphExporter.Delegate
{
    /**
     * Set in buildComponents; every method here except isViewEnabled uses it without a null check,
     * so they need buildComponents to have run.
     */
    private AllocationView view;

    protected AllocationsViewBase(FrontendModel frontend)
    {
        super(frontend);
        initialize(getTabTitle());
    }

    /** Creates the hosted view. */
    protected abstract AllocationView createView();

    /** The title of the tab. */
    protected abstract String getTabTitle();

    public FrontendModel getFrontendRef()
    {
        // The parent tabs must be a FrontendModel, or this cast throws.
        return (FrontendModel) getParentTabs();
    }

    public AllocationView getView()
    {
        return view;
    }

    public AbstractGraphExporter<?> getExporter()
    {
        return view;
    }

    public boolean isViewEnabled(String viewId)
    {
        return view != null && view.isEnabledFor(viewId);
    }

    // ---- selection of the shown allocations ------------------------------------------------------

    public boolean selectClasses(HeapObjectRef[] classes, ObjectScope liveness)
    {
        ClassFilter filter = new ClassFilter(classes, getModel().getMainPanel().getClassLookup());
        // One class is named by its label, more by their number, e.g. three classes give "3
        // classes" and an empty array "0 classes".
        return select(filter, classes.length == 1 ? classes[0].getLabel(getModel().getMainPanel().getClassLookup()) : classes.length + " classes", liveness);
    }

    public boolean selectPackage(String packageName, ObjectScope liveness)
    {
        return select(new ClassFilter(packageName), "Package " + packageName, liveness);
    }

    public boolean selectAll()
    {
        // Keeps the liveness the view already has; only the classes go back to all.
        return select(ClassFilter.ALL_CLASSES, "All classes", view.getLiveness());
    }

    /** Shows the allocations of the given classes and liveness and asks for them. */
    private boolean select(ClassFilter filter, String objectText, ObjectScope liveness)
    {
        // Filter and liveness are set before requestData so that the request carries them.
        view.setSelectedSnapshot(filter);
        view.setLivenessMode(liveness);
        view.addFilter(objectText, liveness.getLabel());
        view.requestData(false, false, false);
        // Always true.
        return true;
    }

    /** True while the tab is shown, so that data updates are requested for it. */
    public boolean isEnabledAndDefault()
    {
        return isShowing();
    }

    public void setWaiting(boolean waiting)
    {
        if (waiting)
        {
            showWaitCursor();
        }
        else
        {
            hideWaitCursor();
        }
    }

    /** Shows the tree of the last reply again. */
    public void updateTree()
    {
        // Nothing to show again until a tree has arrived.
        if (view.getCallTree() != null)
        {
            view.reload();
        }
    }

    /** Asks for new data. */
    public void updateView()
    {
        view.requestData(false, false, false);
    }

    public void clearSelection()
    {
        // The tree container may have no current view yet, so there is no tree selection to clear.
        if (view.getTreeContainer().getCurrentView() != null)
        {
            view.getTreeContainer().getCurrentView().getTree().clearSelection();
        }
    }

    // ---- life cycle and menus --------------------------------------------------------------------

    @Override
    protected void buildComponents()
    {
        super.buildComponents();
        // Created here, before layoutComponents adds it to the content panel.
        view = createView();
    }

    @Override
    protected void layoutComponents()
    {
        super.layoutComponents();
        getContentPanel().add(view, BorderLayout.CENTER);
    }

    @Override
    public void refresh()
    {
        super.refresh();
        // The hosted view is refreshed after the tab, then again only if it is live.
        view.refresh();
        view.refreshIfLive();
    }

    @Override
    public JMenuItem[] getMenuItems()
    {
        return view.getMenuItems();
    }

    @Override
    public AbstractButton[] getButtons()
    {
        return view.getButtons();
    }

    @Override
    public void startView()
    {
        // In all life cycle calls the tab goes first, then the hosted view.
        super.startView();
        view.startView();
    }

    @Override
    public void resetView()
    {
        super.resetView();
        view.resetView();
    }

    @Override
    public void stopView()
    {
        super.stopView();
        view.stopView();
    }

    @Override
    public void showView()
    {
        super.showView();
        view.showView();
    }

    @Override
    public void hideView()
    {
        super.hideView();
        view.hideView();
    }

    @Override
    public void suspendView()
    {
        super.suspendView();
        view.suspendView();
    }
}
