/*
 * Adds a labelled filtered-classes combo box to the comparison options and carries its value
 * through settings and properties. putSettings stores the box's handling under
 * FILTERED_CLASSES_KEY, addSettings lists the export descriptor and the box's descriptor, and
 * applyProperties selects the entry named by the "filteredclasses" property.
 */
package com.zendeno.frontend.comparison2;

import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.SettingsMap;
import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.views.filter.FilteredClassesComboBox;

import java.awt.GridBagConstraints;
import java.util.List;
import java.util.Properties;

public class FilteredClassesOptions extends AbstractComparisonOptions {
    /**
     * This is the key used in the context settings, while applyProperties reads the separate
     * lowercase property name "filteredclasses".
     */
    public static final String FILTERED_CLASSES_KEY = "filteredClasses";
    private FilteredClassesComboBox filteredClassesModel;

    public FilteredClassesOptions(ComparisonBase selection) {
        super(selection);
    }

    @Override
    public void putSettings(ComparisonContext context) {
        super.putSettings(context);
        context.getSettings().put(FILTERED_CLASSES_KEY, new SettingsMap("Filtered classes", filteredClassesModel.getHandling()));
    }

    @Override
    public void addSettings(List<Descriptor2> list) {
        super.addSettings(list);
        list.add(AbstractGraphExporter.EXPORT_DESCRIPTOR);
        list.add(FilteredClassesComboBox.DESCRIPTOR);
    }

    @Override
    public boolean applyProperties(Properties properties, ExportTarget.ExportFormat format) {
        // If the superclass properties fail, the method returns before the box is touched; a
        // missing property reaches selectByName as null, and its result decides the outcome.
        if (!super.applyProperties(properties, format)) return false;
        String property = properties.getProperty("filteredclasses", null);
        if (!filteredClassesModel.selectByName(property)) return false;
        return true;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // The field stays null until this runs, and putSettings, applyProperties and addComponents
        // all read it.
        filteredClassesModel = new FilteredClassesComboBox();
    }

    @Override
    protected void addComponents(GridBagConstraints constraints) {
        super.addComponents(constraints);
        addLabeled("Filtered classes", filteredClassesModel, constraints);
    }
}
