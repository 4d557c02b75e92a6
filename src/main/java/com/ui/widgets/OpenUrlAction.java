package com.ui.widgets;

import com.ui.AppDialogs;
import com.ui.platform.Platform;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * This class opens a URL in the default browser.
 *
 * This action is immutable.
 */
public class OpenUrlAction extends ToolbarAction {

    protected final static Icon WEB_ICON_16 = Icons.loadIcon("web_16.png");
    protected final static Icon WEB_ICON_24 = Icons.loadIcon("web_24.png");

    private URL url;

    /**
     * Creates an instance of this class.
     *
     * @param url
     *                the URL
     */
    public OpenUrlAction(URL url) {
        this.url = url;
    }

    /**
     * Only BrowserException is handled; any other failure propagates to the caller.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // Throws exception if the browser cannot be opened
            Platform.openUrl(this.url, null);
        } catch (Platform.BrowserException e1) {
            // Copy the URL to the clipboard so the user can still reach it
            StringSelection contents = new StringSelection(this.url.toExternalForm());
            // The selection object also serves as its own clipboard owner.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);

            AppDialogs.getInstance().showMessage(null,
                    "Error when trying to open the web browser at " + this.url
                            + "\nThe URL has been copied to your clipboard.", JOptionPane.ERROR_MESSAGE);
        }
    }
}
