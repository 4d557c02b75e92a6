package com.zendeno.frontend.jvm;

import com.ui.platform.Platform;
import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.MessageDialogs;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.dialogs.wizard.SearchType;
import com.zendeno.frontend.dialogs.wizard.WizardDialog;
import com.zendeno.frontend.dialogs.wizard.pages.CheckBase;
import com.zendeno.frontend.dialogs.wizard.pages.SearchBase;
import com.zendeno.frontend.dialogs.wizard.pages.SearchTypeBase;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class JvmSearchWizard extends WizardDialog {
    private JvmListPanel owner;

    public JvmSearchWizard(JvmListPanel owner) {
        this.owner = owner;
        // init runs at the end of the constructor, after owner is set, because the check page
        // reads it.
        init();
    }

    @Override
    protected JComponent getHeaderComponent() {
        return null;
    }

    @Override
    protected void createPageTitles() {
        addPageTitle("jvmSearchType", "JVM search mode");
        addPageTitle("jvmSearch", "Search for JVMs");
        addPageTitle("jvmCheck", "Check found JVMs");
    }

    @Override
    protected void createPages() {
        // Pages are added in title order: search mode, search, then check.
        searchTypePage = new SearchTypePage(this);
        jvmSearchPage = new JvmSearchPage(this);
        jvmCheckPage = new JvmCheckPage(this);
        addPage(searchTypePage);
        addPage(jvmSearchPage);
        addPage(jvmCheckPage);
    }

    @Override
    public synchronized void cancel() {
        // Only a confirmed cancel stops the search and sets cancelled, which JvmListPanel reads to
        // skip the merge.
        if (FrontendApplication.showConfirmDialog(this, "Really cancel the search wizard?", MessageDialogs.OPTIONS, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
            jvmSearchPage.stopSearch();
            cancelled = true;
            setVisible(false);
        }
    }

    @Override
    public void onFinish() {
        // The found JVMs are merged into the owner list only from here, which JvmListPanel calls
        // after a non-cancelled run.
        jvmCheckPage.submit();
    }

    @Override
    protected boolean isFinishEnabled() {
        // Finish stays off in general; only the check page enables it in onShow.
        return false;
    }

    private class SearchTypePage extends SearchTypeBase {
        private SearchTypePage(WizardDialog owner) {
            super(owner);
        }

        @Override
        protected void createRadioGroup(EnumRadioGroup<SearchType> radioGroup) {
            super.createRadioGroup(radioGroup);
            // The NONE option is hidden on platforms without native search.
            if (!Platform.supportsNativeSearch()) {
                radioGroup.getButton(SearchType.NONE).setVisible(false);
            }
        }

        @Override
        protected void onShow() {
            super.onShow();
            // Back is hidden on every page, so the wizard only moves forward.
            backButton.setVisible(false);
        }
    }

    private class JvmSearchPage extends SearchBase {
        private JvmSearchPage(WizardDialog owner) {
            super(owner);
        }

        @Override
        protected String getIntroText() {
            return
                    "Searching for installed JVMs. You may stop the search at any time and review the JVMs found up to that point.\n\n";
        }

        @Override
        protected void onShow() {
            super.onShow();
            backButton.setVisible(false);
        }
    }

    private class JvmCheckPage extends CheckBase {
        private JvmCheckPage(WizardDialog owner) {
            super(owner, JvmSearchWizard.this.owner);
        }

        @Override
        protected String getIntroText() {
            return
                    "Please check the found JVMs which are displayed below and name them appropriately. On finishing the dialog " +
                    "they will be merged into the existing list of JVMs.\n";
        }

        @Override
        protected boolean hasSkipOption() {
            return false;
        }

        @Override
        protected void onShow() {
            super.onShow();
            backButton.setVisible(false);
            // The check page is last, so only Finish is available.
            nextButton.setEnabled(false);
            finishButton.setEnabled(true);
        }

        @Override
        protected String getHeaderText() {
            return "";
        }
    }
}
