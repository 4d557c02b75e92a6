package com.zendeno.integrations.eclipse.internal;

import com.zendeno.integrations.protocol.NavigationHandler;
import com.zendeno.integrations.protocol.NavigationRequest;

/**
 * A profiling session started from the IDE, known to the plugin by the id of the profiling request
 * that started it. Source navigation for the session goes to its navigator; a cancel from
 * ZendeNo runs its cancel action.
 */
public class ProfilingSession
{
    private final String id;
    private final NavigationHandler navigator;
    private final Runnable cancelAction;

    /**
     * @param id the id of the profiling request
     * @param navigator shows the sources of the session's projects
     * @param cancelAction run when ZendeNo cancels the session, may be null
     */
    public ProfilingSession(String id, NavigationHandler navigator, Runnable cancelAction)
    {
        this.id = id;
        this.navigator = navigator;
        this.cancelAction = cancelAction;
    }

    public String getId()
    {
        return id;
    }

    public boolean navigateTo(NavigationRequest request)
    {
        // The navigator is not checked on construction. A null one fails here with
        // NullPointerException.
        return navigator.navigateTo(request);
    }

    public void cancel()
    {
        // The cancel action may be null, and a cancel is then ignored.
        if (cancelAction != null)
        {
            cancelAction.run();
        }
    }
}
