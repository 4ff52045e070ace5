/*
 * Paints a fixed message in bold 14-pixel text at the window's bottom-right corner, light grey on
 * an opaque white box.
 */
package com.renretro.viewer.diagrams.client;

import com.renretro.model.api.util.PrimitiveRGB;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.user.client.Window;

public class DetailBar {
	
	private final String message;
	
	DetailBar(String message) {
		this.message = message;
	}

	public void paint(Canvas canvas) {
		Context2d context = canvas.getContext2d();
		context.setGlobalAlpha(1.0);
		context.setFont("bold 14px sans-serif");
		double w = context.measureText(message).getWidth();
		
		context.setFillStyle(new PrimitiveRGB(255, 255, 255).toCSSString());
		// The box starts 4 pixels left of the text and is 8 pixels wider, padding both sides. For
		// example, a window width of 800 and a text width of 100 put the text at x 690 and the box
		// from 686 to 794.
		context.fillRect(Window.getClientWidth() - 10 - w - 4, Window.getClientHeight() - 10 - 14, w + 8, 22);
		
		
		context.setFillStyle(new PrimitiveRGB(200, 200, 200).toCSSString());
		context.fillText(message, Window.getClientWidth() - w - 10, Window.getClientHeight() - 10);

	}
}
