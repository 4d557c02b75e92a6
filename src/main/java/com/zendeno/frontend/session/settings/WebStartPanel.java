/*
 * Edits a Web Start session: the JNLP URL, with a browse button, and the Java VM chosen from the
 * combo. The base constructor runs createComponents, buildLayout and addListeners in that order.
 * Because usesJvmSelector returns true, the base createComponents creates jvmCombo before this
 * class adds its own widgets. Browsing scans the local Java Web Start caches, showing a progress
 * dialog, and offers the cached JNLP URLs in a list. The chosen URL goes into the field, and
 * applySettings later copies the trimmed field value into the session.
 */
package com.zendeno.frontend.session.settings;

import com.ui.platform.Platform;
import com.ui.platform.TextUtil;
import com.ui.widgets.BusyDialogs;
import com.ui.widgets.ButtonUtils;
import com.ui.widgets.ListSelectionDialog;
import com.install4j.api.windows.SpecialFolder;
import com.install4j.api.windows.WinFileSystem;
import com.zendeno.frontend.settings2.ProfilingSession;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * browseButton and urlField are assigned from createComponents while the superclass constructor is
 * still running, so they must keep having no field initializers; an initializer would run
 * afterwards and overwrite them.
 */
public class WebStartPanel extends JvmSelectionPanel {
    /**
     * The Windows paths are resolved against the APPDATA folder; the others begin with a slash and
     * are appended to user.home.
     */
    private static final String WINDOWS_JAVAWS_CACHE_DIR = "Sun/Java/Deployment/javaws/cache";
    private static final String UNIX_JAVAWS_CACHE_DIR = "/.java/.deployment/javaws/cache";
    private static final String WINDOWS_DEPLOYMENT_CACHE_DIR = "Sun/Java/Deployment/cache/6.0";
    private static final String UNIX_DEPLOYMENT_CACHE_DIR = "/.java/.deployment/cache/6.0";
    private static final String MAC_JAVAWS_CACHE_DIR = "/Library/Caches/java/cache/javaws";
    private static final String MAC_DEPLOYMENT_CACHE_DIR = "/Library/Caches/Java/cache/6.0";

    private JButton browseButton;
    private JTextField urlField;

