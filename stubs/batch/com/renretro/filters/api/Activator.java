package com.renretro.filters.api;

/**
 * STAND-IN for the host product's filter plug-in: hands out its display style registry.
 */
public class Activator {

	private static final Activator INSTANCE = new Activator();

	private final DisplayStyleRegistry registry = new DisplayStyleRegistry();

	public static Activator getDefault() {
		return INSTANCE;
	}

	public DisplayStyleRegistry getDisplayStyleRegistry() {
		return registry;
	}
}
