/*
 * Specializes the generic ChooserDialog for ProfilingTemplate items by supplying singular and
 * plural item names, the shared custom-template icon and the help topic key.
 */
package com.zendeno.frontend.profiling;

import com.A.A.B.chooser.ChooserDialog;
import com.zendeno.frontend.settings2.ProfilingTemplate;
import com.ui.widgets.ThemedDialog;

import javax.swing.Icon;

public class ProfilingTemplateListPanel extends ChooserDialog<ProfilingTemplate>
{
    private static final String HELP_TOPIC =
        "zendeno.sessions.profiling.templates";

    
    public ProfilingTemplateListPanel(ThemedDialog parent)
    {
        super(parent);
    }
    
    
    @Override
    protected String itemName(boolean plural)
    {
        return plural ? "profiling setting templates" : 
            "profiling setting template";
    }


    /**
     * Every item in this chooser gets the custom-template icon loaded by TemplateCellRenderer.
     */
    @Override
    protected Icon getItemIcon()
    {
        return TemplateCellRenderer.customIcon;
    }


    @Override
    protected String getHelpKey()
    {
        return HELP_TOPIC;
    }
}
