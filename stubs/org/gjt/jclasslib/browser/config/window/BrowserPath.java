/*
 * Stands in for jclasslib's BrowserPath (the maker's, not to be used): the position of a node in the class file
 * browser's tree, as the titles of the nodes from the top down.
 */
package org.gjt.jclasslib.browser.config.window;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds plain node titles, unlike jclasslib's BrowserPath, which holds typed path components.
 */
public class BrowserPath {
    private final List<String> titles = new ArrayList<String>();

    public BrowserPath() {
    }

    public BrowserPath(List<String> titles) {
        this.titles.addAll(titles);
    }

    public void addTitle(String title) {
        titles.add(title);
    }

    public List<String> getTitles() {
        return Collections.unmodifiableList(titles);
    }

    public boolean equals(Object o) {
        return o instanceof BrowserPath && ((BrowserPath) o).titles.equals(titles);
    }

    public int hashCode() {
        return titles.hashCode();
    }

    public String toString() {
        return titles.toString();
    }
}
