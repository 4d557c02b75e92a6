/*
 * Settings page that chooses an aggregation level and, optionally, a liveness mode. The chosen
 * values go into the comparison context under "aggregationLevel" and LIVENESS_TYPE_KEY. Applying
 * settings from properties reads the "aggregation" and "liveness" codes and fails on any it does
 * not recognise. Turning liveness off resets its chooser to the first entry and leaves the
 * liveness key out of the context.
 */
package com.zendeno.frontend.comparison2;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.SettingsMap;
import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.comparison.setup.ComparisonPanel;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.AggregationLevelComboBox;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.views.filter.EnumComboBox;

import java.awt.GridBagConstraints;
import java.util.List;
import java.util.Properties;

public class AggregationLivenessPanel extends ComparisonPanel
{
    public static final String LIVENESS_TYPE_KEY = "livenessType";

    private AggregationLevelComboBox aggregationSelector;
    private EnumComboBox livenessSelector;
    /**
     * Decides whether putSettings stores the liveness type; it is independent of the chooser's
     * enabled state, though setLivenessEnabled sets both.
     */
    private boolean livenessEnabled;

    public AggregationLivenessPanel(ComparisonBase parent)
    {
        super(parent);
        livenessEnabled = true;
    }

    @Override
    protected void createComponents()
    {
        super.createComponents();

        // The aggregation choices depend on isLivenessSupported, which subclasses can override.
        aggregationSelector = new AggregationLevelComboBox(isLivenessSupported());
        livenessSelector = new EnumComboBox();
    }

    public void setLivenessType(ObjectScope type)
    {
        livenessSelector.setSelectedItem(type);
    }

    public void setLivenessEnabled(boolean enabled)
    {
        livenessEnabled = enabled;

        EnumComboBox selector = getLivenessSelector();
        selector.setEnabled(enabled);
        if (!enabled)
        {
            // A disabled chooser is reset to its first entry so that no stale mode is shown.
            selector.setSelectedIndex(0);
        }
    }

    @Override
    public void putSettings(ComparisonContext context)
    {
        context.getSettings().put(
            "aggregationLevel",
            new SettingsMap("Aggregation", aggregationSelector.getSelectedLevel()));

        if (livenessEnabled)
        {
            // While liveness is disabled, the context has no entry under this key at all.
            context.getSettings().put(LIVENESS_TYPE_KEY, new SettingsMap("Liveness type", livenessSelector.getSelectedValue()));
        }
    }

    protected EnumComboBox getLivenessSelector()
    {
        return livenessSelector;
    }

    @Override
    protected void addComponents(GridBagConstraints gbc)
    {
        super.addComponents(gbc);

        addLabeledComponent("Aggregation level", aggregationSelector, gbc);
        addLabeledComponent("Liveness mode", livenessSelector, gbc);
    }

    @Override
    public void addSettings(List<Descriptor2> descriptors)
    {
        super.addSettings(descriptors);
        // Only the liveness descriptor is added here; subclasses add more after it.
        descriptors.add(AbstractGraphExporter.LIVENESS_DESCRIPTOR);
    }

    @Override
    public boolean applyProperties(Properties properties, ExportTarget.ExportFormat format)
    {
        if (!super.applyProperties(properties, format))
        {
            return false;
        }

        // A missing "aggregation" or "liveness" selects the default; an unknown code fails the
        // apply after the error is printed.
        String aggregationName = properties.getProperty("aggregation", null);
        GroupingMode level = GroupingMode.fromKey(aggregationName);
        if (level == null)
        {
            System.err.println("Cound not find aggregation level with name \"" + aggregationName + "\"");
            return false;
        }
        // The aggregation level is applied before liveness is checked, so a bad liveness code
        // still leaves the new aggregation level in place.
        aggregationSelector.setSelectedItem(level);

        String livenessName = properties.getProperty("liveness", null);
        ObjectScope mode = ObjectScope.fromCode(livenessName);
        if (mode == null)
        {
            System.err.println("Cound not find liveness mode with name \"" + livenessName + "\"");
            return false;
        }
        livenessSelector.setSelectedItem(mode);

        return true;
    }

    protected boolean isLivenessSupported()
    {
        // Subclasses return false to build the aggregation chooser without liveness support.
        return true;
    }
}
