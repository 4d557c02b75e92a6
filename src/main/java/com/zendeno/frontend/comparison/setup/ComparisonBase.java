package com.zendeno.frontend.comparison.setup;

import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.frontend.ComparisonExportApplication;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.compare.SnapshotSelectionPage;
import com.zendeno.frontend.compare.WizardPage;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.wizard.SnapshotPair;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.snapshots.Snapshot;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * One kind of comparison that the comparison wizard of a group offers, like the objects comparison
 * of the memory group. It supplies the wizard pages, stores their choices in the comparison
 * context and creates the comparison. Comparisons of two snapshots start with a page that chooses
 * them; the others compare all snapshots of the comparison window.
 */
public abstract class ComparisonBase
{
    private AnalysisTask owner;
    private List<WizardPage> pages;
    private SnapshotSelectionPage snapshotPage;

    protected ComparisonBase(AnalysisTask owner)
    {
        this.owner = owner;
        // In export mode every comparison is registered with the command line export when it is
        // created.
        if (FrontendApplication.getInstance().isExportMode())
        {
            ComparisonExportApplication.registerComparison(this);
        }
    }

    public abstract String getTitle();

    public abstract String getDescription();

    protected abstract Comparison createComparison(ComparisonContext context);

    /**
     * The name of the comparison on the command line.
     */
    public String getName()
    {
        return getTypeName();
    }

    public String getTypeName()
    {
        return getShortName();
    }

    public String getShortName()
    {
        return null;
    }

    public AnalysisTask getOwner()
    {
        return owner;
    }

    public AnalysisTask getDialog()
    {
        return owner;
    }

    public ComparisonFrontend getSnapshots()
    {
        return owner.getContext();
    }

    public ComparisonFrontend getSnapshotSource()
    {
        return getSnapshots();
    }

    public ComparisonFrontend getComparisonMode()
    {
        return getSnapshots();
    }

    /**
     * Load flags for the snapshots the wizard reads.
     */
    public int getFlags()
    {
        // Base flags; loadSnapshots adds bit 4 when a heap snapshot is selected.
        return 16;
    }

    public boolean isThreadBased()
    {
        return false;
    }

    public boolean isClassBased()
    {
        return false;
    }

    public boolean isThreadAware()
    {
        return false;
    }

    /**
     * Comparisons whose view is a table (hot spots, objects) export HTML and CSV only.
     */
    protected boolean isTableComparison()
    {
        return false;
    }

    protected boolean isHeapSnapshotSelected()
    {
        return false;
    }

    /**
     * Comparisons of classes or threads compare two snapshots, the others all snapshots.
     */
    public boolean isPairComparison()
    {
        // Equal to the test that adds the snapshot selection page, which makes
        // getComparedSnapshots return two snapshots.
        return isClassBased() || isThreadBased();
    }

    /**
     * Only comparisons that select what they compare in each snapshot can compare a snapshot with
     * itself.
     */
    public boolean isDistinctRequired()
    {
        // Thread comparisons may use the same snapshot twice; the other comparisons need two
        // different ones.
        return !isThreadBased();
    }

    /**
     * The wizard pages of this comparison, created on first use.
     */
    public List<WizardPage> getPages()
    {
        // The list is built only once, so later changes to the flags that add pages do not take
        // effect.
        if (pages == null)
        {
            pages = new ArrayList<WizardPage>();
            // Panels come before tabs, so the snapshot page is always the first page.
            addPanels(pages);
            addTabs(pages);
        }
        return pages;
    }

    protected void addPanels(List<WizardPage> panels)
    {
        if (isPairComparison())
        {
            // Only set here, so getSnapshotPair and getComparedSnapshots act as all-snapshot
            // comparisons until getPages has run.
            snapshotPage = new SnapshotSelectionPage(this, isDistinctRequired());
            panels.add(snapshotPage);
        }
    }

    protected void addTabs(List<WizardPage> tabs)
    {
    }

    public SnapshotSelectionPage getSnapshotPage()
    {
        return snapshotPage;
    }

    /**
     * The compared snapshots: the chosen two, or all snapshots of the comparison window.
     */
    public List<Snapshot> getComparedSnapshots()
    {
        List<Snapshot> snapshots = new ArrayList<Snapshot>();
        if (snapshotPage != null)
        {
            snapshots.add(snapshotPage.getFirstSnapshot());
            snapshots.add(snapshotPage.getSecondSnapshot());
        }
        else
        {
            // All snapshots of the window, in the window's order.
            snapshots.addAll(getSnapshots().getSnapshotList().getAllSnapshots());
        }
        return snapshots;
    }

    public SnapshotPair getSnapshotPair()
    {
        return snapshotPage == null ? null : new SnapshotPair(snapshotPage.getFirstSnapshot(), snapshotPage.getSecondSnapshot());
    }

    protected void putSettings(ComparisonContext context)
    {
        addResultParameters(context);
    }

