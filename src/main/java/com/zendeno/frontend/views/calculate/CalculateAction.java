/*
 * Toolbar action that starts a calculation on a CalculateHost and builds its text from the host's
 * type name. The tooltip and name are recomputed by refreshText, which the constructor calls once.
 * The two-part toolbar text is set only in the constructor.
 */
package com.zendeno.frontend.views.calculate;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.ui.views.calculate.CalculateHost;
import com.ui.platform.TextUtil;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class CalculateAction extends ToolbarAction
{
    private static final Icon smallIcon = FrontendApplication.loadIcon("calculate_16.png");
    private static final Icon largeIcon = FrontendApplication.loadIcon("calculate_24.png");

    private CalculateHost view;

    public CalculateAction(CalculateHost view)
    {
        this.view = view;
        putValue(SMALL_ICON, smallIcon);
        putValue("largeIcon", largeIcon);
        // Two entries, the verb and the capitalized type name, stored under "toolbarText";
        // refreshText does not update them.
        putValue("toolbarText", new String[] {"Calculate", TextUtil.capitalize(view.getTypeName())});
        refreshText();
    }

    public void refreshText()
    {
        String type = view.getTypeName();
        String description;
        // The tooltip wording depends on whether the host reports a new calculation, while the
        // name is the same in both cases.
        if (view.isNewCalculation()) {
            description = "Calculate new " + type;
        }
        else {
            description = "Calculate a new " + type;
        }

        putValue(SHORT_DESCRIPTION, description);
        putValue(Action.NAME, "Calculate " + TextUtil.capitalize(type));
    }

    public void actionPerformed(ActionEvent e)
    {
        view.calculate();
    }
}
