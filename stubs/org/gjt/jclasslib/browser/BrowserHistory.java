/*
 * Stands in for jclasslib's BrowserHistory (the maker's, not to be used): the nodes of the class file browser
 * that were selected one after the other, to go back and forth between them.
 */
package org.gjt.jclasslib.browser;

import org.gjt.jclasslib.browser.config.window.BrowserPath;

import java.util.ArrayList;
import java.util.List;

public class BrowserHistory {
    private final BrowserComponent browser;
    private final List<BrowserPath> paths = new ArrayList<BrowserPath>();
    private int position = -1;
    private boolean navigating;

    BrowserHistory(BrowserComponent browser) {
        this.browser = browser;
    }

    /** Records a newly selected node; nodes ahead of the current one are dropped. */
    public void updateHistory(BrowserPath path) {
        if (navigating || path == null || (position >= 0 && paths.get(position).equals(path))) {
            return;
        }
        while (paths.size() > position + 1) {
            paths.remove(paths.size() - 1);
        }
        paths.add(path);
        position = paths.size() - 1;
        updateActions();
    }

    public void historyBackward() {
        if (position > 0) {
            show(--position);
        }
    }

    public void historyForward() {
        if (position < paths.size() - 1) {
            show(++position);
        }
    }

    public void clear() {
        paths.clear();
        position = -1;
        updateActions();
    }

    private void show(int index) {
        navigating = true;
        try {
            browser.getTreePane().selectPath(paths.get(index));
        } finally {
            navigating = false;
        }
        updateActions();
    }

    private void updateActions() {
        BrowserServices services = browser.getServices();
        if (services.getActionBackward() != null) {
            services.getActionBackward().setEnabled(position > 0);
        }
        if (services.getActionForward() != null) {
            services.getActionForward().setEnabled(position < paths.size() - 1);
        }
    }
}
