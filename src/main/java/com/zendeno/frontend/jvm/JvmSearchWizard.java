/*
 * Runs a three-step wizard over a JvmListPanel: choose a search mode, search the file system for
 * JVMs, then check and name the ones found. Each page hides its back button when shown, so the
 * wizard only moves forward, and the last page turns on the finish button directly. Finishing only
 * closes the wizard; the panel then calls onFinish() to merge the checked JVMs. Cancelling needs a
 * confirmation and stops any running search.
 */
package com.zendeno.frontend.jvm;

import com.ui.platform.Platform;
import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.MessageDialogs;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.setup.JvmSearchMode;
import com.zendeno.frontend.setup.SetupWizard;
import com.zendeno.frontend.dialogs.setup.pages.SearchModePage;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class JvmSearchWizard extends SetupWizard {
    private JvmListPanel owner;

    public JvmSearchWizard(JvmListPanel owner) {
        this.owner = owner;
        // owner is assigned before initPages() because JvmCheckPage hands
        // JvmSearchWizard.this.owner to its superclass when it is created.
        initPages();
    }

    @Override
    protected boolean shouldBuildPages() {
        return false; // built by the constructor above, once owner is set
    }

    @Override
    public void finishSetup() {
        // Finish only closes the wizard: JvmListPanel merges the JVMs with onFinish().
    }

    @Override
    protected JComponent getSidebarFooter() {
        return null;
    }

    @Override
    protected void buildPhases() {
        addSimplePhase("jvmSearchType", "JVM search mode");
        addSimplePhase("jvmSearch", "Search for JVMs");
        addSimplePhase("jvmCheck", "Check found JVMs");
    }

    @Override
    protected void createPages() {
        // jvmSearchTypePage, jvmSearchPage and jvmCheckPage are inherited fields; cancel() and
        // onFinish() rely on them being set here.
        jvmSearchTypePage = new SearchTypePage(this);
        jvmSearchPage = new JvmSearchPage(this);
        jvmCheckPage = new JvmCheckPage(this);
        addPanel(jvmSearchTypePage);
        addPanel(jvmSearchPage);
        addPanel(jvmCheckPage);
    }

    @Override
    public synchronized void cancel() {
        // Only on confirmation is the search stopped and cancelled set, which makes JvmListPanel
        // skip onFinish().
        if (FrontendApplication.showConfirmDialog(this, "Really cancel the search wizard?", MessageDialogs.OPTIONS, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
            jvmSearchPage.finishSearch();
            cancelled = true;
            setVisible(false);
        }
    }

    public void onFinish() {
        jvmCheckPage.applySelection();
    }

    protected boolean isFinishEnabled() {
        // Always false here; JvmCheckPage enables the finish button itself when shown.
        return false;
    }

    private class SearchTypePage extends SearchModePage {
        private SearchTypePage(SetupWizard owner) {
            super(owner);
        }

        @Override
        protected void hideUnavailableModes(EnumRadioGroup<JvmSearchMode> radioGroup) {
            super.hideUnavailableModes(radioGroup);
            // Where native search is unavailable, the NONE choice is hidden as well.
            if (!Platform.supportsNativeSearch()) {
                radioGroup.getButton(JvmSearchMode.NONE).setVisible(false);
            }
        }

        @Override
        public void show() {
            super.show();
            backButton.setVisible(false);
        }
    }

    private class JvmSearchPage extends com.zendeno.frontend.dialogs.setup.pages.JvmSearchPage {
        private JvmSearchPage(SetupWizard owner) {
            super(owner);
        }

        @Override
        protected String getInstructionText() {
            return
                    "Searching for installed JVMs. You may stop the search at any time and review the JVMs found up to that point.\n\n";
        }

        @Override
        public void show() {
            super.show();
            backButton.setVisible(false);
        }
    }

    private class JvmCheckPage extends com.zendeno.frontend.dialogs.setup.pages.JvmCheckPage {
        private JvmCheckPage(SetupWizard owner) {
            super(owner, JvmSearchWizard.this.owner);
        }

        @Override
        protected String getInstructionText() {
            return
                    "Please check the found JVMs which are displayed below and name them appropriately. On finishing the dialog " +
                    "they will be merged into the existing list of JVMs.\n";
        }

        protected boolean hasSkipOption() {
            return false;
        }

        @Override
        public void show() {
            super.show();
            backButton.setVisible(false);
            // Last page: next is disabled and finish enabled, regardless of isFinishEnabled().
            nextButton.setEnabled(false);
            finishButton.setEnabled(true);
        }

        protected String getHeaderText() {
            return "";
        }
    }
}
