/*
 * Keeps one shared settings object for the batch plugin, created on first request with a fixed
 * plugin identifier passed to the superclass.
 */
package com.renretro.batch.export;

/**
 *
 * BatchSettings
 *
 */
public class BatchSettings extends com.renretro.core.util.PluginSettings {
    
    private static BatchSettings singleton;
    
    public static BatchSettings getInstance() {
        if (null != singleton)
            return singleton;
        // Built only on the first getInstance call; every later call returns this same object.
        singleton = new BatchSettings();
        return singleton;
    }
    
    private BatchSettings() {
        super("com.renretro.batch"); //$NON-NLS-1$
    }
    
    
}
