/*
 * Holds three hot-patch switches. Each setter returns the same object, so the calls can be
 * chained.
 */
package com.xh.xhcore.common.config;

/**
 * Hot-patch settings the app hands to its Application (see AppConfig.getTinkerConfig()).
 */
public class TinkerConfig {
    /**
     * All three flags stay false until their setter is called.
     */
    private boolean tinkerEnable;
    private boolean patchRestartOnScreenOff;
    private boolean patchRollbackOnScreenOff;

    public TinkerConfig setTinkerEnable(boolean tinkerEnable) {
        this.tinkerEnable = tinkerEnable;
        return this;
    }

    public TinkerConfig setPatchRestartOnScreenOff(boolean patchRestartOnScreenOff) {
        this.patchRestartOnScreenOff = patchRestartOnScreenOff;
        return this;
    }

    public TinkerConfig setPatchRollbackOnScreenOff(boolean patchRollbackOnScreenOff) {
        this.patchRollbackOnScreenOff = patchRollbackOnScreenOff;
        return this;
    }
}
