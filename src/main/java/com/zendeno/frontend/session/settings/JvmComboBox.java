/*
 * A combo box of JavaVmConfig entries taken from the application's ProfilerSettings. refreshModel
 * rebuilds a DefaultComboBoxModel from the configured JVMs, keeping the previous choice when its
 * id still exists and otherwise falling back to the default configuration. A box built around a
 * given model leaves refreshing it to the caller, so populate refreshes only the box's own model.
 */
package com.zendeno.frontend.session.settings;

import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.config.ProfilerSettings;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class JvmComboBox extends JComboBox
{

    /**
     * The current selection is read before removeAllElements clears it. Matching by id keeps a JVM
     * selected even when its config object was replaced; if neither that id nor the default id is
     * found, nothing ends up selected.
     */
    public static void refreshModel(DefaultComboBoxModel model)
    {
        JavaVmConfig current = (JavaVmConfig)model.getSelectedItem();
        ProfilerSettings settings = ApplicationContext.getInstance().getProfilerSettings();
        List vmConfigurations = settings.getJvmConfigurations();
        model.removeAllElements();
        java.util.Iterator iterator = vmConfigurations.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            JavaVmConfig vmConfig = (JavaVmConfig)iterator.next();
            model.addElement(vmConfig);
        } while (true);
        JavaVmConfig selection = null;
        if (current != null)
            selection = settings.findJvmConfiguration(current.getId());
        if (selection == null)
            selection = settings.findJvmConfiguration(settings.getDefaultJvmConfigurationId());
        model.setSelectedItem(selection);
    }

    public JvmComboBox()
    {
        this(null);
    }

    /**
     * With a null model the box keeps the DefaultComboBoxModel that JComboBox creates, which the
     * cast in populate relies on.
     */
    public JvmComboBox(DefaultComboBoxModel model)
    {
        this.model = model;
        if (model != null)
            setModel(model);
    }

    public void populate()
    {
        if (model == null)
            refreshModel((DefaultComboBoxModel)getModel());
    }

    private DefaultComboBoxModel model;
}
