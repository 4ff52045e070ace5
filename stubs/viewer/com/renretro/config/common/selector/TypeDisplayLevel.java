package com.renretro.config.common.selector;

/**
 * STAND-IN for the host product's configuration: how type names are written.
 */
public enum TypeDisplayLevel {
	NONE, UNQUALIFIED, QUALIFIED
}
