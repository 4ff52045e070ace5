package com.renretro.figures.common.boxes;

import com.renretro.config.common.display.ILineStyle;
import com.renretro.config.common.display.ITypeDisplayStyle;
import com.renretro.config.common.selector.AssociationType;
import com.renretro.figures.common.controller.ControllerEvent;
import com.renretro.figures.common.controller.DragContinueEvent;
import com.renretro.figures.common.controller.DragFinishEvent;
import com.renretro.figures.common.controller.DragStartEvent;
import com.renretro.figures.common.controller.MouseDownEvent;
import com.renretro.figures.common.controller.MouseHoverEvent;
import com.renretro.figures.common.controller.MouseUpNoDragEvent;
import com.renretro.figures.common.controller.PopupEvent;
import com.renretro.figures.common.drawing.util.IScaledGraphics;
import com.renretro.figures.common.drawing.util.Oblong;
import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.figures.common.lines.Association;
import com.renretro.figures.common.messages.FindBoundsMessage;
import com.renretro.figures.common.messages.OblongFigureMessage;
import com.renretro.figures.common.messages.PaintAssociationsMessage;
import com.renretro.figures.common.messages.PaintOblongFiguresMessage;
import com.renretro.figures.common.messages.RefreshAssociationsMessage;
import com.renretro.figures.common.messages.RerouteAssociationsMessage;
import com.renretro.figures.common.overlay.Overlay;
import com.renretro.figures.common.root.IFigureRoot;
import com.renretro.figures.common.root.OblongFigureFilter;
import com.renretro.figures.common.selection.SelectionHelper;
import com.renretro.model.api.elements.IModelField;
import com.renretro.model.api.elements.IModelMethod;
import com.renretro.model.api.elements.IModelType;
import com.renretro.model.api.util.PrimitiveRGB;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the host product's renderer: the box of a type: icon, stereotype and name on top,
 * then the fields and methods its display style shows; lines to the boxes of its super types and
 * field types. A click selects it, a drag moves the selection, a still mouse shows its tooltip.
 */
public class ClassBox extends ElementBox {

	/** Accepts every class box. */
	public static final OblongFigureFilter ALL_CLASS_BOXES = new OblongFigureFilter() {
		public boolean isIncluded(OblongFigure figure) {
			return figure instanceof ClassBox;
		}
	};

	/** The border color of a selected box. */
	public static final PrimitiveRGB SELECTION_COLOR = new PrimitiveRGB(0, 120, 215);

	private static final double PAD = 4;
	private static final int TITLE_BIAS = 2;
	/** Before the first paint: the size of an icon, and the widest a character of the font takes, in font heights. */
	private static final double ICON = 16;
	private static final double CHARACTER_WIDTH = 0.75;

	private final ITypeDisplayStyle displayStyle;
	private final List<String> rows = new ArrayList<String>();
	private final List<Association> associations = new ArrayList<Association>();
	private String stereotype;
	private Size iconSize = new Size(0, 0);
	private double titleHeight;
	private double rowHeight;
	private Size dragOrigin;

	public ClassBox(OblongFigure owner, IFigureRoot root, IModelType type, ITypeDisplayStyle displayStyle) {
		super(owner, root, type);
		this.displayStyle = displayStyle;
		refreshOblongLayout(null);
	}

	@Override
	public IModelType getModelElement() {
		return (IModelType) super.getModelElement();
	}

	public boolean isIncludedInSelection() {
		return root.getSelection().contains(getModelElement());
	}

	private static String simpleName(String name) {
		return name == null ? "" : name.substring(name.lastIndexOf('.') + 1); //$NON-NLS-1$
	}

	/** The text's size; without graphics to measure on, the most it may take in the current font. */
	private Size measure(IScaledGraphics g, String text, int bias, boolean bold) {
		if (g != null)
			return g.measureString(text, bias, bold, false);
		double font = root.getCurrentZoom().getFontBase() + bias;
		return new Size(text.length() * font * CHARACTER_WIDTH, font);
	}

