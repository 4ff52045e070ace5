package com.renretro.config.common.selector;

/**
 * STAND-IN for the host product's configuration: chooses configuration parts.
 */
public interface IConfigurationPartFilter {
	boolean accepts(IConfigurationPart part);
}
