package com.renretro.config.common.switches;

/**
 * STAND-IN for the host product's configuration: the values of a style's switches; the plain
 * styles here have none.
 */
public class SwitchValueSet {
}
