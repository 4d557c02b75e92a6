package com.zendeno.frontend.session.settings;

import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.settings2.ApplicationContext;

import javax.swing.DefaultComboBoxModel;

/**
 * Fills the JVM choosers of the session panels with the JVMs of the general settings.
 */
public class JvmModelUtils {
    private JvmModelUtils() {
    }

    /**
     * Replaces the model's items with the configured JVMs; a selected JVM that is still configured
     * stays selected.
     */
    public static void populate(DefaultComboBoxModel model) {
        // Read first, because removeAllElements clears the selection.
        Object selected = model.getSelectedItem();
        model.removeAllElements();
        for (JavaVmConfig jvm : ApplicationContext.getInstance().getSettings().getJvmConfigurations()) {
            model.addElement(jvm);
        }
        // A JVM that is no longer configured is not reselected; the first JVM then stays selected,
        // because addElement selects it in an empty model.
        if (selected != null && model.getIndexOf(selected) >= 0) {
            model.setSelectedItem(selected);
        }
    }
}
