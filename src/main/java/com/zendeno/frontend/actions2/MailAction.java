/*
 * Base action that opens mail to a recipient through the application singleton, with a body made
 * by an overridable hook. Subclasses fill the hook and use encodeParam to escape values.
 */
package com.zendeno.frontend.actions2;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;

import java.awt.event.ActionEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.swing.Icon;

public class MailAction extends ToolbarAction {
    private static final Icon MAIL_ICON = FrontendApplication.loadIcon("mail_16.png");
    private static final Icon MAIL_ICON_LARGE = FrontendApplication.loadIcon("mail_24.png");

    private String recipient;

    public MailAction(String name, String recipient) {
        this.recipient = recipient;
        putValue(NAME, name);
        putValue(SMALL_ICON, MAIL_ICON);
        putValue("largeIcon", MAIL_ICON_LARGE);
    }

    public void actionPerformed(ActionEvent e) {
        FrontendApplication.getInstance().openMail(getRecipient(), buildBody());
    }

    protected String getRecipient() {
        return recipient;
    }

    /**
     * Returns null here, so plain instances pass a null body to openMail; subclasses override it.
     */
    protected String buildBody() { return null; }

    protected String encodeParam(String param) {
        if (param == null || param.length() == 0) return "";
        try {
            // ISO-8859-1 must be supported by every Java platform, so the catch branch is not
            // expected to run; for example, "a&b c" becomes "a%26b+c".
            return URLEncoder.encode(param, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