	/**
	 * Measures the box for its title, icon and the members its style shows; a new box, which has
	 * no graphics yet (null), is given the most room its texts may take.
	 */
	public void refreshOblongLayout(IScaledGraphics g) {
		IModelType type = getModelElement();
		stereotype = root.getStyleHelper().getStereotype(type);
		rows.clear();
		for (IModelField field : type.getFields())
			if (root.getStyleHelper().getFieldOrMethodDisplayStyle(field).isVisible())
				rows.add(field.getElementName() + " : " + simpleName(field.getTypeName())); //$NON-NLS-1$
		for (IModelMethod method : type.getMethods())
			if (root.getStyleHelper().getFieldOrMethodDisplayStyle(method).isVisible())
				rows.add(method.getSignature());
		iconSize = g == null ? new Size(ICON, ICON) : g.measureDecoratedImage(type);
		Size title = measure(g, type.getElementName(), TITLE_BIAS, true);
		titleHeight = Math.max(title.getHeight(), iconSize.getHeight());
		double width = iconSize.getWidth() + PAD + title.getWidth();
		rowHeight = 0;
		for (String row : rows) {
			Size s = measure(g, row, 0, false);
			width = Math.max(width, s.getWidth());
			rowHeight = s.getHeight() + 2;
		}
		double height = PAD + (stereotype == null ? 0 : titleHeight) + titleHeight + PAD + rows.size() * rowHeight + PAD;
		size = new Size(Math.max(60, width + 2 * PAD), height);
	}

	private void paint(IScaledGraphics g) {
		Oblong b = getBoundingOblong();
		g.drawShadow(b);
		g.fillGradient(b, displayStyle.getFillColor(), new PrimitiveRGB(255, 255, 255), 255);
		boolean selected = isIncludedInSelection();
		g.draw(b, selected ? 3 : 1, selected ? SELECTION_COLOR : displayStyle.getBorderColor(), 255);
		double y = b.getTop() + PAD;
		if (stereotype != null) {
			g.drawText("\u00ab" + stereotype + "\u00bb", new Position(b.getLeft() + PAD, y), 0, false, true, false, //$NON-NLS-1$ //$NON-NLS-2$
				displayStyle.getTitleColor(), new Oblong(b.getLeft() + PAD, y, b.getWidth() - 2 * PAD, titleHeight));
			y += titleHeight;
		}
		g.drawDecoratedImage(getModelElement(), new Position(b.getLeft() + PAD, y));
		double x = b.getLeft() + PAD + iconSize.getWidth() + PAD;
		g.drawText(getModelElement().getElementName(), new Position(x, y), TITLE_BIAS, true, false, false,
			displayStyle.getTitleColor(), new Oblong(x, y, b.getRight() - PAD - x, titleHeight));
		y += titleHeight + PAD / 2;
		if (rows.isEmpty())
			return;
		g.drawLine(new Position(b.getLeft(), y), new Position(b.getRight(), y), 1, displayStyle.getBorderColor(), 255);
		y += PAD / 2;
		for (String row : rows) {
			g.drawText(row, new Position(b.getLeft() + PAD, y), 0, false, false, false, displayStyle.getTitleColor(),
				new Oblong(b.getLeft() + PAD, y, b.getWidth() - 2 * PAD, rowHeight - 2));
			y += rowHeight;
		}
	}

	private String toolTip() {
		IModelType type = getModelElement();
		return type.getFullyQualifiedName() + " (" + type.getFields().size() + " fields, " + type.getMethods().size() //$NON-NLS-1$ //$NON-NLS-2$
			+ " methods)"; //$NON-NLS-1$
	}

	private void refreshAssociations(RefreshAssociationsMessage m) {
		if (m.phase == RefreshAssociationsMessage.Phase.CLEAR) {
			associations.clear();
			return;
		}
		if (m.phase != RefreshAssociationsMessage.Phase.FIELDS_AND_INHERITANCE)
			return;
		for (String superType : getModelElement().getSuperTypeNames())
			addAssociation(m.find(superType), AssociationType.INHERITANCE);
		for (IModelField field : getModelElement().getFields())
			addAssociation(m.find(field.getTypeName()), AssociationType.FIELD);
	}

