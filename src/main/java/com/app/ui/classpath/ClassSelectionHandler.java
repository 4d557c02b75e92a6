package com.app.ui.classpath;

/**
 * Told when the classes of a class source have changed.
 */
public interface ClassSelectionHandler {
    void onRescan(RescanEvent event);
}
