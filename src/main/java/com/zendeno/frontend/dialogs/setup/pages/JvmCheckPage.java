package com.zendeno.frontend.dialogs.setup.pages;

import com.ui.platform.TextUtil;
import com.ui.widgets.ThemedDialog;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.sessiondialogs.settings.VmSettingsPanel;
import com.zendeno.frontend.jvm.JvmListPanel;
import com.zendeno.frontend.setup.SetupPage;
import com.zendeno.frontend.setup.SetupWizard;

import java.awt.GridBagConstraints;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A wizard page which can be either used for listing found JVMs after an
 * automatic searcher operation or for manually adding JVMs.
 */
public class JvmCheckPage extends SetupPage {

    /* instance members ========================================================================= */

    private JvmTablePanel jvmPanel;
    private List<JavaVmConfig> foundJvms;
    private String defaultJvmName;
    /**
     * Null selects the global settings list in applySelection; otherwise this panel receives the
     * merged list.
     */
    private JvmListPanel iJvmSettings;

    /* constants ================================================================================ */

    private static final String CLASS_NAME = JvmCheckPage.class.getName();


    /* constructors ============================================================================= */

    /**
     * @param aWizard wizard to which this page belongs to.
     * @param aJvmSettings if specified, found JVMs will be put into the list in
     * <code>aJvmSettings</code>, otherwise they will be added to the global settings.
     */
    public JvmCheckPage(SetupWizard aWizard, JvmListPanel aJvmSettings) {
        super(aWizard, CLASS_NAME);

        iJvmSettings = aJvmSettings;
        foundJvms = new ArrayList<>();

        buildUi();
    }

    /* other methods ============================================================================ */

    public void setFoundJvms(List<JavaVmConfig> aJvms) {
        // The list is stored as given, not copied; the table panel reads it through getVmList.
        foundJvms = aJvms;
        // The default name is computed before onCreated, so the panel sees it through
        // getExtraVmOptions.
        defaultJvmName = chooseDefaultName();
        jvmPanel.onCreated();
    }


    /**
     * Saves the checked JVMs and the default JVM.
     */
    public void applySelection() {
        // Either the global list or the panel's list; found JVMs are merged into it in place.
        List jvmList;
        if (iJvmSettings == null) {
            jvmList = ApplicationContext.getInstance().getSettings().getJvmList();
        }
        else {
            jvmList = iJvmSettings.getJvms();
        }
        JvmListPanel vmEditor = jvmPanel.getVmEditor();
        List<JavaVmConfig> newJvms = vmEditor.getJvms();
        // Each JVM from the editor either updates the existing entry with the same Java home or is
        // appended.
        for (JavaVmConfig jvm : newJvms) {
            mergeJvm(jvm, jvmList);
        }

        String newDefault = vmEditor.getDefaultName();
        // An empty default name leaves the current default untouched.
        if ( !"".equals(newDefault)) {
            // If no entry carries that name, no default is set at all.
            JavaVmConfig defaultJvm = findJvmByName(newDefault, jvmList);
            if (defaultJvm != null) {
                // The name is resolved again by Java home, so the first entry with that home
                // supplies the stored default name.
                String foundNewDefault = findNameByPath(defaultJvm.getJavaHome(), jvmList);
                if (foundNewDefault != null) {
                    newDefault = foundNewDefault;
                }
                if (iJvmSettings == null) {
                    ApplicationContext.getInstance().getSettings().setDefaultName(newDefault);
                }
                else {
                    iJvmSettings.setDefaultName(newDefault);
                }
            }
        }

        // Only the panel gets the merged list back; no setter is called for the global list here.
        if (iJvmSettings != null) {
            iJvmSettings.setJvms(jvmList);
        }


    }

    /**
     * Exact, case-sensitive match on getName; the first match wins, and null is returned if none
     * match.
     */
    private JavaVmConfig findJvmByName(String aName, List<JavaVmConfig> aJvms) {
        for (JavaVmConfig jvm : aJvms) {
            if (jvm.getName().equals(aName)) {
                return jvm;
            }
        }
        return null;
    }

    /**
     * First entry whose Java home equals aJavaHome exactly; paths that differ only by a trailing
     * separator do not match. Returns null if none match.
     */
    public String findNameByPath(String aJavaHome, List<JavaVmConfig> aJvms) {
        for (JavaVmConfig jvm : aJvms) {
            if (jvm.getJavaHome().equals(aJavaHome)) {
                return jvm.getName();
            }
        }
        return null;
    }

