package com.renretro.config.common.util;

/**
 * STAND-IN for the host product's configuration: a trace of style lookups; NULL traces nothing.
 */
public class ConfigurationDebug {

	public static final ConfigurationDebug NULL = new ConfigurationDebug();

	private ConfigurationDebug() {
	}
}
