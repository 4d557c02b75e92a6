/*
 * Keeps an "open browser with URL" checkbox and its URL field in step with a ProfilingSession:
 * loadFrom copies the session's flag and URL into the widgets, and saveTo copies them back. The
 * field is editable only while the box is ticked. The constructor builds both widgets and then
 * registers this object as the checkbox's listener. validateInput reports an empty URL through the
 * owning SessionPanel.
 */
package com.zendeno.frontend.session.settings;

import com.zendeno.frontend.settings2.ProfilingSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class BrowserUrlOption implements ActionListener {
    private SessionPanel owner;
    private JCheckBox openBrowserCheckBox;
    private JTextField urlField;

    public BrowserUrlOption(SessionPanel owner) {
        this.owner = owner;
        createComponents();
        addListeners();
    }

    public JCheckBox getOpenBrowserCheckBox() {
        return openBrowserCheckBox;
    }

    public JTextField getUrlField() {
        return urlField;
    }

    public void actionPerformed(ActionEvent e) {
        // Other sources are ignored; the checkbox is the only component this object listens to.
        if (e.getSource() == openBrowserCheckBox)
            updateUrlEnabled();
    }

    public void loadFrom(ProfilingSession session) {
        openBrowserCheckBox.setSelected(session.isOpenBrowser());
        urlField.setText(session.getBrowserUrl());
        // setSelected does not fire an ActionEvent, so the field's enabled state is set here by
        // hand after loading.
        updateUrlEnabled();
    }

    public void saveTo(ProfilingSession session) {
        session.setOpenBrowser(openBrowserCheckBox.isSelected());
        session.setBrowserUrl(urlField.getText().trim());
    }

    public boolean validateInput() {
        // A URL of only spaces counts as empty; when the box is unticked, any field content
        // passes.
        if (openBrowserCheckBox.isSelected() && urlField.getText().trim().length() == 0) {
            owner.showError("Please enter the URL that should be opened in the browser", urlField);
            return false;
        }
        return true;
    }

    private void createComponents() {
        openBrowserCheckBox = new JCheckBox("Open browser with URL: ");
        urlField = new JTextField();
    }

    private void addListeners() {
        openBrowserCheckBox.addActionListener(this);
    }

    private void updateUrlEnabled() {
        urlField.setEnabled(openBrowserCheckBox.isSelected());
    }
}