    /**
     * Matches on Java home only, and only the first match is updated; with no match, aJvm itself
     * is appended.
     */
    private void mergeJvm(JavaVmConfig aJvm, List<JavaVmConfig> aExistingJvms) {
        for (JavaVmConfig jvm : aExistingJvms) {
            if (jvm.getJavaHome().equals(aJvm.getJavaHome())) {

                // if an entry exists with the same java home, keep that entry,
                // but copy all other values
                String displayName = jvm.getDisplayName();
                jvm.copyFrom(aJvm);
                jvm.setDisplayName(displayName);
                return;
            }
        }

        aExistingJvms.add(aJvm);
    }


    /* implementation of SetupPage ============================================================== */

    @Override
    protected String getTitle() {
        return "Check found Java virtual machines";
    }

    @Override
    protected void createButtons() {
        super.createButtons();

        jvmPanel = new JvmTablePanel();
    }

    @Override
    protected void layoutContent(GridBagConstraints aGridBagConstraints) {

        InstructionText.add(this, getInstructionText(), aGridBagConstraints);

        aGridBagConstraints.fill = GridBagConstraints.BOTH;
        aGridBagConstraints.weighty = 1.0;
        add(jvmPanel, aGridBagConstraints);
        ++aGridBagConstraints.gridy;
    }


    /* util methods ============================================================================= */

    /**
     * Returns the name of the default JVM chosen from the found JVMs.
     * If no JVMs have been found, this string is empty.
     */
    protected String getDefaultJvmName() {
        return defaultJvmName;
    }

    /**
     * If a table is shown on this panel, the it gets the additional vertical space.
     */
    @Override
    protected boolean isVerticalFill() {
        return false;
    }

    /**
     * Instruction text display above the search progress.
     */
    protected String getInstructionText() {
        return "Please check the found JVMs which are displayed below " +
               "and name them appropriately. You may also add new JVMs manually.\n";
    }

    /**
     * Adding JVMs manually is allowed when returning true.
     */
    protected boolean isManualAddAllowed() {
        return true;
    }

    /**
     * @return name of the JVM with the highest version number.
     */
    private String chooseDefaultName() {
        // If there are different JVMs of the same version number, we prefer a JDK. If there are multiple
        // JDKs, we prefer the one with the shortest path
        String bestVersion = " ";
        int bestDepth = 0;
        JavaVmConfig best = null;
        // Versions compare as plain strings, so "1.6.0_3" ranks above "1.6.0_20" because '3' >
        // '2'. Any version containing "beta" is never chosen.
        for (JavaVmConfig jvm : foundJvms) {
            String version = jvm.getVersion();
            int depth = getPathDepth(jvm);
            // On equal versions a JDK replaces a JRE; between two of the same kind, fewer
            // separators in the Java home wins, so /opt/jdk (2) beats /usr/lib/jvm/jdk (4). On
            // equal depth the earlier entry stays.
            if ((version.compareTo(bestVersion) > 0 && version.indexOf("beta") < 0)
                || (best != null
                    && version.equals(bestVersion)
                    && ((best.isJre() && !jvm.isJre())
                        || best.isJre() == jvm.isJre() && depth < bestDepth))) {
                bestVersion = version;
                best = jvm;
                bestDepth = getPathDepth(jvm);
            }
        }
        // Empty when nothing qualified, for example with an empty list or only beta versions.
        String name = "";
        if (best != null) {
            name = best.getName();
        }
        return name;
    }

    private int getPathDepth(JavaVmConfig aJvm) {
        // Counts separator characters in the Java home, e.g. 3 for /usr/java/jdk.
        return TextUtil.countChar(File.separatorChar, aJvm.getJavaHome());
    }
    /* private classes ========================================================================== */

    private class JvmTablePanel extends VmSettingsPanel {

        // make method visible in this module
        @Override
        protected JvmListPanel getVmEditor() {
            return super.getVmEditor();
        }

        @Override
        protected boolean allowsAdd() {
            return isManualAddAllowed();
        }

        @Override
        protected boolean allowsRemove() {
            // Found JVMs cannot be removed on this page.
            return false;
        }

        @Override
        protected List<JavaVmConfig> getVmList() {
            return foundJvms;
        }

        @Override
        protected String getExtraVmOptions() {
            // The chosen default JVM name is passed to the panel through this hook.
            return getDefaultJvmName();
        }

        @Override
        protected JComponent getOwnerComponent() {
            return getWizard();
        }

        @Override
        protected void onCreated() {
            super.onCreated();
        }

    }

}
