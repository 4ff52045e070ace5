/*
 * Lazily built singleton that fetches the workbench's shared project image once. The workbench
 * must be running on the first getInstance call.
 */
package com.renretro.structureviews.diagram.util;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Shared icons of the diagram views.
 */
public class DecorationIcons {

	private static DecorationIcons instance;

	/** The workbench's plain project icon. */
	public final Image projectImage;

	private DecorationIcons() {
		projectImage = PlatformUI.getWorkbench().getSharedImages().getImage(IDE.SharedImages.IMG_OBJ_PROJECT);
	}

	/**
	 * Synchronized, so concurrent first calls build a single instance.
	 */
	public static synchronized DecorationIcons getInstance() {
		if (instance == null)
			instance = new DecorationIcons();
		return instance;
	}
}
