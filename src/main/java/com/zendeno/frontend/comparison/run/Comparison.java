package com.zendeno.frontend.comparison.run;

import com.zendeno.core.comm.events.ProgressListener;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.ToolItem;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * One comparison of snapshots as it was set up in the comparison wizard. compute opens every
 * snapshot of the context in order and hands it to loadResult, then load builds the result and the
 * view that the comparison window shows as a tab.
 */
public abstract class Comparison
{
    private ComparisonContext context;
    private ComparisonFrontend frontend;
    private String title;
    private AbstractGraphExporter<ComparisonFrontend> view;

    protected Comparison(ComparisonContext context, ComparisonFrontend frontend)
    {
        this.context = context;
        this.frontend = frontend;
        this.title = context.getTitle();
    }

    /**
     * Key of the view settings and of the help topic of this comparison.
     */
    public abstract String getSettingsKey();

    protected abstract AbstractGraphExporter<ComparisonFrontend> createView();

    /**
     * Load flags for the snapshots of this comparison, see AgentConnector.FLAG_ALL_BITS.
     */
    public int getFlags()
    {
        return 0;
    }

    /**
     * Reads the wizard settings from the context before any snapshot is loaded.
     */
    public void readSettings()
    {
    }

    /**
     * Called once per compared snapshot, in the order of the context's snapshots.
     */
    public void loadResult(int index, ProfileData data) throws ProfileException
    {
    }

    /**
     * Called after all snapshots were loaded; creates the view.
     */
    public void load() throws ProfileException
    {
        // On the event thread createView runs directly, since invokeAndWait cannot be called from
        // that thread.
        if (SwingUtilities.isEventDispatchThread())
        {
            view = createView();
        }
        else
        {
            try
            {
                // invokeAndWait blocks until createView has run, so view is set when load returns.
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        view = createView();
                    }
                });
            }
            catch (InterruptedException e)
            {
                throw new ProfileException(e);
            }
            catch (InvocationTargetException e)
            {
                // Passes on the exception that createView threw, not the wrapper.
                throw new ProfileException(e.getCause());
            }
        }
    }

    /**
     * Reads the settings first, then opens the snapshots one at a time in context order, then
     * builds the view.
     */
    public void compute(ProgressListener listener) throws ProfileException
    {
        readSettings();
        List<com.zendeno.frontend.snapshots.Snapshot> snapshots = context.getSnapshots();
        for (int i = 0; i < snapshots.size(); i++)
        {
            File file = snapshots.get(i).getFile();
            ProfileData data = ProfileData.openWithFlags(file, getFlags(), listener);
            try
            {
                // loadResult must take what it needs from data before it returns, because data is
                // detached right after.
                loadResult(i, data);
            }
            finally
            {
                // In finally, so each snapshot is released even when loadResult throws.
                data.detach();
            }
        }
        load();
    }

    public ComparisonFrontend getFrontend()
    {
        return frontend;
    }

    public ComparisonContext getSettings()
    {
        return context;
    }

    public ComparisonContext getSettingsMap()
    {
        return context;
    }

    public ComparisonSettings<ComparisonFrontend> getComparisonSettings()
    {
        return frontend.getComparisons();
    }

    public AbstractGraphExporter<ComparisonFrontend> getView()
    {
        return view;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * The aggregation level chosen in the wizard, or null for comparisons without one.
     */
    public GroupingMode getAggregation()
    {
        return (GroupingMode)readSetting("aggregationLevel", context.getMap());
    }

    public static Object readSetting(String key, Map map)
    {
        // Every value in the map must be a SettingsMap, or this cast fails.
        SettingsMap setting = (SettingsMap)map.get(key);
        // Null both for a missing key and for a setting stored with a null value.
        return setting == null ? null : setting.getValue();
    }

    protected Object getSetting(String key, Map map)
    {
        return readSetting(key, map);
    }

    /**
     * A stored null value also yields defaultValue.
     */
    protected Object readSettingOrDefault(String key, Map map, Object defaultValue)
    {
        Object value = readSetting(key, map);
        return value == null ? defaultValue : value;
    }

    /**
     * The session settings that were saved with the snapshot.
     */
    protected ProfilingSession readSession(ProfileData data)
    {
        ProfilingSession session = new ProfilingSession();
        Snapshot snapshot = data.getSnapshotModel();
        // XML-format snapshots and snapshots without content give a new session with default
        // settings.
        if (!snapshot.isXmlFormat() && snapshot.getContent() != null)
        {
            session.loadFromString(snapshot.getContent());
        }
        return session;
    }

    protected ProfilingSession getSession(ProfileData data)
    {
        return readSession(data);
    }

    /**
     * The info rows of the view: the compared snapshots and every labelled setting.
     */
    public void addToolItems(List<ToolItem> items)
    {
        List<com.zendeno.frontend.snapshots.Snapshot> snapshots = context.getSnapshots();
        for (int i = 0; i < snapshots.size(); i++)
        {
            // Rows are numbered from 1, e.g. the second snapshot shows as "Snapshot 2".
            items.add(new ToolItem("Snapshot " + (i + 1), snapshots.get(i).getFile().getPath()));
        }
        // Labelled settings follow in the order the wizard put them.
        for (SettingsMap setting : context.getMap().values())
        {
            if (setting.getLabel() != null)
            {
                items.add(new ToolItem(setting.getLabel(), setting.toString(), setting.getIcon()));
            }
        }
    }

    public void close()
    {
        frontend.getComparisons().remove(this);
    }

    public void rename()
    {
        Object newTitle = JOptionPane.showInputDialog(frontend.getWindow(), "Comparison name:", "Rename Comparison",
            JOptionPane.PLAIN_MESSAGE, null, null, title);
        // A cancelled dialog gives null and a blank name is rejected; either way the title stays.
        if (newTitle != null && newTitle.toString().trim().length() > 0)
        {
            // Surrounding blanks are dropped, e.g. "  Run A " becomes "Run A".
            title = newTitle.toString().trim();
            frontend.getComparisons().rename(this);
        }
    }

    public Exporter getExporter()
    {
        return new Exporter();
    }

    /**
     * Writes the view of a computed comparison to a file, as the command line export does.
     */
    public class Exporter
    {
        private boolean result;

        public boolean configure(final Properties properties, final ExportTarget.ExportFormat format)
        {
            runOnEventThread(new Runnable()
            {
                public void run()
                {
                    // invokeAndWait finishes the runnable before returning, so result is set when
                    // configure reads it.
                    result = view.loadFormat(properties, format);
                }
            });
            return result;
        }

        public File run(final ExportTarget target)
        {
            // A one-element array, because the anonymous class cannot assign a local variable.
            final File[] file = new File[1];
            runOnEventThread(new Runnable()
            {
                public void run()
                {
                    file[0] = view.writeFile(target);
                }
            });
            return file[0];
        }
    }

    /**
     * Runs the view code on the event thread and waits for it; invokeAndWait cannot be called from
     * that thread itself.
     */
    private static void runOnEventThread(Runnable runnable)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            runnable.run();
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(runnable);
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
            catch (InvocationTargetException e)
            {
                // Rethrows the cause that the runnable threw, unchecked.
                throw new RuntimeException(e.getCause());
            }
        }
    }
}
