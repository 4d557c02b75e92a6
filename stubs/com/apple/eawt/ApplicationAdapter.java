/* Stands in for macOS's com.apple.eawt.ApplicationAdapter (macOS only): a plain stand-in. */
package com.apple.eawt;

public class ApplicationAdapter implements ApplicationListener {
    public void handleQuit(ApplicationEvent event) {
    }

    public void handleAbout(ApplicationEvent event) {
    }
}
