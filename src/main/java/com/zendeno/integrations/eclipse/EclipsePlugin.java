/*
 * Eclipse plugin activator that owns one ZendeNo Connector and acts as its error, navigation and
 * cancel handler, passing itself into three of the connector's constructor slots. initConnector
 * resolves the executable path, with the bundled zendeno.properties able to override the stored
 * preference, and hands it to the connector. queryProfilingParameters and getZendeNoBaseDirectory
 * read that path back from the connector, so they rely on initConnector having succeeded first.
 * Profiling sessions are registered by request id, and the connector's cancel and navigation
 * callbacks are routed to the matching session. VM parameter answers from the connector are cached
 * in a properties file in the plugin state location, keyed by the two JRE option preferences plus
 * the argument string.
 */
package com.zendeno.integrations.eclipse;

import com.zendeno.integrations.util.PathUtil;
import com.zendeno.integrations.eclipse.internal.ProfilingSession;
import com.zendeno.integrations.protocol.CancelHandler;
import com.zendeno.integrations.protocol.Connector;
import com.zendeno.integrations.protocol.ZendeNoErrorHandler;
import com.zendeno.integrations.protocol.NavigationHandler;
import com.zendeno.integrations.protocol.NavigationRequest;
import com.zendeno.integrations.protocol.RemoteProfilingRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Eclipse plugin activator that holds the ZendeNo connector. It acts as the connector's error,
 * navigation and cancel handler and keeps the open profiling sessions by request id.
 */
public class EclipsePlugin extends AbstractUIPlugin implements ZendeNoErrorHandler, NavigationHandler, CancelHandler
{
    /**
     * Bundle id used as the plugin id on the INFO statuses written by log.
     */
    public static final String PLUGIN_ID = "com.zendeno.integrations.eclipse";
    /**
     * Preference key holding the int window mode, one of ASK_EACH_TIME, ALWAYS_NEW_WINDOW or
     * REUSE_LAST_WINDOW.
     */
    public static final String OPEN_NEW_WINDOW_PREF = "openNewWindow";
    public static final String USE_JVMPI_PREF = "useJvmpiFor15";
    public static final String USE_INTERPRETED_PREF = "useInterpreted";

    /**
     * Cache file created under getStateLocation(); it holds the timestamp entry plus one entry per
     * cache key built in queryProfilingParameters.
     */
    private static final String JVM_CACHE_FILE_NAME = "jvmCache.properties";
    /**
     * Cache entry holding the executable's lastModified value, as a string, from when the cache
     * was filled.
     */
    private static final String TIMESTAMP_KEY = "timeStamp";

    /**
     * Set by the constructor, so getDefault and log return or use null until the activator has
     * been created.
     */
    private static EclipsePlugin instance;

    public static void log(String message)
    {
        getDefault().getLog().log(
                new Status(IStatus.INFO, PLUGIN_ID, 0, message, null));
    }

    private Connector connector;
    /**
     * Raw map from request id to ProfilingSession; registering a second session with the same id
     * replaces the first.
     */
    private Map sessionsById = new HashMap();

    /**
     * Window mode values stored under OPEN_NEW_WINDOW_PREF; an unset int preference reads as 0,
     * which the preference page treats as ASK_EACH_TIME.
     */
    public static final int ASK_EACH_TIME = 1;
    public static final int ALWAYS_NEW_WINDOW = 2;
    public static final int REUSE_LAST_WINDOW = 3;

    public EclipsePlugin()
    {
        // Assigned before the connector is built, so getDefault already works for anything the
        // connector triggers during construction.
        instance = this;
        connector = new Connector(this, this, null, this);
    }

    public static EclipsePlugin getDefault()
    {
        return instance;
    }

    public void registerProfilingSession(ProfilingSession session)
    {
        sessionsById.put(session.getId(), session);
    }

    /**
     * Fails, with an error dialog and a false result, when the path is null, empty or names no
     * existing file; the NullPointerException only carries the path into the dialog's detail
     * lines.
     */
    public boolean initConnector()
    {
        String zendenoExecutable = loadZendenoExecutable();
        if (zendenoExecutable == null || zendenoExecutable.length() == 0 || !new File(
                zendenoExecutable).exists())
        {
            showError(
                    "The ZendeNo executable could not be found.\nPlease check the configuration on the ZendeNo preference page",
                    new NullPointerException(zendenoExecutable));
            return false;
        }
        connector.setZendenoExecutable(zendenoExecutable);
        return true;
    }

    /**
     * The bundled zendeno.properties wins over the stored preference when the stored path is
     * empty or its timestamp differs from the bundled one. This lets a newer install overwrite the
     * stored path while keeping a user's edit as long as the timestamps match.
     */
    private String loadZendenoExecutable()
    {
        IPreferenceStore preferenceStore = getPreferenceStore();
        String persistedZendenoExecutable = preferenceStore.getString("zendenoExecutable");
        String persistedTimestamp = preferenceStore.getString("timestamp");
        // Looks the properties file up inside this plugin's own bundle; a null URL means no
        // bundled file, and the stored path is returned unchanged.
        URL zendenoPropertiesUrl = FileLocator.find(Platform.getBundle("com.zendeno.integrations.eclipse"), new
                Path("zendeno.properties"), null);

        if (zendenoPropertiesUrl != null)
        {
            try
            {
                InputStream inputStream = zendenoPropertiesUrl.openStream();
                Properties properties = new Properties();
                properties.load(inputStream);
                String timestamp = properties.getProperty("timestamp");
                String propertyZendenoExecutable = properties.getProperty("zendenoExecutable");
                // Both bundled keys must be present. Example: stored timestamp "A" and bundled "B"
                // overwrite the stored path, while equal timestamps with a non-empty stored path
                // keep the user's value.
                if (timestamp != null && propertyZendenoExecutable != null &&
                            (persistedTimestamp == null || persistedZendenoExecutable == null ||
                                     persistedZendenoExecutable.length() == 0 || !persistedTimestamp.equals(timestamp)))
                {
                    persistedTimestamp = timestamp;
                    persistedZendenoExecutable = propertyZendenoExecutable;
                    preferenceStore.setValue("zendenoExecutable", persistedZendenoExecutable);
                    preferenceStore.setValue("timestamp", persistedTimestamp);
                    // Flushes the store so the next start sees matching timestamps and keeps this
                    // path.
                    savePluginPreferences();
                }

            } catch (IOException ignore)
            {
            }
        }

        return persistedZendenoExecutable;
    }

