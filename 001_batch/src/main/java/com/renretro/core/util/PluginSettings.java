/*
 * Holds one bundle's identifier and looks up image descriptors for paths inside that bundle
 * through the UI plug-in helper.
 */
package com.renretro.core.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Resources of one plug-in.
 */
public class PluginSettings {

	private final String bundleId;

	public PluginSettings(String bundleId) {
		this.bundleId = bundleId;
	}

	public ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(bundleId, path);
	}
}
