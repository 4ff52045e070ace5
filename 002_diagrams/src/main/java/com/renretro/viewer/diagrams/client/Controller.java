/*
 * Turns browser mouse, wheel, key and focus events on the diagram's topmost widget into
 * state-machine transitions and controller events, which it sends to the owning DiagramPanel
 * through handleMessage. A press records drag snapshots. A press that no figure handler consumes
 * starts selection banding, or a zoom box when Shift is held. Later moves update the band, the
 * snapped zoom box or the hand-scroll zoom, and the release finishes the gesture and returns to
 * IDLE or to the armed tool. The toolbar gets the first chance at presses, releases, idle moves
 * and key presses, and paintDragLayer draws the band or zoom box from the same fields onto the
 * overlay canvas.
 */
package com.renretro.viewer.diagrams.client;

import com.renretro.figures.common.controller.CancelEvent;
import com.renretro.figures.common.controller.DragContinueEvent;
import com.renretro.figures.common.controller.DragFinishEvent;
import com.renretro.figures.common.controller.DragStartEvent;
import com.renretro.figures.common.controller.FocusGainedEvent;
import com.renretro.figures.common.controller.KeyControllerEvent;
import com.renretro.figures.common.controller.MouseHoverEvent;
import com.renretro.figures.common.controller.MouseUpNoDragEvent;
import com.renretro.figures.common.controller.PopupEvent;
import com.renretro.figures.common.controller.SelectionBandingEvent;
import com.renretro.figures.common.drawing.util.Oblong;
import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.figures.common.drawing.util.Zoom;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootPanel;

/**
 * The controller component of the MVC implementation for DiagramPanel.
 */
