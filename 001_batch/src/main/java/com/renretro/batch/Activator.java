/*
 * Plug-in activator that keeps a static handle to the running instance between start and stop, and
 * hands out a preference store whose defaults for executor count, PNG area maximum and maximum
 * associations are registered lazily on first access. Other classes reach both through
 * getDefault(), which returns null before start and after stop.
 */
package com.renretro.batch;

import com.renretro.model.common.util.Unobfuscated;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin implements
		Unobfuscated {

	/** The plug-in ID. */
	public static final String PLUGIN_ID = "com.renretro.batch"; //$NON-NLS-1$

	public static final String BATCH_JOB_NAME = "RenreTro batch generation"; //$NON-NLS-1$

	// preference store keys
	public static final String EXECUTORS_PREFERENCE_KEY = "BatchExecutors"; //$NON-NLS-1$

	public static final String PNG_AREA_MAX_PREFERENCE_KEY = "PngAreaMax"; //$NON-NLS-1$

	public static final String MAX_ASSOCIATIONS_PREFERENCE_KEY = "MaxAssociations"; //$NON-NLS-1$

	public static final String SELECTED_WORKING_SETS = "SelectedWorkingSets"; //$NON-NLS-1$

	/**
	 * Set once the defaults are registered, so later getPreferenceStore calls skip registering
	 * them again.
	 */
	private boolean defaultsApplied;

	private static Activator instance;

	@Override
	public IPreferenceStore getPreferenceStore() {
		// Defaults are set on first request rather than in start, so any caller reading the store
		// sees 4 executors, 25 for PNG area and 250 associations when nothing is stored.
		if (!defaultsApplied) {
			super.getPreferenceStore().setDefault(EXECUTORS_PREFERENCE_KEY, 4);
			super.getPreferenceStore().setDefault(PNG_AREA_MAX_PREFERENCE_KEY,
					25);
			super.getPreferenceStore().setDefault(
					MAX_ASSOCIATIONS_PREFERENCE_KEY, 250);
			defaultsApplied = true;
		}
		return super.getPreferenceStore();
	}

	public static Activator getDefault() {
		return instance;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Published only after super.start returns, so getDefault never hands out a plug-in whose
		// start failed.
		instance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers during shutdown get null rather than a stopping
		// plug-in.
		instance = null;
		super.stop(context);
	}

	public static ImageDescriptor getImageDescriptor(String filename) {
		return imageDescriptorFromPlugin(PLUGIN_ID, filename);
	}

}
