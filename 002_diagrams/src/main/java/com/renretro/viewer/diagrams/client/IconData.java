/*
 * Builds an icon from a model node: its width and height attributes become a Size, and its data
 * attribute, read as base64 PNG text, becomes the source of an Image through a data URL.
 */
package com.renretro.viewer.diagrams.client;

import com.renretro.figures.common.drawing.util.Size;
import com.renretro.model.api.io.INode;
import com.google.gwt.user.client.ui.Image;

public class IconData {
	private Image image;
	private final Size size;

	public IconData(INode iconNode) {
		size = new Size(iconNode.getIntegerAttribute("width"), //$NON-NLS-1$
				iconNode.getIntegerAttribute("height")); //$NON-NLS-1$
		image = new Image("data:image/png;base64," + iconNode.getAttribute("data")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	public Image getImage() {
		return image;
	}
	public Size getSize() {
		return size;
	}
}
