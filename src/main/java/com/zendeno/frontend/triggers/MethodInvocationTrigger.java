/*
 * Defines the method invocation trigger, whose wizard opens with an InterceptedMethodsPage
 * followed by the default, action, group id and finish pages.
 */
package com.zendeno.frontend.triggers;

import com.zendeno.frontend.trigger3.TriggerType;
import com.zendeno.frontend.trigger2.InterceptedMethodsPage;
import com.zendeno.frontend.trigger2.WizardPage;

public class MethodInvocationTrigger extends com.zendeno.frontend.trigger.TriggerType
{

    private InterceptedMethodsPage invocationHook;

    @Override
    public TriggerType getTriggerKind() {
        return TriggerType.METHOD_INVOCATION;
    }

    /**
     * super.createPages runs first, then the page is built; buildPages reads invocationHook, so it
     * relies on this method having run.
     */
    @Override
    protected void createPages() {
        super.createPages();
        invocationHook = new InterceptedMethodsPage(getWizard());
    }

    @Override
    protected WizardPage[] buildPages() {
        return new WizardPage[] {
            invocationHook,
            getDefaultPage(),
            getActionPage(),
            getGroupIdPage(),
            getFinishPage()
        };
    }
}
