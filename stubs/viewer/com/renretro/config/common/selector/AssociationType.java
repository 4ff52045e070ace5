package com.renretro.config.common.selector;

/**
 * STAND-IN for the host product's configuration: the kinds of lines between types.
 */
public enum AssociationType {
	FIELD, INHERITANCE
}
