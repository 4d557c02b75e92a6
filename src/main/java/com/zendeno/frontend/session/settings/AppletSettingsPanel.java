/*
 * Edits the applet part of a profiling session: the URL of an HTML page that embeds the applet,
 * next to the JVM choice that the superclass manages. loadFrom copies the session's URL into a
 * text field, isInputValid rejects a blank one, and saveTo writes the trimmed text back. The
 * ellipsis button opens an HTML file chooser, and the chosen file is turned into a file URL in
 * that field.
 */
package com.zendeno.frontend.session.settings;

import com.ui.widgets.FileChooser;
import com.ui.widgets.FileNameFilter;
import com.ui.widgets.ButtonUtils;
import com.zendeno.frontend.settings2.ProfilingSession;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for the settings of applet sessions.
 */
public class AppletSettingsPanel extends JvmSelectionPanel
{
    // class data

    private static final String[] HTML_EXTENSIONS = { "html", "htm" };

    /**
     * Static, so all applet panels in the JVM share it: a chooser opened from any instance starts
     * in the directory last approved in any other.
     */
    private static File lastDirectory = null;

    // instance data

    private JButton browseButton;
    private JTextField urlField;

    // constructors

    public AppletSettingsPanel(SessionPanel owner)
    {
        super(owner);
    }

    // instance methods

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == browseButton)
            chooseHtmlFile();
    }

    @Override
    public boolean isInputValid()
    {
        // Text is trimmed first, so a field holding only spaces counts as empty, including the
        // single space the field is created with.
        if (urlField.getText().trim().length() == 0) {
            owner.showError("Please enter a URL", urlField);
            return false;
        }
        return true;
    }
    
    @Override
    public boolean saveTo(ProfilingSession s, boolean activeSessionType)
    {
        super.saveTo(s, activeSessionType);
        s.setUrl(urlField.getText().trim());
        return true;
    }

    @Override
    public void loadFrom(ProfilingSession s)
    {
        super.loadFrom(s);
        urlField.setText(s.getUrl());
    }

    @Override
    protected void createWidgets()
    {
        super.createWidgets();
        
        browseButton = ButtonUtils.createEllipsisButton();
        urlField = new JTextField(" ");
    }

    @Override
    protected void layoutWidgets()
    {
        super.layoutWidgets();

        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder("Applet Settings"));

        GridBagConstraints constr = new GridBagConstraints();

        // Four rows are built: the JVM label with javaVmPanel spanning two columns, a hint label
        // across all three columns, the URL label with its field-and-button row, and an empty
        // filler that takes all spare height so the rows stay at the top.
        constr.anchor = GridBagConstraints.WEST;
        constr.gridx = 0;
        constr.gridy = 0;
        constr.insets = new Insets(0, 3, 3, 3);
        constr.weightx = 0.0;
        add(new JLabel("Java VM:"), constr);
        constr.gridx = 1;
        constr.weightx = 1.0;
        constr.gridwidth = 2;
        constr.fill = GridBagConstraints.HORIZONTAL;
        add(javaVmPanel, constr);

        // add copies the constraints, so later changes to constr and its insets object leave the
        // cells already added untouched.
        constr.gridy++;
        
        constr.fill = GridBagConstraints.NONE;
        constr.weightx = 0;
        constr.gridx = 0;
        constr.gridwidth = 3;
        constr.insets.top = 10;

        add(new JLabel("Please supply the URL of a HTML page with the embedded applet:"), constr);

        constr.gridy++;
        constr.insets.top = 3;
        // gridwidth goes back to 1 so the URL label takes column 0 only and the browse row can sit
        // beside it in column 1.
        constr.gridwidth = 1;
        add(new JLabel("URL: "), constr);
        constr.gridx = 1;
        constr.weightx = 1.0;
        constr.fill = GridBagConstraints.HORIZONTAL;
        add(createBrowseRow(urlField,browseButton), constr);

        constr.fill = GridBagConstraints.NONE;
        constr.gridy++;
        constr.weightx = 1;
        constr.weighty = 1;
        constr.gridx = 0;
        constr.gridwidth = 3;
        constr.fill = GridBagConstraints.BOTH;
        add(new JPanel(), constr);
    }

    @Override
    protected void addListeners()
    {
        super.addListeners();
        browseButton.addActionListener(this);
    }

    @Override
    protected boolean skipsPathCheck()
    {
        return true;
    }

    private void chooseHtmlFile() {
        JFileChooser chooser = new FileChooser(lastDirectory);
        chooser.setDialogTitle("Choose HTML file");
        chooser.setFileFilter(new FileNameFilter(HTML_EXTENSIONS, "HTML files"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            lastDirectory = chooser.getCurrentDirectory();
            try {
                // Going from File to URI to URL gives a file URL with spaces escaped, e.g. /tmp/my
                // page.html becomes file:/tmp/my%20page.html. If the conversion throws, the field
                // keeps its previous text.
                URL url = (chooser.getSelectedFile()).toURI().toURL();
                urlField.setText(url.toExternalForm());
            }
            catch (MalformedURLException ex)
            {
                // ignore
            }
        }
    }
}