	private void addAssociation(ClassBox remote, AssociationType kind) {
		if (remote == null || remote == this)
			return;
		ILineStyle style = root.getStyleHelper().getLineStyle(getModelElement(), remote.getModelElement(), kind);
		if (style.isVisible())
			associations.add(new Association(this, remote, kind, style));
	}

	private void move(ControllerEvent e, Position dragStartOnDiagram) {
		if (!isIncludedInSelection() || dragOrigin == null)
			return;
		Size moved = e.getDiagramPosition().offsetFrom(dragStartOnDiagram);
		setOffsetFromOwner(new Size(dragOrigin.getWidth() + moved.getWidth(), dragOrigin.getHeight() + moved.getHeight()));
		e.invalidateDiagramLayoutAndRedraw();
	}

	private void handleControllerEvent(ControllerEvent e) {
		boolean hit = getBoundingOblong().contains(e.getDiagramPosition());
		if (e instanceof PopupEvent) {
			double distance = 5 / e.zoom.getPercentageMagnification() * 100;
			for (Association a : associations)
				if (a.hits(e.getDiagramPosition(), distance)) {
					((PopupEvent) e).popupMenuBuilder.buildFor(a);
					e.consumed = true;
					return;
				}
			if (hit) {
				((PopupEvent) e).popupMenuBuilder.buildFor(this);
				e.consumed = true;
			}
		}
		else if (e instanceof MouseDownEvent) {
			e.consumed = hit;
		}
		else if (e instanceof MouseUpNoDragEvent) {
			root.createDragDelegate(this).handleControllerEvent(e);
			if (hit && !e.withControlKey)
				root.setSelection(SelectionHelper.createSelection(this));
		}
		else if (e instanceof DragStartEvent) {
			if (hit && ((DragStartEvent) e).changingSelection)
				root.setSelection(SelectionHelper.createSelection(this));
			dragOrigin = getOffsetFromOwner();
		}
		else if (e instanceof DragContinueEvent) {
			move(e, ((DragContinueEvent) e).dragStartOnDiagram);
		}
		else if (e instanceof DragFinishEvent) {
			move(e, ((DragFinishEvent) e).dragStartOnDiagram);
			dragOrigin = null;
		}
		else if (e instanceof MouseHoverEvent) {
			if (hit) {
				root.setOverlay(new Overlay(e.screenPosition, toolTip()));
				e.consumed = true;
			}
			else if (!((MouseHoverEvent) e).hitsAnyClassBox && root.getOverlay() != null)
				root.setOverlay(null);
		}
	}

	@Override
	public void handleMessage(OblongFigureMessage message) {
		if (message instanceof ControllerEvent)
			handleControllerEvent((ControllerEvent) message);
		else if (message instanceof PaintOblongFiguresMessage) {
			PaintOblongFiguresMessage m = (PaintOblongFiguresMessage) message;
			if (m.selected == isIncludedInSelection())
				paint(m.graphics);
		}
		else if (message instanceof PaintAssociationsMessage) {
			PaintAssociationsMessage m = (PaintAssociationsMessage) message;
			if (m.selected == isIncludedInSelection())
				for (Association a : associations)
					a.paint(m.graphics);
		}
		else if (message instanceof FindBoundsMessage)
			((FindBoundsMessage) message).add(getBoundingOblong());
		else if (message instanceof RefreshAssociationsMessage)
			refreshAssociations((RefreshAssociationsMessage) message);
		else if (message instanceof RerouteAssociationsMessage
			&& ((RerouteAssociationsMessage) message).phase == RerouteAssociationsMessage.Phase.MAKE_LINE_PARTS)
			for (Association a : associations)
				a.route();
	}
}
