/*
 * Paints a toolbar straight onto a canvas: a logo on the left followed by one row of 30-pixel icon
 * buttons, each tied to a DiagramPanel or controller action. The mouse handlers return true when
 * the event lands on the toolbar, so the caller can tell toolbar input from diagram input. Mouse
 * moves update each button's hover flag and pick the hint text shown under the buttons. paint
 * fills a white background, then draws the buttons, the logo and that hint. When no button is
 * hovered, the hint falls back to the current diagram style name.
 */
package com.renretro.viewer.diagrams.client;

import com.renretro.figures.common.drawing.util.Oblong;
import com.renretro.figures.common.drawing.util.Position;
import com.renretro.model.api.util.PrimitiveRGB;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.dom.client.ImageElement;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Image;

/**
 * I draw the toolbar on the canvas.
 */
public class Toolbar {

	private final int HORIZONTAL_SPACING = 10;
	private final int buttonLeftClearance;
	private final Button[] buttons;
	private final DiagramPanel diagramPanel;
	private final Image logoImage;
	private final Oblong logoOblong;
	private final Button firstButton;
	private final Button lastButton;
	private final Oblong wholeToolbarBounds;
	/**
	 * This is the hint drawn under the buttons. It is set by a hovered button or, failing that,
	 * filled by paint with the style name.
	 */
	private String toolTipText;

	public Toolbar(DiagramPanel diagramPanel) {
		this.diagramPanel = diagramPanel;
		logoImage = new Image("images/RenreTroLogo.png"); //$NON-NLS-1$
		logoOblong = new Oblong(HORIZONTAL_SPACING, 14, 120, 46);	
		// The logo spans x 10 to 130, so the buttons start at 130 + 10 = 140.
		buttonLeftClearance = (int) logoOblong.getRight() + HORIZONTAL_SPACING;
		// Each index picks the button's slot, since button i starts at x = 140 + 30·i. The indices
		// must match the array positions so the buttons sit left to right without gaps or
		// overlaps.
		buttons = new Button[] {
			new ZoomInButton(0),
			new ZoomOutButton(1),
			new ZoomToFitButton(2),
			new DragZoomButton(3),
			new NewLayoutButton(4),
			new ImproveLayoutButton(5),
			new NextClassButton(6),
			new PreviousClassButton(7),
			new ArrowButton(8),
			new PanButton(9),
			new SelectDiagramStyleButton(10)
		};
		
		firstButton = buttons[0];
		lastButton = buttons[buttons.length - 1];

		// The background covers the logo through the last button. This works only because the
		// buttons form one row extending to the right.
		wholeToolbarBounds = logoOblong.unionedWith(lastButton.bounds);
		
		
	}

	public boolean mouseMove(MouseMoveEvent event) {
		// The hint is cleared first so that only a button hovered during this move can set it;
		// otherwise paint falls back to the style name.
		toolTipText = null;
		boolean redrawNeeded = false;
		// Every button is visited, with no early exit, so the one the pointer just left can also
		// clear its hover flag.
		for (Button button : buttons) {
			if (button.handle(event)) {
				redrawNeeded = true;
			}
		}
		if (redrawNeeded) {
			diagramPanel.setOverlayCanvasDirty();
			diagramPanel.redraw();
		}
		// Over the logo, the gaps or any button this returns true, even when no hover state
		// changed.
		if (logoOblong.unionedWith(lastButton.bounds).contains(event.getClientX(), event.getClientY()))
			return true;
		return false;
	}

	/**
	 * A release over a button is consumed but does nothing, because buttons act on press.
	 */
	public boolean mouseUp(MouseUpEvent event) {
		for (Button button : buttons) {
			if (button.handle(event))
				return true;
		}
		return false;
	}

	public boolean mouseDown(MouseDownEvent event) {
		for (Button button : buttons) {
			if (button.handle(event))
				return true;
		}
		// A press on the logo that misses every button sends the browser to another page, yet the
		// method still returns false.
		if (logoOblong.contains(event.getClientX(), event.getClientY()))
			Window.Location.assign("http://www.renretro.com"); //$NON-NLS-1$
		return false;
	}

	public void paint(Canvas theCanvas) {
		Context2d context = theCanvas.getContext2d();
		context.setFillStyle(new PrimitiveRGB(255,255,255).toCSSString());
		context.setGlobalAlpha(1d);
		context.fillRect(wholeToolbarBounds.getLeft(), wholeToolbarBounds.getTop(),
				wholeToolbarBounds.getWidth(), wholeToolbarBounds.getHeight());
	
		
		if (toolTipText == null)
			toolTipText = diagramPanel.getCurrentDiagramStyleName();
		for (Button button : buttons) {
			button.paint(theCanvas);
		}
		context.setGlobalAlpha(1d);
		context.drawImage((ImageElement) logoImage.getElement().cast(), 
				logoOblong.getLeft(), logoOblong.getTop());
		context.setFont("bold 14px sans-serif"); //$NON-NLS-1$
		context.setFillStyle(new PrimitiveRGB(170,170,170).toCSSString());
		// The hint is drawn 20 pixels below the bottom edge of the first button, aligned with its
		// left edge.
		context.fillText(toolTipText,firstButton.bounds.getLeft(), firstButton.bounds.getBottom() + 20);
		
	}

	/**
	 * I handle the zoom key presses ('+' and '-').
	 */
	public void keyPress(KeyPressEvent event) {
		// It compares characters, not key codes, so any key that types '+' or '-' zooms.
		if(event.getCharCode() == '+') {
			diagramPanel.zoomIn();
		} else if(event.getCharCode() == '-') {
			diagramPanel.zoomOut();
		}
	}

	abstract class Button {
		
