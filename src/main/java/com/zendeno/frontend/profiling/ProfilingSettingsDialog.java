/*
 * A tabbed settings dialog, one instance per owner window, whose six pages edit a profiling
 * session's settings. getInstance builds the dialog on first request and caches it by window.
 * layoutDialog adds the pages in tab order. confirm runs the inherited confirmation, then clears
 * the session's profiling status and notifies the application context when a refresh is pending.
 */
package com.zendeno.frontend.profiling;

import com.ui.platform.Platform;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.ThemedDialog;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.sessiondialogs.AbstractSessionDialog;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.FrontendView;

import java.awt.Window;
import java.util.WeakHashMap;

public class ProfilingSettingsDialog extends AbstractSessionDialog
{
    private static final String HELP_TOPIC = "zendeno.sessions.profiling.settings";
    /**
     * Cache of one dialog per parent window, keyed weakly by that window.
     */
    private static WeakHashMap< Window, ProfilingSettingsDialog > instancesByWindow =
        new WeakHashMap< Window, ProfilingSettingsDialog >();

    /**
     * Returns the cached dialog for window or builds one; the window must be a BaseFrame or a
     * ThemedDialog, since any other type fails the cast. applicationWindow is used only when the
     * dialog is first built, so later calls with a different view still get the first dialog.
     */
    public static ProfilingSettingsDialog getInstance(Window window, FrontendView applicationWindow)
    {
        ProfilingSettingsDialog result = instancesByWindow.get(window);
        if (result == null)
        {
            if (window instanceof BaseFrame)
            {
                result = new ProfilingSettingsDialog((BaseFrame) window, applicationWindow);
            }
            else
            {
                result = new ProfilingSettingsDialog((ThemedDialog) window, applicationWindow);
            }
            instancesByWindow.put(window, result);
        }
        return result;
    }

    public ProfilingSettingsDialog(BaseFrame parent, FrontendView applicationWindow)
    {
        super(parent, applicationWindow);
        initDialog();
    }

    public ProfilingSettingsDialog(ThemedDialog parent, FrontendView applicationWindow)
    {
        super(parent, applicationWindow);
        initDialog();
    }

    @Override
    protected String getHelpKey()
    {
        return HELP_TOPIC;
    }

    @Override
    protected String getDialogTitle()
    {
        return "Profiling Settings";
    }

    @Override
    protected void layoutDialog()
    {
        // Base layout first; the addPage order below becomes the page order.
        super.layoutDialog();
        addPage("Method Call Recording", new CallRecordingPanel(this));
        addPage("CPU Profiling", new CpuSettingsPanel(this));
        addPage("Java Subsystems", new SubsystemSettingsPanel(this));
        addPage("Memory Profiling", new MemoryProfilingPanel(this));
        addPage("Thread Profiling", new ThreadSettingsPanel(this));
        addPage("Miscellaneous", new MiscSettingsPanel(this));
    }

    /**
     * Acts only when the owning view is a SessionWindow and a refresh is pending. Then the status
     * becomes an empty string and the application context is told the sessions changed. The
     * window's status display is refreshed only if this dialog's session is the window's active
     * one.
     */
    @Override
    protected void confirm()
    {
        super.confirm();

        // reset the session's profiling status
        FrontendView owner = getHelper();
        if (owner instanceof SessionWindow)
        {
            SessionWindow frameUI = (SessionWindow) owner;
            if (isRefreshPending())
            {
                getSession().setProfilingStatus("");
                ApplicationContext.getInstance().sessionsChanged();

                if (frameUI.getActiveSession() == getSession()) frameUI.updateProfilingStatus();
            }
        }
    }

    /**
     * 800 by 750 on platforms that need large dialogs, otherwise the inherited size.
     */
    @Override
    protected int getBaseWidth()
    {
        if (Platform.needsLargeDialogs()) return 800;
        else return super.getBaseWidth();
    }

    @Override
    protected int getBaseHeight()
    {
        if (Platform.needsLargeDialogs()) return 750;
        else return super.getBaseHeight();
    }
}
