/*
 * Stands in for macOS's com.apple.eawt.Application (macOS only): a plain stand-in that hands the About and Quit
 * requests of the desktop, where the platform has them, to the listeners.
 */
package com.apple.eawt;

import java.awt.Desktop;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Application {
    private static Application application;

    private final List<ApplicationListener> listeners = new CopyOnWriteArrayList<ApplicationListener>();
    private boolean aboutMenuItem;
    private boolean preferencesMenuItem = true;

    public static synchronized Application getApplication() {
        if (application == null) application = new Application();
        return application;
    }

    public void addApplicationListener(ApplicationListener listener) {
        listeners.add(listener);
        if (listeners.size() == 1 && Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.APP_ABOUT)) {
                desktop.setAboutHandler(e -> {
                    for (ApplicationListener l : listeners) l.handleAbout(new ApplicationEvent(this));
                });
            }
            if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
                desktop.setQuitHandler((e, response) -> {
                    ApplicationEvent event = new ApplicationEvent(this);
                    for (ApplicationListener l : listeners) l.handleQuit(event);
                    if (event.isHandled()) response.performQuit();
                    else response.cancelQuit();
                });
            }
        }
    }

    public void removeApplicationListener(ApplicationListener listener) {
        listeners.remove(listener);
    }

    public void addAboutMenuItem() {
        aboutMenuItem = true;
    }

    public void removePreferencesMenuItem() {
        preferencesMenuItem = false;
    }

    public boolean isAboutMenuItemPresent() {
        return aboutMenuItem;
    }

    public boolean isPreferencesMenuItemPresent() {
        return preferencesMenuItem;
    }
}