    public void sendProfilingRequest(RemoteProfilingRequest request)
    {
        connector.sendProfilingRequest(request);
    }

    /**
     * Returns the connector's VM parameters for the argument string, answering from the on-disk
     * cache when possible and returning null when the connector has none.
     */
    public String queryProfilingParameters(String argsString)
    {
        Properties correctVmParameters = new Properties();
        File jvmCacheFile = new File(getStateLocation().toFile(), JVM_CACHE_FILE_NAME);
        if (jvmCacheFile.exists())
        {
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(jvmCacheFile);
                // A failed load is only printed; the method continues with whatever entries were
                // read, possibly none.
                correctVmParameters.load(fis);
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                try
                {
                    fis.close();
                } catch (Exception ignore)
                {
                }
            }
        }

        String timestamp = correctVmParameters.getProperty(TIMESTAMP_KEY);
        // lastModified is 0 for a missing file, so the string is then "0". Replacing the
        // executable changes this value and clears every cached entry below.
        String currentTimestamp = String.valueOf(new File(connector.getZendenoExecutable()).lastModified());
        if (!currentTimestamp.equals(timestamp))
        {
            correctVmParameters.clear();
            correctVmParameters.setProperty(TIMESTAMP_KEY, currentTimestamp);
        }

        IPreferenceStore preferenceStore = getPreferenceStore();
        boolean useJvmpiFor15 = preferenceStore.getBoolean(USE_JVMPI_PREF);
        boolean useInterpreted = preferenceStore.getBoolean(USE_INTERPRETED_PREF);
        // Both flags are part of the key. Example: with both set and argsString "-x", the key is
        // "vmParameters_jvmpi_interpreted_-x".
        StringBuffer cacheKeyBuffer = new StringBuffer("vmParameters_");
        if (useJvmpiFor15)
        {
            cacheKeyBuffer.append("jvmpi_");
        }
        if (useInterpreted)
        {
            cacheKeyBuffer.append("interpreted_");
        }
        cacheKeyBuffer.append(argsString);
        String cacheKey = cacheKeyBuffer.toString();

        String result = correctVmParameters.getProperty(cacheKey);
        if (result == null)
        {
            // A null answer is not cached, so the connector is asked again on the next call.
            result = connector.queryProfilingParameters(argsString, useJvmpiFor15, useInterpreted);
            if (result != null)
            {
                correctVmParameters.setProperty(cacheKey, result);
            }
        }

        // The file is rewritten on every non-null result, cache hits included, which also persists
        // a cleared cache after a timestamp change.
        if (result != null)
        {
            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(jvmCacheFile);
                correctVmParameters.store(fos, "");
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                try
                {
                    fos.close();
                } catch (Exception ignore)
                {
                }
            }
        }

        return result;
    }

    /**
     * Posts the dialog with asyncExec so it can be called from any thread; each stack trace line
     * becomes one child status, and a null exception yields a dialog with the heading only.
     */
    public void showError(final String heading, final Exception ex)
    {
        getDisplay().asyncExec(new Runnable()
        {
            public void run()
            {
                String[] lines = new String[0];

                if (ex != null)
                {
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    ex.printStackTrace(printWriter);
                    lines = stringWriter.toString().split("\n");
                }

                String pluginId = EclipsePlugin.this.getBundle().getSymbolicName();
                MultiStatus multiStatus = new MultiStatus(pluginId, 100, heading, null);
                for (int i = 0; i < lines.length; i++)
                {
                    Status newStatus = new Status(IStatus.ERROR,
                            pluginId,
                            100, lines[i], null);
                    multiStatus.add(newStatus);
                }
                ErrorDialog.openError(getParentShell(),
                        "ZendeNo integration",
                        null,
                        multiStatus);
            }
        });
    }

    /**
     * Cancel callback from the connector; an id with no registered session is ignored.
     */
    public void canceled(String profilingRequestId)
    {
        ProfilingSession session = (ProfilingSession)sessionsById.get(profilingRequestId);
        if (session != null)
        {
            session.cancel();
        }
    }

    /**
     * Returns false when no session is registered for the request's id, otherwise whatever the
     * session reports.
     */
    public boolean navigateTo(NavigationRequest request)
    {
        ProfilingSession session = (ProfilingSession)sessionsById.get(request.getProfilingRequestId());
        if (session != null)
        {
            return session.navigateTo(request);
        }
        return false;
    }

    /**
     * May return null when no shell of this display is active.
     */
    public Shell getParentShell()
    {
        return getDisplay().getActiveShell();
    }

    public Display getDisplay()
    {
        // getCurrent is null off the UI thread; the default display is used instead.
        Display display = Display.getCurrent();
        if (display == null)
        {
            display = Display.getDefault();
        }
        return display;
    }

    /**
     * Derived from the path that initConnector set on the connector.
     */
    public String getZendeNoBaseDirectory()
    {
        return PathUtil.getBaseDirectory(connector.getZendenoExecutable());
    }
}
