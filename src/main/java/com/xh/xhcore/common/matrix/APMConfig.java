package com.xh.xhcore.common.matrix;

/**
 * Performance-monitoring settings the app hands to its Application (see AppConfig.getAPMConfig()).
 */
public class APMConfig {
    private boolean enable;
    private String splashActivities;

    public APMConfig setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    /**
     * Splash activities, by class name, whose start the monitor counts as app start.
     */
    public APMConfig setSplashActivities(String splashActivities) {
        this.splashActivities = splashActivities;
        return this;
    }
}
