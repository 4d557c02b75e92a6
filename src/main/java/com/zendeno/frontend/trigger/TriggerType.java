/*
 * Holds the page set the trigger wizard shows for one trigger kind. A subclass reports its kind
 * and chooses, in buildPages, which pages appear and in what order. attach binds the wizard,
 * creates the standard pages against it and then asks the subclass for the array, so the page
 * getters return null until attach has run. The wizard reads the array through getPages and asks
 * isPageChangeAllowed before each phase switch.
 */
package com.zendeno.frontend.trigger;

import com.zendeno.frontend.trigger2.ActionsPage;
import com.zendeno.frontend.trigger2.DescriptionPage;
import com.zendeno.frontend.trigger2.FinishPage;
import com.zendeno.frontend.trigger2.GroupIdPage;
import com.zendeno.frontend.trigger2.WizardPage;

public abstract class TriggerType {
    private WizardPage[] pages;
    private TriggerWizard wizard;
    private ActionsPage defaultPage;
    private DescriptionPage actionPage;
    private GroupIdPage groupIdPage;
    private FinishPage finishPage;

    public abstract com.zendeno.frontend.trigger3.TriggerType getTriggerKind();

    public void attach(TriggerWizard wizard) {
        this.wizard = wizard;
        // createPages runs before buildPages so buildPages can use freshly made pages through the
        // protected getters. Each attach replaces the earlier pages with new instances bound to
        // the given wizard.
        createPages();
        pages = buildPages();
    }

    protected void createPages() {
        defaultPage = new ActionsPage(wizard);
        actionPage = new DescriptionPage(wizard);
        groupIdPage = new GroupIdPage(wizard);
        finishPage = new FinishPage(wizard);
    }

    protected abstract WizardPage[] buildPages();

    public WizardPage[] getPages() {
        return pages;
    }

    /**
     * Allows every switch by default. When this returns false, TriggerWizard.onPhaseChanged
     * activates no page and leaves currentPage unchanged.
     */
    public boolean isPageChangeAllowed(String pageName, String currentPage) {
        return true;
    }

    /**
     * The finish page is where navigation goes after a successful validation. That page must be
     * among the pages built for the wizard.
     */
    public void showDefaultPage() {
        wizard.selectPhase(finishPage.getName());
    }

    protected TriggerWizard getWizard() {
        return wizard;
    }

    protected ActionsPage getDefaultPage() {
        return defaultPage;
    }

    protected DescriptionPage getActionPage() {
        return actionPage;
    }

    protected GroupIdPage getGroupIdPage() {
        return groupIdPage;
    }

    protected FinishPage getFinishPage() {
        return finishPage;
    }
}
