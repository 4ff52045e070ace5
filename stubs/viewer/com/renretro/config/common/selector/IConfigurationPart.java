package com.renretro.config.common.selector;

/**
 * STAND-IN for the host product's configuration: a named part of the configuration.
 */
public interface IConfigurationPart {
	String getName();
}
