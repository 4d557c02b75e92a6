/*
 * Base for threshold-based triggers. createPages calls super and then createChecker once to build
 * the subclass's threshold page. buildPages puts that page first, ahead of the default, action,
 * group id and finish pages.
 */
package com.zendeno.frontend.triggers;

import com.zendeno.frontend.trigger.TriggerType;
import com.zendeno.frontend.trigger2.ThresholdPage;
import com.zendeno.frontend.trigger2.WizardPage;

public abstract class ThresholdTrigger extends TriggerType
{

    protected ThresholdTrigger()
    {
    }

    protected abstract ThresholdPage createChecker();

    @Override
    protected void createPages()
    {
        super.createPages();
        check = createChecker();
    }

    @Override
    protected WizardPage[] buildPages()
    {
        return (new WizardPage[] {
            check, getDefaultPage(), getActionPage(), getGroupIdPage(), getFinishPage()
        });
    }

    private ThresholdPage check;
}
