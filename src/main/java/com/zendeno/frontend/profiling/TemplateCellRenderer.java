/*
 * Renders profiling templates in a list, with an icon showing whether each is a system template.
 * The base DefaultListCellRenderer call sets text and colours, then the icon is replaced. Both
 * icons are loaded once when the class initializes, and customIcon is also used by
 * ProfilingTemplateListPanel.
 */
package com.zendeno.frontend.profiling;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingTemplate;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class TemplateCellRenderer extends DefaultListCellRenderer
{
    /**
     * Loaded once at class initialization and shared by every renderer instance.
     */
    public static final Icon systemIcon = FrontendApplication.loadIcon("system_template_16.png");
    public static final Icon customIcon = FrontendApplication.loadIcon("custom_template_16.png");

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (value instanceof ProfilingTemplate)
        {
            ProfilingTemplate t = (ProfilingTemplate) value;
            // A template counts as a system one when the application context's system templates
            // contain it. Everything else, including values that are not templates, gets the
            // custom icon.
            if (ApplicationContext.getInstance().getSystemTemplates().contains(t)) setIcon(systemIcon);
            else setIcon          (customIcon);
        }
        else
        {
            setIcon(customIcon);
        }

        // The renderer itself is the label component returned for every cell.
        return this;
    }
}
