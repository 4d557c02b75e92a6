/*
 * Configures the method distribution chart under a fixed methodDistribution element, reusing the
 * logarithmic flag as its distribution switch.
 */
package com.zendeno.frontend.settings.views;

public class MethodDistributionConfig extends LogarithmicGraphConfig {
    private static final String METHOD_DISTRIBUTION_TAG = "methodDistribution";

    public MethodDistributionConfig() {
        super(METHOD_DISTRIBUTION_TAG);
        // Turns scale-to-fit on for this view right after the base constructor has set its own
        // defaults.
        this.setScaleToFit(true);
    }

    /**
     * The distribution is shown on a logarithmic scale when enabled.
     */
    public boolean isDistributionEnabled() {
        return isLogarithmicValues();
    }

    public void setDistributionEnabled(boolean enabled) {
        // Shares state with the logarithmic flag, so it is persisted under the logarithmicValues
        // tag.
        setLogarithmicValues(enabled);
    }

    @Override
    protected boolean supportsBookmarks() {
        return false;
    }
}
