package com.renretro.model.common.util;

/**
 * Marks a class whose name and public members are looked up by name (plug-in extensions,
 * reflection), so they keep their names.
 */
public interface Unobfuscated {
}