public class Controller implements MouseDownHandler, MouseUpHandler, FocusHandler, KeyDownHandler,
		KeyPressHandler, MouseMoveHandler, MouseOutHandler, MouseWheelHandler {

	/**
	 * Used to remember the state machine state.
	 */
	private enum State {
		/**
		 * Freshly armed for selecting a zoom level by dragging a zoom box, but
		 * no drag is started.
		 */
		DRAG_ZOOM_ARMED,

		/**
		 * A zoom box is being dragged.
		 */
		DRAGGING_ZOOM_BOX,

		/**
		 * User is dragging a figure.
		 */
		DRAGGING,

		/**
		 * Freshly armed for Viewer scrolling by dragging a hand, but no drag is
		 * started.
		 */
		HAND_SCROLL_ARMED,

		/**
		 * We are in hand scrolling mode and a drag is started.
		 */
		HAND_SCROLLING,

		/**
		 * Hand scrolling started with ALT+SHIFT; reverts to IDLE when the mouse
		 * button is raised.
		 */
		ONE_OFF_HAND_SCROLLING,

		/**
		 * We are not dragging, just idle.
		 */
		IDLE,

		/**
		 * Busy with a long-running action.
		 */
		BUSY,

		/**
		 * User is drag-selecting a set of class boxes.
		 */
		SELECTION_BANDING,

		/**
		 * The current drag has been cancelled with Esc-key and reverts to IDLE
		 * as soon as the mouse button is raised.
		 */
		DRAG_CANCELLED
	}

	/**
	 * True if mouse button is currently held down.
	 */
	private boolean buttonIsDown;

	/**
	 * The snapshot when drag-zoom/hand-scroll/drag was started.
	 */
	private Position dragStart;

	/**
	 * Current position of the selection band while selection banding.
	 */
	private Position dragCurrent;

	/**
	 * The current drag-zoom position, quantized to the nearest zoom fix.
	 */
	private Position dragQuantized;

	/**
	 * The diagram coordinate snapshot where drag-zoom/hand-scroll/drag was
	 * started.
	 */
	private Position dragStartOnDiagram;

	/**
	 * The screen coordinate snapshot where dragging was started.
	 */
	private Position dragStartOnScreen;

	/**
	 * Last pointer position converted to diagram coordinates with the current zoom; updated on
	 * press, on release and on moves beyond the drag threshold, and read by the hover timer.
	 */
	private Position mouseLocationOnDiagram;

	private Position mouseLocationOnScreen;

	private final DiagramPanel owner;

	/**
	 * Current state of the state machine.
	 */
	private State state = State.IDLE;

	/**
	 * The zoom level at the start of a hand scroll.
	 */
	private Zoom handStartZoom;

	/**
	 * 
	 * Mouse moves are traced here constantly so that the hover-timer knows when
	 * mouse has stopped moving and when the idle state has happened.
	 */
	private double currentXForHover;

	/**
	 * Vertical counterpart of currentXForHover; a hover fires only when both coordinates are
	 * unchanged.
	 */
	private double currentYForHover;

	/**
	 * Registers this one object for the eight DOM event types it implements on the owner's topmost
	 * widget, so every handler below shares the same state fields.
	 */
	public Controller(final DiagramPanel owner) {
		this.owner = owner;
		this.owner.getTopmostWidget().addDomHandler(this, MouseDownEvent.getType());
		this.owner.getTopmostWidget().addDomHandler(this, MouseUpEvent.getType());

		this.owner.getTopmostWidget().addDomHandler(this, FocusEvent.getType());
		this.owner.getTopmostWidget().addDomHandler(this, KeyDownEvent.getType());
		this.owner.getTopmostWidget().addDomHandler(this, KeyPressEvent.getType());

		this.owner.getTopmostWidget().addDomHandler(this, MouseMoveEvent.getType());
		this.owner.getTopmostWidget().addDomHandler(this, MouseOutEvent.getType());
		this.owner.getTopmostWidget().addDomHandler(this, MouseWheelEvent.getType());

		// Suppresses the browser's own context menu on the whole page, so a right-click can open
		// the diagram's PopupEvent menu instead.
		RootPanel.get().addDomHandler(new ContextMenuHandler() {
			public void onContextMenu(ContextMenuEvent event) {
				event.preventDefault();
				event.stopPropagation();
			}
		}, ContextMenuEvent.getType());
	}

	/**
	 * Arms zoom-box selection: the next left press starts a zoom box instead of selection banding.
	 */
	public void armDragZoom() {
		state = State.DRAG_ZOOM_ARMED;
		owner.setStyleName(null);
	}

	public void armPointer() {
		state = State.IDLE;
		owner.setStyleName(null);
	}

	/**
	 * Arms hand scrolling with the pan cursor style; it stays armed after each scroll until
	 * another tool is armed, Esc is pressed or the wheel is used.
	 */
	public void armHandScroll() {
		state = State.HAND_SCROLL_ARMED;
		owner.setStyleName("gwt-PanCursor");
	}

	/**
	 * Esc handling. An active band, zoom box or figure drag becomes DRAG_CANCELLED, so later moves
	 * are ignored until release, and the overlay is marked dirty and redrawn to erase the
	 * rectangle. Armed or active hand scrolling just returns to IDLE and keeps the zoom reached so
	 * far. Any other state, including one-off hand scrolling, broadcasts a CancelEvent.
	 */
	void cancel() {
		if (state == State.DRAGGING_ZOOM_BOX || state == State.SELECTION_BANDING || state == State.DRAGGING) {
			state = State.DRAG_CANCELLED;
			owner.setOverlayCanvasDirty();
			owner.redraw();
		} else if (state == State.HAND_SCROLL_ARMED || state == State.HAND_SCROLLING) {
			state = State.IDLE;
		} else {
			owner.handleMessage(new CancelEvent());
			state = State.IDLE;
		}
		owner.setStyleName(null);
	}

	public void focusLost(FocusEvent focusEvent) {
		buttonIsDown = false;
	}

	Position getMouseLocationOnDiagram() {
		return mouseLocationOnDiagram;
	}

	public Position getMouseLocationOnScreen() {
		return mouseLocationOnScreen;
	}

	/**
	 * Middle-button releases are ignored, matching onMouseDown, and a release the toolbar handles
	 * goes no further.
	 */
	public void onMouseUp(MouseUpEvent event) {
		if (event.getNativeButton() == NativeEvent.BUTTON_MIDDLE) {
			return;
		}
		// forward to toolbar
		if (owner.getToolbar().mouseUp(event)) {
			return;
		}
		this.mouseUp(new Position(event.getClientX(), event.getClientY()), event.isControlKeyDown());
		// Drag snapshots are dropped after every handled release, so the 4-pixel jitter check in
		// onMouseMove applies only while a press that set dragStart is active.
		dragStart = null;
		dragStartOnDiagram = null;
		dragStartOnScreen = null;
		dragCurrent = null;
		dragQuantized = null;
	}

	/**
	 * Completes whatever gesture the state machine is in; extended carries the Ctrl key and is
	 * passed on to the selection and drag events.
	 */
	private void mouseUp(final Position position, final boolean extended) {

		buttonIsDown = false;

		if (state == State.DRAG_CANCELLED) {
			state = State.IDLE;
		}

		else if (state == State.HAND_SCROLLING) {
			// The hand-scroll zoom is always recomputed from the zoom captured at press plus the
			// total offset from dragStart, so repeated moves and the final release do not
			// compound.
			Size scrollSize = dragStart.offsetFrom(position);
			Zoom newZoom = handStartZoom.zoomByScreenTo(scrollSize);
			owner.setZoom(newZoom);
			// Returns to the armed state so the hand tool stays active for the next drag.
			state = State.HAND_SCROLL_ARMED;
		}

		else if (state == State.ONE_OFF_HAND_SCROLLING) {
			Size scrollSize = dragStart.offsetFrom(position);
			Zoom newZoom = handStartZoom.zoomByScreenTo(scrollSize);
			owner.setZoom(newZoom);
			state = State.IDLE;
			owner.setStyleName(null);
		}

		else if (state == State.DRAGGING_ZOOM_BOX) {

			owner.dragZoom(new Oblong(dragStart, position));

			state = State.IDLE;
		}

		else if (state == State.SELECTION_BANDING) {
			// The event's handler decides the selection from the diagram-space start point and the
			// release point at the current zoom.
			owner.handleMessage(new SelectionBandingEvent(position, owner.getCurrentZoom(),
					extended, dragStartOnDiagram));
			owner.redraw();
			state = State.IDLE;
		}

		else {
			// Plain clicks and figure drags land here; the release point is recorded before the
			// event is sent.
			mouseLocationOnScreen = position;
			mouseLocationOnDiagram = owner.getCurrentZoom().screenToDiagram(position);
			if (state == State.DRAGGING) {
				owner.handleMessage(new DragFinishEvent(position, owner.getCurrentZoom(), extended,
						dragStartOnDiagram));
			} else {
				owner.handleMessage(new MouseUpNoDragEvent(position, owner.getCurrentZoom(),
						extended));
			}
			state = State.IDLE;
		}

	}

	@Override
	public void onMouseOut(MouseOutEvent event) {
		try {
			owner.setOverlay(null);
			owner.redraw();
			buttonIsDown = false;
		} catch (Throwable t) {
			Diagrams.showStack(t);
		}
	}

	@Override
	public void onMouseMove(final MouseMoveEvent event) {
		// Every move records the latest client coordinates and schedules a fresh 250 ms hover
		// timer that captures them; a timer fires its hover only if no later move changed the
		// coordinates. For example, moves to (100,50) and then (102,50) within 250 ms: the first
		// timer sees 102 ≠ 100 and returns, and only the second can hover.
		currentXForHover = event.getClientX();
		currentYForHover = event.getClientY();
		final Timer timer = new Timer() {

			private double storedX = currentXForHover;
			private double storedY = currentYForHover;
			boolean wasControlKeyDown = event.isControlKeyDown();

			@Override
			public void run() {

				// skip hover if moved
				if (currentXForHover != storedX) {
					return;
				}
				if (currentYForHover != storedY) {
					return;
				}

				try {
					Position storedMouseLocationOnScreen = new Position(currentXForHover,
							currentYForHover);
					// Hover events go out only in IDLE, but the view is redrawn in any state.
					if (state == State.IDLE) {
						owner.handleMessage(new MouseHoverEvent(storedMouseLocationOnScreen, owner
								.getCurrentZoom(), wasControlKeyDown, owner
								.hitsAnyClassBox(mouseLocationOnDiagram)));
					}
					owner.redraw();
				} catch (Throwable t) {
					Diagrams.showStack(t);
				}
			}
		};
		timer.schedule(250);

		try {

			Position position = new Position(event.getClientX(), event.getClientY());
			// Moves within 4 pixels of dragStart are ignored completely, including the location
			// update. For example, a press at (10,10) and a move to (12,12) give a distance of
			// about 2.83, so nothing happens.
			if (dragStart != null) {
				if (dragStart.distanceFrom(position) < 4.0) {
					return;
				}
			}

			mouseLocationOnScreen = position;
			mouseLocationOnDiagram = owner.getCurrentZoom().screenToDiagram(position);

			if (state == State.DRAG_CANCELLED) {
				return;
			} else if (state == State.SELECTION_BANDING) {
				dragCurrent = position;
				owner.redraw();
				return;
			} else if (state == State.DRAGGING_ZOOM_BOX) {
				// The zoom-box corner is snapped to the nearest zoom fix for the window size, and
				// a repaint happens only when the snapped point changes.
				Position quantized = owner.getCurrentZoom().findNearestZoomFix(dragStart, position,
						new Size(Window.getClientWidth(), Window.getClientHeight()));

				if (quantized.equals(dragQuantized)) {
					return;
				}
				dragQuantized = quantized;
				owner.redraw();
				return;
			} else if (state == State.HAND_SCROLLING || state == State.ONE_OFF_HAND_SCROLLING) {
				// Hand scrolling applies the zoom live on each move, with the same start-relative
				// calculation as the release.
				Size scrollSize = dragStart.offsetFrom(position);
				Zoom newZoom = handStartZoom.zoomByScreenTo(scrollSize);
				owner.setZoom(newZoom);
				return;
			} else if (!buttonIsDown) {

				// With no button held, idle moves go to the toolbar first for hovering and then to
				// the figures as a plain move event.
				if (state == State.IDLE) {
					// no need to scroll or drag, do toolbar hovering code
					if (owner.getToolbar().mouseMove(event)) {
						return;
					}
				}
				owner.handleMessage(new com.renretro.figures.common.controller.MouseMoveEvent(position,
						owner.getCurrentZoom(), event.isControlKeyDown()));

			} else {
				// button is down, and it IS a drag

				if (state == State.IDLE && !event.isShiftKeyDown()) {
					// Reached, for example, after an IDLE press that a figure handler consumed,
					// without Shift; the drag starts here, and the check below sends its first
					// DragContinueEvent in the same call.
					state = State.DRAGGING;
					owner.setOverlay(null);
					owner.handleMessage(new DragStartEvent(position, owner.getCurrentZoom(),
							event.isControlKeyDown()));
				}

				if (state == State.DRAGGING) {
					owner.handleMessage(new DragContinueEvent(position, owner.getCurrentZoom(),
							event.isControlKeyDown(), dragStartOnDiagram, dragStartOnScreen));
				}

				if (state == State.DRAG_ZOOM_ARMED) {
					dragStart = position;
					state = State.DRAGGING_ZOOM_BOX;
				}
			}
		} catch (Throwable t) {
			Diagrams.showStack(t);
		}
	}

	@Override
	public void onKeyPress(KeyPressEvent event) {
		owner.getToolbar().keyPress(event);
	}

	@Override
	public void onKeyDown(final KeyDownEvent event) {
		// Left and right arrows step through classes on the panel itself, Esc runs cancel, and up
		// and down are forwarded to the figures as key events.
		if (event.isLeftArrow()) {
			owner.goToPreviousClass();
		} else if (event.isRightArrow()) {
			owner.goToNextClass();
		} else if (event.getNativeKeyCode() == KeyCodes.KEY_ESCAPE) {
			cancel();
		} else if (event.isDownArrow()) {

			owner.handleMessage(new KeyControllerEvent(KeyControllerEvent.Key.ARROW_DOWN));

		} else if (event.isUpArrow()) {

			owner.handleMessage(new KeyControllerEvent(KeyControllerEvent.Key.ARROW_UP));
		}
	}

	public void onFocus(FocusEvent event) {
		try {
			owner.setOverlay(null);
			FocusGainedEvent focusGainedEvent = new FocusGainedEvent();
			owner.handleMessage(focusGainedEvent);
		} catch (Throwable t) {
			GWT.log("onFocus", t);
			Diagrams.showStack(t);
		}
	}

	public void onMouseDown(MouseDownEvent event) {
		if (event.getNativeButton() == NativeEvent.BUTTON_MIDDLE) {
			return;
		}
		// forward to toolbar
		if (owner.getToolbar().mouseDown(event)) {
			return;
		}
		Position position = new Position(event.getClientX(), event.getClientY());
		mouseLocationOnScreen = position;
		mouseLocationOnDiagram = owner.getCurrentZoom().screenToDiagram(position);

		// A right-click only opens the popup, and only in IDLE or with hand scrolling armed; it
		// never changes state or starts a drag.
		if (event.getNativeButton() == NativeEvent.BUTTON_RIGHT) {

			try {
				if (state == State.IDLE || state == State.HAND_SCROLL_ARMED) {

					owner.handleMessage(new PopupEvent(position, owner.getCurrentZoom(),
							new PopupMenuBuilder(owner, position)));
				}
			} catch (Exception t) {
				Diagrams.showStack(t);
			}
			return;
		}

		// Alt+Shift starts a one-off hand scroll from any state, overriding an armed tool.
		if (event.isAltKeyDown() && event.isShiftKeyDown()) {
			dragStart = position;
			handStartZoom = owner.getCurrentZoom();
			state = State.ONE_OFF_HAND_SCROLLING;
			owner.setStyleName("gwt-PanCursor");
			return;
		}

		if (state == State.HAND_SCROLL_ARMED) {
			dragStart = position;
			handStartZoom = owner.getCurrentZoom();
			state = State.HAND_SCROLLING;
			return;
		}

		if (state == State.DRAG_ZOOM_ARMED) {
			dragStart = position;
			state = State.DRAGGING_ZOOM_BOX;
			return;
		}

		// A normal press: the snapshots are taken before the MouseDownEvent is sent, so a figure
		// drag can later measure from them.
		buttonIsDown = true;
		dragStartOnDiagram = mouseLocationOnDiagram;
		dragStartOnScreen = position;
		com.renretro.figures.common.controller.MouseDownEvent mouseDownEvent = new com.renretro.figures.common.controller.MouseDownEvent(
				position, owner.getCurrentZoom(), event.isControlKeyDown());
		owner.handleMessage(mouseDownEvent);
		// If a figure handler consumed the press, a later move may turn it into a figure drag;
		// otherwise the press starts a zoom box with Shift, or selection banding without it.
		if (mouseDownEvent.consumed) {
			// do nothing
		} else {
			dragStart = position;
			if (event.isShiftKeyDown()) {
				state = State.DRAGGING_ZOOM_BOX;
			} else {
				state = State.SELECTION_BANDING;
			}
			owner.redraw();
		}
	}

	@SuppressWarnings("deprecation")
	public void onMouseWheel(MouseWheelEvent event) {
		// Wheel use abandons any armed tool or gesture: the state goes to IDLE and the cursor
		// style is reset; north zooms in, otherwise out.
		state = State.IDLE;
		owner.setStyleName(null);
		if (event.isNorth()) {
			owner.zoomIn();
		} else {
			owner.zoomOut();
		}
	}

	/**
	 * Draws on the overlay during redraws: either a selection band from dragStart to dragCurrent
	 * or a zoom box to the snapped dragQuantized, in different colours, each as a 0.45-alpha
	 * 2-pixel outline with a 0.1-alpha fill. Nothing is drawn until the first move sets the end
	 * point, and the canvas is cleared only when a rectangle is drawn.
	 */
	public void paintDragLayer(Canvas overlayCanvas) {
		Context2d context = overlayCanvas.getContext2d();
		if (state == State.SELECTION_BANDING) {
			if (dragCurrent != null) {
				overlayCanvas.getContext2d().clearRect(0, 0,
						overlayCanvas.getCoordinateSpaceWidth(),
						overlayCanvas.getCoordinateSpaceHeight());
				Oblong rectangle = new Oblong(dragStart, dragCurrent);
				context.setGlobalAlpha(0.45);
				context.setStrokeStyle("rgb(0, 100, 100)");
				context.setFillStyle("rgb(0, 100, 100)");
				context.setLineWidth(2.0);
				context.strokeRect(rectangle.getLeft(), rectangle.getTop(), rectangle.getWidth(),
						rectangle.getHeight());
				context.setGlobalAlpha(0.1);
				context.fillRect(rectangle.getLeft(), rectangle.getTop(), rectangle.getWidth(),
						rectangle.getHeight());
			}
			return;
		}

		else if (state == State.DRAGGING_ZOOM_BOX) {
			if (dragStart == null) {
				return;
			}
			if (dragQuantized == null) {
				return;
			}
			overlayCanvas.getContext2d().clearRect(0, 0,
					overlayCanvas.getCoordinateSpaceWidth(),
					overlayCanvas.getCoordinateSpaceHeight());
			Oblong rectangle = new Oblong(dragStart, dragQuantized);
			context.setGlobalAlpha(0.45);
			context.setStrokeStyle("rgb(100, 100, 0)");
			context.setFillStyle("rgb(100, 100, 0)");
			context.setLineWidth(2.0);
			context.strokeRect(rectangle.getLeft(), rectangle.getTop(), rectangle.getWidth(),
					rectangle.getHeight());
			context.setGlobalAlpha(0.1);
			context.fillRect(rectangle.getLeft(), rectangle.getTop(), rectangle.getWidth(),
					rectangle.getHeight());

		}

	}
}
