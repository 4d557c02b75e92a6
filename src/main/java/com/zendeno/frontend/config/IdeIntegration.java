/*
 * Subclass of InstallDirConfig that adds name constants, four of which ProfilerSettings passes to
 * this constructor for its IDE configs.
 */
package com.zendeno.frontend.config;

public class IdeIntegration extends InstallDirConfig {
    public static final String ECLIPSE_CONFIG = "eclipseConfig";
    public static final String ECLIPSE3_CONFIG = "eclipse3Config";
    public static final String WSAD5_CONFIG = "wsad5Config";
    public static final String RAD6_CONFIG = "rad6Config";

    public IdeIntegration(String name) {
        super(name);
    }
}
