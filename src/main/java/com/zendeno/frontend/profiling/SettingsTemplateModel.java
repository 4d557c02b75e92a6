/*
 * Combo model that lists the built-in templates, then the user templates, then the customized
 * label string as the last entry. It also supplies a description for whichever entry is selected.
 */
package com.zendeno.frontend.profiling;

import com.zendeno.frontend.settings2.ProfilingTemplate;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class SettingsTemplateModel
    extends DefaultComboBoxModel
  {
    public static final String CUSTOMIZED_LABEL       = "[Customized Settings]";
    private static final String CUSTOMIZED_DESCRIPTION = "The profiling settings have been customized. See the performance indicators below for further information.";

    public SettingsTemplateModel(List<ProfilingTemplate> standardTemplates, List<ProfilingTemplate> userTemplates)
      {
        // DefaultComboBoxModel selects the first element added, so a new model starts on the first
        // built-in template, or on the customized label when both lists are empty.
        for (ProfilingTemplate template : standardTemplates)
          addElement(template);
        for (ProfilingTemplate template : userTemplates)
          addElement(template);
        addElement(CUSTOMIZED_LABEL);
      }

    public String getDescription()
      {
        Object selectedItem = getSelectedItem();
        // The customized label is the only String entry.
        if (selectedItem instanceof String)
          return CUSTOMIZED_DESCRIPTION;
        ProfilingTemplate template = (ProfilingTemplate) selectedItem;
        // A null selection or an empty description falls back to the generic user-defined text.
        if (template == null || template.getDescription().equals(""))
          return "This is a user-defined profiling settings template. See the performance indicators below for further information.";
        else
          return template.getDescription();
      }
  }