    public WebStartPanel(SessionPanel owner) {
        super(owner);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == browseButton) {
            showCacheChooser();
        }
    }

    @Override
    public boolean validateInput() {
        // A URL of only spaces is rejected. showError is handed the field to point at.
        if (urlField.getText().trim().length() == 0) {
            owner.showError("Please enter a URL", urlField);
            return false;
        }
        // jvmCombo is never null here, because usesJvmSelector returns true and the base
        // createComponents therefore creates it.
        if (jvmCombo.getSelectedItem() == null) {
            owner.showError("Please select a Java virtual machine", jvmCombo);
            return false;
        }
        return true;
    }

    @Override
    public boolean applySettings(ProfilingSession session, boolean activeSessionType) {
        // The base applySettings only returns true; its result is ignored and the JVM is not
        // written here.
        super.applySettings(session, activeSessionType);
        session.setJnlpUrl(urlField.getText().trim());
        return true;
    }

    @Override
    public void loadSettings(ProfilingSession session) {
        super.loadSettings(session);
        urlField.setText(session.getJnlpUrl());
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        browseButton = ButtonUtils.createEllipsisButton();
        urlField = new JTextField(" ");
    }

    @Override
    protected void buildLayout() {
        // Runs layoutWidgets first; this class does not override it, so the grid below is the
        // whole layout.
        super.buildLayout();

        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder("Web Start Settings"));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 3, 3, 3);
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.gridwidth = 1;

        add(new JLabel("URL of the JNLP file:"), constraints);
        // Both labels go in column 0, rows 0 and 1; gridy is stepped back so the field column
        // starts again at row 0.
        constraints.gridy++;
        add(new JLabel("Java VM: "), constraints);
        constraints.gridy--;

        constraints.gridx = 1;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The URL field stretches, and the browse button keeps its preferred width at the field's
        // height.
        add(createFieldWithButton(urlField, browseButton), constraints);
        constraints.gridy++;
        add(jvmCombo, constraints);
        // Moves to row 2, under the JVM combo, for the full-width rows below.
        constraints.gridy++;

        constraints.gridx = 0;
        constraints.gridwidth = 2;
        // On macOS an extra note spans both columns with a larger top gap, and the filler moves
        // down one row.
        if (Platform.isMacOS()) {
            constraints.insets.top = 10;
            add(new JLabel("Note: This must be the default JVM for Web Start applications"), constraints);
            constraints.gridy++;
        }
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets.top = 5;
        // This empty filler takes all the spare width and height, so the rows above stay packed at
        // the top left.
        add(new JPanel(), constraints);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        browseButton.addActionListener(this);
    }

    @Override
    protected boolean usesJvmSelector() {
        return true;
    }


    private void showCacheChooser() {
        // The cache scan runs inside runWithProgress with a progress message, parented to the
        // owner's display dialog.
        List urls = BusyDialogs.runWithProgress(new BusyDialogs.Task2<List<String>>() {
            @Override
            public List<String> compute() {
                return listCachedJnlpUrls();
            }
        }, "Scanning Java Web Start cache ...", owner.getDisplayDialog());
        ListSelectionDialog listDialog = ListSelectionDialog.create(owner.getDisplayDialog(), urls, "Select Cached JNLP URL", "Cached Web Start JNLP URLs:", 500, 300);
        listDialog.setVisible(true);
        // If the list dialog is not confirmed, the field keeps its current text.
        if (!listDialog.isConfirmed())
            return;

        String url = (String) listDialog.getSelectedValue();
        urlField.setText(url);
    }

    private List<String> listCachedJnlpUrls() {
        List<String> result = new ArrayList<String>();
        File javawsDir, deploymentDir;
        if (Platform.isWindows()) {
            File applicationDir = WinFileSystem.getSpecialFolder(SpecialFolder.APPDATA, false);
            javawsDir = new File(applicationDir, WINDOWS_JAVAWS_CACHE_DIR);
            deploymentDir = new File(applicationDir, WINDOWS_DEPLOYMENT_CACHE_DIR);
        } else if (Platform.isMacOS()) {
            javawsDir = new File(System.getProperty("user.home") + MAC_JAVAWS_CACHE_DIR);
            deploymentDir = new File(System.getProperty("user.home") + MAC_DEPLOYMENT_CACHE_DIR);
        } else {
            javawsDir = new File(System.getProperty("user.home") + UNIX_JAVAWS_CACHE_DIR);
            deploymentDir = new File(System.getProperty("user.home") + UNIX_DEPLOYMENT_CACHE_DIR);
        }

        // The deployment cache is read first; the older javaws cache is scanned only when it gives
        // nothing. Either way the list is sorted alphabetically.
        collectCacheEntries(result, deploymentDir, false);
        if (result.isEmpty())
            collectCacheEntries(result, javawsDir, true);

        Collections.sort(result);
        return result;
    }

    private void collectCacheEntries(List<String> result, File baseDir, boolean javawsLayout) {
        // A missing cache directory adds nothing and raises no error.
        if (baseDir == null || !baseDir.exists())
            return;

        if (javawsLayout) {
            collectJavawsCacheEntries(result, new File(baseDir, "http"), "http", "");
            collectJavawsCacheEntries(result, new File(baseDir, "https"), "https", "");
        } else {
            collectDeploymentIndexEntries(result, baseDir);
        }
    }

    private void collectDeploymentIndexEntries(List<String> result, File baseDir) {
        // Checks the numbered subdirectories 0 through 63 and skips any that do not exist; within
        // each one only files ending in ".idx" are read.
        for (int i = 0; i <= 63; i++) {
            File indexDir = new File(baseDir.getPath() + File.separator + i);
            if (!indexDir.exists())
                continue;

            File[] files = indexDir.listFiles(new FileFilter() {
                public boolean accept(File f) {
                    return f.getName().endsWith(".idx");
                }
            });

            for (File file : files) {
                String url = readJnlpUrlFromIndex(file);
                if (url == null)
                    continue;
                int questionMark = url.lastIndexOf('?');
                if (questionMark != -1)
                    url = url.substring(0, questionMark);

                if (url.endsWith(".jnlp") || url.endsWith(".jarjnlp"))
                    result.add(url);
            }
        }
    }

    private String readJnlpUrlFromIndex(File file) {
        RandomAccessFile raf = null;
        try {
            // After the header, the first UTF string is discarded and the second is returned as
            // the URL. Any IOException, including a file that ends early, gives null, and the
            // caller then skips the entry.
            raf = new RandomAccessFile(file, "r");
            // skip the header fields of the index file that precede the URL
            raf.read();
            raf.read();
            raf.readInt();
            raf.read();
            raf.read();
            raf.read();
            raf.readInt();
            raf.readLong();
            raf.readLong();
            raf.readUTF();
            return raf.readUTF();
        } catch (IOException e) {
            return null;
        } finally {
            // The file is closed on every path; an error while closing is ignored.
            try {
                if (raf != null)
                    raf.close();
            } catch (IOException ignored) {
            }
        }
    }

    // the javaws cache encodes host, port and path in the names of nested directories
    private void collectJavawsCacheEntries(List<String> result, File baseDir, String scheme, String urlPrefix) {
        File[] files = baseDir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            String fileName = file.getName();
            if (file.isDirectory()) {
                String newPrefix;
                if (urlPrefix.length() == 0)
                    newPrefix = fileName.substring(1);
                else if (urlPrefix.indexOf('/') == -1) {
                    String port = fileName.substring(1);
                    if (port.equals("80"))
                        newPrefix = urlPrefix + "/";
                    else
                        newPrefix = urlPrefix + ":" + port + "/";
                } else
                    newPrefix = urlPrefix + fileName.substring(2) + "/";
                collectJavawsCacheEntries(result, file, scheme, newPrefix);
            } else if (fileName.toLowerCase().endsWith(".jnlp") && fileName.startsWith("AM")) {
                String url = scheme + "://" + urlPrefix + fileName.substring(2);
                // At most one rewrite is done: when "&c" occurs, every "&c" becomes ":", so "a&cb"
                // becomes "a:b"; "&&" is turned into "&" only when no "&c" is present.
                if (url.indexOf("&c") > -1)
                    url = TextUtil.replaceAll(url, "&c", ":");
                else if (url.indexOf("&&") > -1)
                    url = TextUtil.replaceAll(url, "&&", "&");
                result.add(url);
            }
        }
    }
}
