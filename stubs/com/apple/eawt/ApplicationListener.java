/* Stands in for macOS's com.apple.eawt.ApplicationListener (macOS only): a plain stand-in. */
package com.apple.eawt;

import java.util.EventListener;

public interface ApplicationListener extends EventListener {
    void handleQuit(ApplicationEvent event);

    void handleAbout(ApplicationEvent event);
}