		private final String buttonToolTip;
		private Image image;
		final Oblong bounds;
		static final int size = 30;
		boolean mouseOver;
		
		Button(int buttonIndex, String iconName, String toolTip) {
			this.buttonToolTip = toolTip;
			// For example, index 2 gives a slot with left 140 + 60 = 200, top 10 and a 30-pixel
			// side, which is then passed through augmented(-1).
			bounds = new Oblong(buttonLeftClearance + buttonIndex * size, 10, size, size).augmented(-1);
			image = new Image("images/" + iconName);	 //$NON-NLS-1$
		}

		/**
		 * Returns true only when the hover flag flips, and that change triggers the caller's
		 * redraw. While the pointer stays on the button, it only sets the hint text.
		 */
		boolean handle(MouseMoveEvent event) {
			if (!bounds.contains(event.getClientX(), event.getClientY())) {
				if (mouseOver) {
					mouseOver = false;
					return true;
				}
				return false;
			}
			toolTipText = buttonToolTip;
			if (!mouseOver) {
				mouseOver = true;
				return true;
			}
			return false;
		}

		boolean handle(MouseDownEvent event) {
			if(!bounds.contains(new Position(event.getClientX(), event.getClientY()))) {
				return false;			
			}
			clicked();
			return true;		
		}

		public boolean handle(MouseUpEvent event) {
			if(!bounds.contains(new Position(event.getClientX(), event.getClientY()))) {
				return false;			
			}
			return true;
		}

		/**
		 * Each subclass implements this to do whatever is needed.
		 */
		abstract void clicked();

		void paint(Canvas theCanvas) {
			Context2d context = theCanvas.getContext2d();
			context.setGlobalAlpha(0.9d);
			// The highlight follows the controller's current mouse location rather than the
			// mouseOver flag.
			if (bounds.contains(diagramPanel.getController().getMouseLocationOnScreen())) {
				context.setStrokeStyle(new PrimitiveRGB(135,191,231).toCSSString());
				context.setLineWidth(1);
				context.strokeRect(bounds.getLeft(), bounds.getTop(), bounds.getWidth(), bounds.getHeight());
				
				context.setFillStyle(new PrimitiveRGB(255,255,255).toCSSString());
				context.fillRect(bounds.getLeft(), bounds.getTop(), bounds.getWidth(), bounds.getHeight());	
			}
			// The icon is drawn 5 pixels in from the slot's top-left corner.
			context.drawImage((ImageElement) image.getElement().cast(), 
					bounds.getLeft() + 5, bounds.getTop() + 5);
		}
	}

	class ZoomInButton extends Button {
		ZoomInButton(int buttonIndex) {
			super(buttonIndex,  "ActionZoomIn.gif", "Zoom in (+)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		void clicked() {
			diagramPanel.zoomIn();
		}
	}

	class ZoomOutButton extends Button {
		ZoomOutButton(int buttonIndex) {
			super(buttonIndex,  "ActionZoomOut.gif", "Zoom out (-)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		void clicked() {
			diagramPanel.zoomOut();
		}
	}

	class ZoomToFitButton extends Button {
		public ZoomToFitButton(int buttonIndex) {
			super(buttonIndex,  "ActionZoomToFit.gif", "Zoom to fit"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		void clicked() {
			diagramPanel.zoomToFit();
		}
	}
	
	class DragZoomButton extends Button {
		DragZoomButton(int buttonIndex) {
			super(buttonIndex, "ActionDragZoom.gif", "Drag to zoom (shift+drag)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		void clicked() {
			// This only arms the controller's drag-zoom mode, so the zoom happens on a later drag.
			diagramPanel.getController().armDragZoom();
		}
	}

	class NewLayoutButton extends Button {
		NewLayoutButton(int buttonIndex) {
			super(buttonIndex,  "ActionLayoutFromScratch.gif", "New layout"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		void clicked() {
			diagramPanel.autoLayout(true);
			diagramPanel.zoomToFit();
		}
	}

	class ImproveLayoutButton extends Button {
		ImproveLayoutButton(int buttonIndex) {
			super(buttonIndex,  "ActionImproveLayout.gif", "Improve layout"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		void clicked() {
			// Passes false where NewLayoutButton passes true; both then fit the diagram to the
			// view.
			diagramPanel.autoLayout(false);
			diagramPanel.zoomToFit();
		}
	}

	class NextClassButton extends Button {
		NextClassButton(int buttonIndex) {
			super(buttonIndex,  "ActionNextClass.gif", "Iterate forwards through classes (right)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		void clicked() {
			diagramPanel.goToNextClass();
		}
	}

	class PreviousClassButton extends Button {
		PreviousClassButton(int buttonIndex) {
			super(buttonIndex,  "ActionPreviousClass.gif", "Iterate backwards through classes (left)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		void clicked() {
			diagramPanel.goToPreviousClass();
		}
	}
	
	class ArrowButton extends Button {
		public ArrowButton(int buttonIndex) {
			super(buttonIndex,  "ActionArrow.gif", "Click/Drag selection mode"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		void clicked() {
			diagramPanel.getController().armPointer();
		}
	}

	class PanButton extends Button {
		PanButton(int buttonIndex) {
			super(buttonIndex,  "ActionHandScroll.gif", "Panning mode (alt+shift+drag)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		void clicked() {
			diagramPanel.getController().armHandScroll();
		}
	}
	class SelectDiagramStyleButton extends Button {
		SelectDiagramStyleButton(int buttonIndex) {
			super(buttonIndex,  "ActionSelectDiagramStyle.gif", "Select diagram style, filters and colors"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		void clicked() {
			DiagramStyleSelectionDialog dialog = new DiagramStyleSelectionDialog(
					diagramPanel);
			dialog.center();
			dialog.show();
		}
	}
	
}