    protected void addResultParameters(ComparisonContext context)
    {
    }

    protected void addSettings(List<Descriptor2> descriptors)
    {
        addParameters(descriptors);
    }

    protected void addParameters(List<Descriptor2> descriptors)
    {
    }

    public boolean applyProperties(Properties properties, ExportTarget.ExportFormat format)
    {
        return true;
    }

    /**
     * Called with the data of the first compared snapshot once the snapshots are chosen.
     */
    protected void onSnapshotLoaded(ProfileData data)
    {
    }

    /**
     * Called with the data of the second compared snapshot once the snapshots are chosen.
     */
    protected void onSnapshotSaved(ProfileData data)
    {
    }

    /**
     * Reads the chosen snapshots for the pages that offer choices from their contents.
     */
    public void loadSnapshots() throws ProfileException
    {
        SnapshotPair pair = getSnapshotPair();
        // Comparisons without a snapshot page load nothing here.
        if (pair == null)
        {
            return;
        }
        int flags = getFlags() | (isHeapSnapshotSelected() ? 4 : 0);
        ProfileData first = ProfileData.openWithFlags(pair.getFirst().getFile(), flags, null);
        onSnapshotLoaded(first);
        // When the same snapshot was chosen twice it is opened only once, and both callbacks get
        // the same data.
        ProfileData second = pair.getSecond() == pair.getFirst() ? first :
            ProfileData.openWithFlags(pair.getSecond().getFile(), flags, null);
        onSnapshotSaved(second);
    }

    /**
     * Reads all snapshots of the comparison window, for pages that offer only what all of them
     * have in common.
     */
    public void analyze() throws ProfileException
    {
        // reset clears the earlier results, then each snapshot is passed with its index in window
        // order, then applySelection runs on them all.
        reset();
        List<Snapshot> snapshots = getSnapshots().getSnapshotList().getAllSnapshots();
        for (int i = 0; i < snapshots.size(); i++)
        {
            onRequestResult(i, ProfileData.openWithFlags(snapshots.get(i).getFile(), getFlags(), null));
        }
        applySelection();
    }

    public void reset()
    {
    }

    public void onRequestResult(int index, ProfileData data) throws ProfileException
    {
    }

    public void applySelection() throws ProfileException
    {
    }

    /**
     * Called when the wizard opens, since the snapshots may have changed.
     */
    public void resetSelection()
    {
        updateBookmarks();
    }

    public void updateBookmarks()
    {
    }

    public boolean isBookmarkMode()
    {
        return false;
    }

    /**
     * Creates the pages and takes over the snapshot selection of the comparison window.
     */
    public void prepare()
    {
        for (WizardPage page : getPages())
        {
            page.updateSelection();
        }
        resetSelection();
    }

    /**
     * Checks that the comparison window holds the snapshots this comparison needs.
     */
    public boolean hasSnapshots(List<File> files)
    {
        // Pair comparisons need one snapshot, the others two; both the window and the given files
        // must have that many.
        int required = isPairComparison() ? 1 : 2;
        if (getSnapshots().getSnapshotList().getAllSnapshots().size() < required || files.size() < required)
        {
            System.err.println("The comparison \"" + getName() + "\" needs at least " + required + " snapshot files.");
            return false;
        }
        return true;
    }

    /**
     * The command line options of this comparison.
     */
    public List<Descriptor2> getExportOptions()
    {
        // The pages add their options, so they must exist.
        getPages();
        List<Descriptor2> options = new LinkedList<Descriptor2>();
        // The format option always comes first; table comparisons offer no xml.
        options.add(new Descriptor2("format", isTableComparison() ? "html|csv" : "html|csv|xml",
            "Determines the output format of the exported file. If not present, the export format will be determined from the extension of the output file."));
        addSettings(options);
        return options;
    }

    /**
     * Sets up the comparison from command line options.
     */
    public boolean exportTo(Properties properties, ExportTarget.ExportFormat format)
    {
        try
        {
            // The snapshots are read before the properties are applied, so the pages can check the
            // properties against their contents.
            loadSnapshots();
        }
        catch (ProfileException e)
        {
            System.err.println(e.getMessage());
            // On a read failure the properties are not applied.
            return false;
        }
        return applyProperties(properties, format);
    }

    /**
     * Stores the choices of all pages and creates the comparison.
     */
    public Comparison newComparison()
    {
        for (WizardPage page : getPages())
        {
            // Every page is reset before the settings are stored, so the context gets the values
            // after that reset.
            page.resetScopeDefault();
        }
        // The compared snapshots are fixed here; later changes in the window do not affect this
        // comparison.
        ComparisonContext context = new ComparisonContext(getTitle(), getComparedSnapshots());
        putSettings(context);
        return createComparison(context);
    }

    @Override
    public String toString()
    {
        return getTitle();
    }
}
