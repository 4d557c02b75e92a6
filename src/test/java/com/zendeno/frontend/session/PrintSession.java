package com.zendeno.frontend.session;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;

/**
 * Starts like the front end does (settings read from the settings file) and prints the session
 * with the given id: name, type, main class and VM arguments.
 */
public class PrintSession {
    public static void main(String[] args) {
        // Initialized before the settings are read; a session id that isn't found prints "none".
        FrontendApplication.initialize();
        FrontendApplication.loadSettings();
        ProfilingSession session = ApplicationContext.getInstance().findSessionById(args[0]);
        if (session == null) {
            System.out.println("none");
        } else {
            // Fields joined with "|" in the order SessionPersistenceTest compares.
            System.out.println(session.getName() + "|" + session.getType() + "|" + session.getMainClass() + "|" + session.getVmArguments());
        }
    }
}
