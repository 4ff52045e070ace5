/*
 * Loads a diagram from a remote service and draws it onto two stacked HTML canvases: a diagram
 * canvas for the class boxes and their associations, and an overlay canvas for transient drawing,
 * the toolbar and the detail bar. The service reply is parsed in load() into configuration, model
 * types, icons and top-level class boxes, and the controller is created only after that. Mutators
 * such as zoom, selection and style changes never paint directly; they set dirty flags and call
 * redraw(), which schedules a timer that does layout, selection-cache refresh and painting in a
 * fixed order. Figures are reached by broadcasting messages over the classBoxes list, whose order
 * is also the paint order.
 */
package com.renretro.viewer.diagrams.client;

import com.renretro.config.common.ConfigurationView;
import com.renretro.config.common.display.ITypeDisplayStyle;
import com.renretro.config.common.internal.DiagramStyle;
import com.renretro.config.common.switches.SwitchValueSet;
import com.renretro.config.common.util.ConfigurationDebug;
import com.renretro.config.common.util.WildcardMatcher;
import com.renretro.figures.common.boxes.ClassBox;
import com.renretro.figures.common.boxes.OblongFigure;
import com.renretro.figures.common.controller.CancelEvent;
import com.renretro.figures.common.controller.ControllerEvent;
import com.renretro.figures.common.controller.DragStartEvent;
import com.renretro.figures.common.controller.MouseDownEvent;
import com.renretro.figures.common.controller.MouseUpNoDragEvent;
import com.renretro.figures.common.controller.PopupEvent;
import com.renretro.figures.common.controller.SelectionBandingEvent;
import com.renretro.figures.common.drawing.util.IScaledGraphics;
import com.renretro.figures.common.drawing.util.Oblong;
import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.figures.common.drawing.util.Zoom;
import com.renretro.figures.common.layout.AutoLayout;
import com.renretro.figures.common.messages.FindBoundsMessage;
import com.renretro.figures.common.messages.OblongFigureMessage;
import com.renretro.figures.common.messages.PaintAssociationsMessage;
import com.renretro.figures.common.messages.PaintInnerStubsMessage;
import com.renretro.figures.common.messages.PaintOblongFiguresMessage;
import com.renretro.figures.common.messages.RefreshAssociationsMessage;
import com.renretro.figures.common.messages.RefreshSelectionCachesMessage;
import com.renretro.figures.common.messages.RerouteAssociationsMessage;
import com.renretro.figures.common.overlay.Overlay;
import com.renretro.figures.common.root.IFigureRoot;
import com.renretro.figures.common.root.IStyleHelper;
import com.renretro.figures.common.root.OblongFigureFilter;
import com.renretro.figures.common.selection.DiagramSelection;
import com.renretro.figures.common.selection.SelectionHelper;
import com.renretro.figures.common.util.IDragDelegate;
import com.renretro.model.api.elements.IModelMember;
import com.renretro.model.api.elements.IModelType;
import com.renretro.model.api.impl.ModelTypeImpl;
import com.renretro.model.api.io.INode;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main class for rendering a StructureView diagram.
 * <p/>
 * It reacts to loading data and mouse and keyboard input, and paints the class boxes of the diagram.
 */
public class DiagramPanel extends AbsolutePanel implements IFigureRoot {

    /**
     * Bottom canvas holding the diagram itself; it is cleared and fully repainted whenever
     * diagramCanvasDirty is set.
     */
    private Canvas diagramCanvas;
    /**
     * Canvas added after diagramCanvas at the same position, so it sits above it; overlay, drag
     * layer, toolbar and detail bar all paint here.
     */
    private Canvas overlayCanvas;
    private Controller controller;
    /**
     * Top-level class boxes in paint order: the first entries are painted first and later ones
     * over them, while controller events visit the list from the end.
     */
    private List<ClassBox> classBoxes;
    private ConfigurationView configurationView;
    private List<IModelType> model;
    private StyleHelper styleHelper;
    private Zoom zoom;
    private Overlay overlay;
    /**
     * Current selection; it is replaced rather than mutated, and each replacement should also set
     * selectionChanged so the selection caches are refreshed before the next paint.
     */
    private DiagramSelection selection;
    private Map<String, IconData> iconMap;
    /**
     * Set by any change that alters what the diagram canvas shows; the next redraw timer clears it
     * after repainting.
     */
    private boolean diagramCanvasDirty;
    private boolean overlayCanvasDirty;
    /**
     * When set, the next diagram repaint runs refreshFullLayout before painting, which measures
     * the boxes and rebuilds and reroutes the associations.
     */
    private boolean needsFigureLayout;
    /**
     * When set, the next diagram repaint sends RefreshSelectionCachesMessage before the paint
     * messages.
     */
    private boolean selectionChanged;
    private boolean firstDraw = true;
    /**
     * Cached diagram extent from findBounds; only autoLayout resets it to null, forcing a new
     * measurement.
     */
    private Oblong bounds;
    private Toolbar toolbar;
    private DetailBar detailBar;
    private boolean isEvaluation;

    /**
     * The panel is fixed at 2000x1500 pixels, and both canvases are added at the origin, so they
     * line up exactly.
     */
    DiagramPanel() {
        setSize("2000px", "1500px");

        diagramCanvas = createCanvas();
        add(diagramCanvas, 0, 0);
        overlayCanvas = createCanvas();
        add(overlayCanvas, 0, 0);

        toolbar = new Toolbar(this);

        // Fetches the data named by the page's "diagram" URL parameter asynchronously; on failure
        // only an alert is shown and the panel stays empty.
        DiagramService.Util.getInstance().getDiagramData(Window.Location.getParameter("diagram"), new AsyncCallback<DiagramData>() {
            public void onFailure(Throwable caught) {
                Window.alert(caught.getMessage());
            }

            @Override
            public void onSuccess(DiagramData result) {
                // load must run first, because it creates the selection, zoom, boxes and detail
                // bar that the controller, selectByFilter and zoomToFit all use.
                load(result);
                controller = new Controller(DiagramPanel.this);
                // see if we have a selection parameter, and if so, apply it.
                String selectionPattern = Window.Location.getParameter("selection");
                if (selectionPattern != null) {
                    // Runs before zoomToFit, so the redraw scheduled there also paints the initial
                    // selection.
                    selectByFilter(selectionPattern);
                }
                zoomToFit();
            }
        });

        Window.addResizeHandler(new ResizeHandler() {
            public void onResize(ResizeEvent event) {
                diagramCanvasDirty = true;
                // before the diagram data has loaded there is nothing to paint
                if (controller != null) {
                    redraw();
                }
            }
        });

    }

    /**
     * Creates a canvas whose CSS size and coordinate space are both 2000x2000, so one drawing unit
     * equals one CSS pixel; browsers without canvas support get an alert and a RuntimeException.
     */
    private static Canvas createCanvas() {
        Canvas result = Canvas.createIfSupported();
        if (result == null) {
            Window.alert("Sorry, your browser doesn't support the HTML5 Canvas element");
            throw new RuntimeException("Sorry, your browser doesn't support the HTML5 Canvas element");
        }
        result.setWidth("2000px");
        result.setCoordinateSpaceWidth(2000);
        result.setHeight("2000px");
        result.setCoordinateSpaceHeight(2000);

        return result;
    }

    /**
     * Redraw the whole diagram.
     */
    public void redraw() {
        // The actual painting runs in a timer callback, so several redraw calls made in one event
        // are cheap after the first: the dirty flags make later timer runs skip the canvases that
        // are already up to date.
        Timer timer = new Timer() {
            public void run() {
                if (diagramCanvasDirty) {
                    // Clears the full coordinate space, not just the visible window area, before
                    // repainting.
                    diagramCanvas.getContext2d().clearRect(0, 0, diagramCanvas.getCoordinateSpaceWidth(), diagramCanvas.getCoordinateSpaceHeight());

                    IScaledGraphics scaledGraphics = new ViewerScaledGraphics(diagramCanvas, iconMap, zoom);
                    if (needsFigureLayout) {
                        refreshFullLayout(scaledGraphics);
                        needsFigureLayout = false;
                    }

                    if (selectionChanged) {
                        handleMessage(new RefreshSelectionCachesMessage());
                        selectionChanged = false;
                    }

                    if (isEvaluation) {
                        scaledGraphics.drawWatermark("Evaluation", findBounds());
                    }

                    // The first three messages paint every figure with the first flag false; a
                    // second pass with that flag true follows only for a non-empty selection, so
                    // it lands on top of the first.
                    handleMessage(new PaintAssociationsMessage(scaledGraphics, false, false, false));
                    handleMessage(new PaintOblongFiguresMessage(scaledGraphics, false, false, false));
                    handleMessage(new PaintInnerStubsMessage(scaledGraphics, false, false));

                    if (!selection.isEmpty()) {
                        handleMessage(new PaintAssociationsMessage(scaledGraphics, true, false, false));
                        handleMessage(new PaintOblongFiguresMessage(scaledGraphics, true, false, false));
                        handleMessage(new PaintInnerStubsMessage(scaledGraphics, true, false));
                    }

                    diagramCanvasDirty = false;
                    // A diagram repaint always forces the overlay pass below to run in the same
                    // tick.
                    overlayCanvasDirty = true;
                }

                if (overlayCanvasDirty) {
                    overlayCanvas.getContext2d().clearRect(0, 0, overlayCanvas.getCoordinateSpaceWidth(), overlayCanvas.getCoordinateSpaceHeight());

                    if (overlay != null) {
                        IScaledGraphics scaledGraphics = new ViewerScaledGraphics(overlayCanvas, iconMap, zoom);
                        overlay.paint(scaledGraphics, overlayCanvas.getCoordinateSpaceWidth(), overlayCanvas.getCoordinateSpaceHeight());
                    }
                    overlayCanvasDirty = false;
                }
                // The drag layer, toolbar and detail bar are painted on every timer run, even when
                // neither canvas was dirty, on top of whatever the overlay canvas holds.
                if (controller != null) {
                    controller.paintDragLayer(overlayCanvas);
                }
                toolbar.paint(overlayCanvas);
                detailBar.paint(overlayCanvas);
            }
        };
        // The first redraw is delayed by 1000 ms and later ones by 1 ms, so even the fast path
        // paints asynchronously after the caller returns.
        if (firstDraw) {
            firstDraw = false;
            timer.schedule(1000);  // the first draw waits a second longer than later ones
        } else {
            timer.schedule(1);
        }
    }

    /**
     * Sets the cursor on the page body rather than on a canvas, so it applies wherever the mouse
     * is.
     */
    public void setCursor(String cursorName) {
        DOM.setStyleAttribute(RootPanel.getBodyElement(), "cursor", cursorName);
    }

    /**
     * Chooses the previous class box from the one selected, or the last if nothing was selected, or if there's nothing selected, and wraps around.
     */
    public void goToPreviousClass() {
        if (selection.size() > 1) {
            return;
        }
        if (selection.isSingleMemberSelection()) {
            return;
        }
        IModelType oldType = (IModelType) selection.getFirstElement();
        ClassBox newClassBox;
        newClassBox = classBoxes.get(classBoxes.size() - 1);
        if (!selection.isEmpty()) {
            if (!classBoxes.get(0).getModelElement().equals(oldType)) {
                newClassBox = classBoxes.get(findClassBoxIndex(oldType) - 1);
            }
        }

        selection = SelectionHelper.createTopLevelSelection(newClassBox.getModelElement());
        // Scrolling only changes zoom; the following flags and redraw make the new selection and
        // viewport appear.
        scrollToVisible(newClassBox.getBoundingOblong());
        selectionChanged = true;
        diagramCanvasDirty = true;
        redraw();
    }

    /**
     * Linear scan by equals on the model element, returning -1 when no top-level box shows the
     * type.
     */
    private int findClassBoxIndex(IModelType type) {
        for (int index = 0; index < classBoxes.size(); index++) {
            if (classBoxes.get(index).getModelElement().equals(type)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Chooses the next class box from the one selected, or the first if nothing was selected, or if there's nothing selected, and wraps around.
     */
    public void goToNextClass() {
        if (selection.size() > 1) {
            return;
        }
        if (selection.isSingleMemberSelection()) {
            return;
        }
        IModelType oldType = (IModelType) selection.getFirstElement();
        ClassBox newClassBox;
        newClassBox = classBoxes.get(0);
        if (!selection.isEmpty()) {
            if (!classBoxes.get(classBoxes.size() - 1).getModelElement().equals(oldType)) {
                newClassBox = classBoxes.get(findClassBoxIndex(oldType) + 1);
            }
        }

        selection = SelectionHelper.createTopLevelSelection(newClassBox.getModelElement());
        scrollToVisible(newClassBox.getBoundingOblong());
        selectionChanged = true;
        diagramCanvasDirty = true;
        redraw();
    }

    /**
     * Parses the four XML documents in the reply and rebuilds every piece of diagram state, then
     * marks both layout and paint as needed so the first redraw lays the boxes out before painting
     * them.
     */
    private void load(DiagramData diagramData) {
        NodeImpl configurationRootNode = new NodeImpl(XMLParser.parse(diagramData.configurationXML));
        INode renreTroConfigurationNode = configurationRootNode.getChildNode("RenreTroConfiguration");
        configurationView = new ConfigurationView(renreTroConfigurationNode);
        styleHelper = new StyleHelper(configurationView);

        zoom = new Zoom(new Position(0, 0), "Unused Font Parameter", 10);
        selection = DiagramSelection.EMPTY;
        // Set even though the selection is empty, so the first paint initialises the selection
        // caches.
        selectionChanged = true;

        NodeImpl modelRootNode = new NodeImpl(XMLParser.parse(diagramData.modelXML));
        INode renreTroWebModelNode = modelRootNode.getChildNode("RenreTroWebModel");
        model = new ArrayList<IModelType>();
        for (INode typeNode : renreTroWebModelNode.getChildNodes("type")) {
            model.add(new ModelTypeImpl(typeNode));
        }

        NodeImpl iconRootNode = new NodeImpl(XMLParser.parse(diagramData.iconXML));
        INode renreTroWebIconsNode = iconRootNode.getChildNode("RenreTroWebIcons");
        iconMap = new HashMap<String, IconData>();
        for (INode iconNode : renreTroWebIconsNode.getChildNodes("icon")) {
            // Icons are keyed by their modelElementIdentifier attribute; a repeated identifier
            // overwrites the earlier icon in the map.
            iconMap.put(iconNode.getAttribute("modelElementIdentifier"), new IconData(iconNode));
        }

        NodeImpl diagramRootNode = new NodeImpl(XMLParser.parse(diagramData.classDataXML));
        INode ajsvNode = diagramRootNode.getChildNode("ajsv");
        INode diagramNode = ajsvNode.getChildNode("diagram");
        String licenseeName = diagramNode.getAttribute("licenseeName");
        String licenseeOrganization = diagramNode.getAttribute("licenseeOrganization");
        String version = diagramNode.getAttribute("version");
        String creationDate = diagramNode.getAttribute("creationDate");
        // The detail text is built from optional attributes: each part is empty when its attribute
        // is absent, and the licensee part needs both name and organisation, so a diagram with
        // only a version attribute of "3" ends in " version 3".
        String licenseeMessagePart = "";
        if (licenseeName != null && licenseeOrganization != null) {
            licenseeMessagePart = " licensed to " + licenseeName + " of " + licenseeOrganization;
        }
        String versionMessagePart = "";
        if (version != null) {
            versionMessagePart = " version " + version;
        }
        String generatedMessagePart = "";
        if (creationDate != null) {
            generatedMessagePart = ", generated " + creationDate;
        }
        detailBar = new DetailBar("RenreTro StructureViews" + versionMessagePart + licenseeMessagePart + generatedMessagePart);
        // Calling equals on the literal keeps this false, not failing, when the licenseGrade
        // attribute is missing.
        isEvaluation = "evaluation".equals(diagramNode.getAttribute("licenseGrade"));
        classBoxes = new ArrayList<ClassBox>();
        for (INode classNode : diagramNode.getChildNodes("class")) {
            IModelType type = resolveType(classNode.getAttribute("className"));
            // Class entries whose className matches no model type are skipped, so classBoxes can
            // hold fewer boxes than the class data lists.
            if (type == null) {
                continue;
            }

            // Every box starts with the "defaultDiagramStyle" style and an empty switch set;
            // selectDiagramStyle later rebuilds the boxes under another style.
            ITypeDisplayStyle typeDisplayStyle = configurationView.getDiagramStyle("defaultDiagramStyle").getDisplayStyle(type, new SwitchValueSet(), ConfigurationDebug.NULL);
            // A null owner marks a top-level box, so its offset from the owner is its position on
            // the diagram.
            ClassBox classBox = new ClassBox(null, this, type, typeDisplayStyle);
            classBox.setOffsetFromOwner(new Size(classNode.getIntegerAttribute("xLocation"), classNode.getIntegerAttribute("yLocation")));
            classBoxes.add(classBox);
        }
        diagramCanvasDirty = true;
        needsFigureLayout = true;
    }

    /**
     * Returns the first model type whose fully qualified name equals the argument, or null when
     * none does; the scan is linear for each class node.
     */
    private IModelType resolveType(String qualifiedName) {
        for (IModelType type : model) {
            if (type.getFullyQualifiedName().equals(qualifiedName)) {
                return type;
            }
        }
        return null;
    }

    public Zoom getCurrentZoom() {
        return zoom;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    /**
     * Only marks the overlay dirty; nothing is painted until some later redraw call.
     */
    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
        overlayCanvasDirty = true;
    }

    /**
     * Unlike the one-argument form, this one also schedules a redraw right away.
     */
    public void setOverlay(Overlay overlay, long delay) {
        // todo fix for delay
        this.overlay = overlay;
        overlayCanvasDirty = true;
        redraw();
    }

    @Override
    public void zoomTo(Position absoluteTopLeft) {
        // Puts the given point 100 diagram units in from the top-left corner of the view and keeps
        // the current font name; no redraw is scheduled here, so callers must trigger one.
        zoom = new Zoom(absoluteTopLeft.offset(-100, -100), zoom.getFontName(), 10);
        diagramCanvasDirty = true;
    }

    @Override
    public void setSelection(DiagramSelection newDiagramSelection) {
        selection = newDiagramSelection;
        selectionChanged = true;
        diagramCanvasDirty = true;
        redraw();
    }

    public IStyleHelper getStyleHelper() {
        return styleHelper;
    }

    public int getOverlayThreshold() {
        return 75;
    }

    /**
     * Maps the browser client area into diagram coordinates and leaves the zoom untouched when the
     * oblong already fits inside; it schedules no redraw, so callers such as goToNextClass must
     * redraw.
     */
    public void scrollToVisible(Oblong oblong) {
        Oblong visibleDiagramOblong = zoom.screenToDiagram(new Oblong(new Position(0, 0), new Position(Window.getClientWidth(), Window.getClientHeight())));
        if (visibleDiagramOblong.contains(oblong)) {
            return;
        }
        zoom = zoom.zoomToVisible(oblong, visibleDiagramOblong);
        diagramCanvasDirty = true;
    }

    public DiagramSelection getSelection() {
        return selection;
    }

    public long getLastRefresh() {
        return 0;
    }

    public void doubleClickedOn(IModelMember modelElement) {
    }

    /**
     * The delegate only reacts to a mouse-up without drag inside this box. Control-click on a
     * top-level box toggles its type in the selection unless a member is selected, and any click
     * inside the box consumes the event, so boxes beneath it never see it.
     */
    public IDragDelegate createDragDelegate(final ClassBox classBox) {
        return new IDragDelegate() {
            public void handleControllerEvent(ControllerEvent event) {
                if (event instanceof MouseUpNoDragEvent) {
                    MouseUpNoDragEvent mouseUpNoDragEvent = (MouseUpNoDragEvent) event;
                    if (classBox.getBoundingOblong().contains(mouseUpNoDragEvent.getDiagramPosition())) {
                        DiagramSelection currentSelection = getSelection();
                        if (mouseUpNoDragEvent.withControlKey && !currentSelection.isSingleMemberSelection() && classBox.owner == null) {
                            if (currentSelection.contains(classBox.getModelElement())) {
                                setSelection(currentSelection.without(classBox.getModelElement()));
                            } else {
                                setSelection(currentSelection.with(classBox.getModelElement()));
                            }
                            redraw();
                        }

                        event.consumed = true;
                    }
                }
            }
        };
    }

    public ConfigurationView getConfigurationView() {
        return configurationView;
    }

    /**
     * Non-controller messages, such as paint and layout messages, go to every top-level box in
     * list order; controller events go to one box at a time and stop at the first box that
     * consumes them.
     */
    public void handleMessage(OblongFigureMessage message) {
        if (!(message instanceof ControllerEvent)) {
            for (ClassBox classBox : classBoxes) {
                classBox.handleMessage(message);
            }
        } else {
            checkForSelectionResetRequired((ControllerEvent) message);
            int last = classBoxes.size() - 1;
            // Selected boxes are offered the event first and unselected ones second, each from the
            // end of the list, so a selected box wins over an unselected box painted on top of it.
            for (int index = last; index >= 0 && !message.consumed; index--) {
                if (classBoxes.get(index).isIncludedInSelection()) {
                    classBoxes.get(index).handleMessage(message);
                }
            }

            for (int index = last; index >= 0 && !message.consumed; index--) {
                if (!classBoxes.get(index).isIncludedInSelection()) {
                    classBoxes.get(index).handleMessage(message);
                }
            }

            // A box may ask for a full relayout while handling an event; this is checked even when
            // the event was consumed.
            if (((ControllerEvent) message).isInvalidateDiagramLayoutAndRedrawRequired()) {
                diagramCanvasDirty = true;
                needsFigureLayout = true;
                redraw();
            }

            // Events no box consumed fall through to panel-level actions: clear or keep the
            // selection on a mouse-down, invert the banded types, build the popup menu, or cancel.
            if (!message.consumed) {
                if (message instanceof MouseDownEvent) {
                    if (!((MouseDownEvent) message).withControlKey) {
                        // button down on empty space. Reset selection.
                        setSelection(DiagramSelection.EMPTY);
                    }
                } else if (message instanceof SelectionBandingEvent) {
                    List<ClassBox> caughtClasses = findCaughtClasses((SelectionBandingEvent) message);
                    setSelection(getSelection().invertStatesOf(SelectionHelper.collectTypesOf(caughtClasses)));
                } else if (message instanceof PopupEvent) {
                    addPopupActions((PopupEvent) message);
                } else if (message instanceof CancelEvent) {
                    // Cancel first closes an open overlay, and only clears the selection when no
                    // overlay is shown.
                    if (overlay != null) {
                        setOverlay(null, 0);
                    } else {
                        setSelection(DiagramSelection.EMPTY);
                    }
                }
            }
        }
    }

    private void addPopupActions(PopupEvent message) {
        message.popupMenuBuilder.buildFor(this);
    }

    /**
     * Collects top-level boxes whose bounds intersect the band at all, so a partly covered box
     * also counts.
     */
    public List<ClassBox> findCaughtClasses(SelectionBandingEvent event) {
        List<ClassBox> caughtClasses = new ArrayList<ClassBox>();
        SelectionBandingEvent selectionBandingEvent = event;
        for (ClassBox classBox : classBoxes) {
            if (classBox.getBoundingOblong().intersects(selectionBandingEvent.oblong)) {
                caughtClasses.add(classBox);
            }
        }
        return caughtClasses;
    }

    /**
     * Sets changingSelection only for a drag started without the control key whose start point
     * lies inside at least one unselected box and inside no selected box; a point inside both a
     * selected and an unselected box leaves the flag alone.
     */
    private void checkForSelectionResetRequired(ControllerEvent event) {
        if (!(event instanceof DragStartEvent)) {
            return;
        }
        DragStartEvent dragStartEvent = (DragStartEvent) event;
        if (dragStartEvent.withControlKey) {
            return;
        }
        boolean hitSelectee = false;
        boolean hitNonSelectee = false;
        for (ClassBox classBox : classBoxes) {
            if (!classBox.getBoundingOblong().contains(event.getDiagramPosition())) {
                continue;
            }
            if (classBox.isIncludedInSelection()) {
                hitSelectee = true;
                continue;
            }
            hitNonSelectee = true;
        }
        if (hitSelectee) return;
        if (!hitNonSelectee) return;
        dragStartEvent.changingSelection = true;
    }

    /**
     * Order matters here: box infos are gathered first, each box then measures itself with the
     * graphics, and each association phase runs over every box before the next phase starts, so no
     * box enters FIELDS_AND_INHERITANCE while another is still in CLEAR.
     */
    private void refreshFullLayout(IScaledGraphics scaledGraphics) {
        List<RefreshAssociationsMessage.ClassBoxInfo> classBoxInfos = createClassBoxInfos();

        for (ClassBox classBox : classBoxes) {
            classBox.refreshOblongLayout(scaledGraphics);
        }

        for (ClassBox classBox : classBoxes) {
            classBox.handleMessage(new RefreshAssociationsMessage(classBoxInfos, RefreshAssociationsMessage.Phase.CLEAR, classBoxes));
        }
        for (ClassBox classBox : classBoxes) {
            classBox.handleMessage(new RefreshAssociationsMessage(classBoxInfos, RefreshAssociationsMessage.Phase.FIELDS_AND_INHERITANCE, classBoxes));
        }
        for (ClassBox classBox : classBoxes) {
            classBox.handleMessage(new RefreshAssociationsMessage(classBoxInfos, RefreshAssociationsMessage.Phase.DEPENDENCY, classBoxes));
        }

        // Repeats refreshZedOrder until a full scan makes no swap, since each call stops at its
        // first swap.
        boolean notFinishedZed = true;
        while (notFinishedZed) {
            notFinishedZed = refreshZedOrder();
        }

        rerouteAssociations();
    }

    /**
     * Each phase is broadcast to all top-level boxes through handleMessage before the next phase
     * is sent.
     */
    private void rerouteAssociations() {
        handleMessage(new RerouteAssociationsMessage(RerouteAssociationsMessage.Phase.RESET));
        handleMessage(new RerouteAssociationsMessage(RerouteAssociationsMessage.Phase.MAKE_STUBS));
        handleMessage(new RerouteAssociationsMessage(RerouteAssociationsMessage.Phase.SPREAD_STUBS));
        handleMessage(new RerouteAssociationsMessage(RerouteAssociationsMessage.Phase.MAKE_LINE_PARTS));
    }

    /**
     * Looks for a box before focusIndex whose bounds lie inside the focus box, and swaps the two
     * so the larger box moves earlier and is painted first. For example, [S, B] with B containing
     * S becomes [B, S]. Boxes with equal bounds are skipped, which stops two identical boxes from
     * being swapped back and forth.
     */
    private boolean checkZed(int focusIndex) {
        ClassBox focusFigure = classBoxes.get(focusIndex);
        // smarts to make sure that when we re-order, smaller objects are painted on top of larger objects. This re-sorts from the beginning (i.e. O(N*N))
        // after every swap.
        for (int index = 0; index < focusIndex; index++) {

            if (focusIndex == index) {
                continue;
            }
            ClassBox thisFigure = classBoxes.get(index);
            if (focusFigure.getBoundingOblong().equals(thisFigure.getBoundingOblong())) {
                continue;
            }
            if (focusFigure.getBoundingOblong().contains(thisFigure.getBoundingOblong())) {
                classBoxes.set(focusIndex, thisFigure);
                classBoxes.set(index, focusFigure);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true after the first swap so the caller rescans from the start, otherwise false once
     * no box needs moving.
     */
    private boolean refreshZedOrder() {
        int listSize = classBoxes.size();
        for (int index = 0; index < listSize; index++) {
            boolean updated = checkZed(index);
            if (updated) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gathers each top-level box with a model element plus all class boxes nested inside it, then
     * records each one's qualified and simple names for the association phases to look up.
     */
    private List<RefreshAssociationsMessage.ClassBoxInfo> createClassBoxInfos() {
        ArrayList<RefreshAssociationsMessage.ClassBoxInfo> result = new ArrayList<RefreshAssociationsMessage.ClassBoxInfo>();
        List<OblongFigure> allClassBoxes = new ArrayList<OblongFigure>();
        for (ClassBox classBox : classBoxes) {
            if (classBox.getModelElement() == null) {
                continue;
            }
            allClassBoxes.add(classBox);
            classBox.findChildren(ClassBox.ALL_CLASS_BOXES, allClassBoxes);
        }
        for (OblongFigure oblongFigure : allClassBoxes) {
            // The cast relies on ClassBox.ALL_CLASS_BOXES adding only class boxes.
            ClassBox classBox = (ClassBox) oblongFigure;
            result.add(new RefreshAssociationsMessage.ClassBoxInfo(classBox.getModelElement().getFullyQualifiedName(), classBox.getModelElement().getElementName(), classBox));
        }
        return result;
    }

    /**
     * A top-level box is added when it passes the filter, and its children are searched either
     * way, so matching nested figures are found under a non-matching parent; each parent comes
     * before its children.
     */
    public List<OblongFigure> findOblongFigures(OblongFigureFilter filter) {
        List<OblongFigure> result = new ArrayList<OblongFigure>();
        for (ClassBox thisClassBox : classBoxes) {
            if (filter.isIncluded(thisClassBox)) {
                result.add(thisClassBox);
            }
            thisClassBox.findChildren(filter, result);
        }
        return result;
    }

    /**
     * Returns the internal list itself, so callers see reordering by refreshZedOrder;
     * selectDiagramStyle replaces the list, leaving older references pointing at the old boxes.
     */
    public List<ClassBox> getTopLevelClassBoxes() {
        return classBoxes;
    }

    /**
     * Tests only top-level box bounds, which include any nested figures inside them.
     */
    public boolean hitsAnyClassBox(Position mouseLocationOnDiagram) {
        for (ClassBox classBox : classBoxes) {
            if (classBox.getBoundingOblong().contains(mouseLocationOnDiagram)) {
                return true;
            }
        }
        return false;
    }

    public void zoomIn() {
        zoom = zoom.zoomIn(new Size(Window.getClientWidth(), Window.getClientHeight()));
        diagramCanvasDirty = true;
        redraw();
    }

    /**
     * Refuses to zoom further once canZoomOutFurther reports the screen already spans three times
     * the diagram in both directions.
     */
    public void zoomOut() {
        if (!canZoomOutFurther()) {
            return;
        }
        zoom = zoom.zoomOut(new Size(Window.getClientWidth(), Window.getClientHeight()));
        diagramCanvasDirty = true;
        redraw();
    }

    /**
     * The dragged oblong and the current window size decide the new zoom.
     */
    public void dragZoom(Oblong draggedOblong) {
        Size screenSize = new Size(Window.getClientWidth(), Window.getClientHeight());
        zoom = zoom.dragZoom(draggedOblong, screenSize);
        diagramCanvasDirty = true;
        redraw();
    }

    public void setZoom(Zoom newZoom) {
        zoom = newZoom;
        diagramCanvasDirty = true;
        redraw();
    }

    /**
     * The overlay canvas was added last, so it is the widget on top of the panel.
     */
    public Widget getTopmostWidget() {
        return overlayCanvas;
    }

    /**
     * Fits the cached diagram bounds into the current browser client area.
     */
    public void zoomToFit() {

        zoom = zoom.getFitZoom(findBounds(), new Size(Window.getClientWidth(), Window.getClientHeight()));
        diagramCanvasDirty = true;
        redraw();

    }

    /**
     * Measures once via a FindBoundsMessage broadcast and caches the result, enlarged to at least
     * 100 by 100; the cache is reset only by autoLayout.
     */
    private Oblong findBounds() {
        if (bounds != null) {
            return bounds;
        }
        FindBoundsMessage message = new FindBoundsMessage();
        handleMessage(message);
        bounds = message.getResult();
        bounds = bounds.applyMinimumSize(100, 100);
        return bounds;
    }

    /**
     * Switches the style helper to the new style and rebuilds every top-level box under it at its
     * current absolute position, then runs a light auto layout; the real measurement happens in
     * the redraw because needsFigureLayout is set.
     */
    public void selectDiagramStyle(DiagramStyle diagramStyle) {
        styleHelper.setDiagramStyle(diagramStyle);

        diagramCanvasDirty = true;
        needsFigureLayout = true;

        // need to delete and recreate the ClassBoxes.
        List<ClassBox> newClassBoxes = new ArrayList<ClassBox>();
        for (ClassBox oldClassBox : classBoxes) {
            IModelType type = oldClassBox.getModelElement();
            ITypeDisplayStyle typeDisplayStyle = diagramStyle.getDisplayStyle(type, new SwitchValueSet(), ConfigurationDebug.NULL);
            ClassBox classBox = new ClassBox(null, this, type, typeDisplayStyle);
            // With a null owner, the old absolute top-left is the same as its offset, so the box
            // keeps its place.
            classBox.setOffsetFromOwner(oldClassBox.getAbsoluteTopLeft().toSize());
            newClassBoxes.add(classBox);
        }

        classBoxes = newClassBoxes;

        autoLayout(false);
        redraw();
    }

    public void autoLayout(boolean fullMode) {
        // todo monitor progress
        AutoLayout.IMonitor monitor = new AutoLayout.IMonitor() {
            public boolean isCanceled() {
                return false;
            }
        };
        AutoLayout autoLayout = new AutoLayout(this, classBoxes.toArray(new ClassBox[0]));
        autoLayout.setupWrappers();
        autoLayout.setupGroups();
        // Full mode arranges boxes on a grid first; otherwise only the improvement pass adjusts
        // the existing positions.
        if (fullMode) {
            autoLayout.setupGrid();
            autoLayout.arrangeGrid(monitor);
        }
        autoLayout.improveLayout(monitor);
        autoLayout.normalize();
        // Positions changed, so the cached bounds are dropped; callers still have to mark the
        // canvas dirty and redraw.
        bounds = null;
    }

    /**
     * Forces a relayout and repaint, so intermediate positions from an auto layout become visible.
     */
    public void paintAutoLayoutProgress() {
        diagramCanvasDirty = true;
        needsFigureLayout = true;
        redraw();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public Controller getController() {
        return controller;
    }

    public void setOverlayCanvasDirty() {
        overlayCanvasDirty = true;
    }

    /**
     * A font-height-governed zoom can always zoom out. Otherwise it allows zooming while either
     * screen dimension is under three times the diagram's: a 500-wide diagram with 1200 units on
     * screen gives 1200 < 1500, so true.
     */
    public boolean canZoomOutFurther() {
        Size screenSizeOnDiagram = zoom.screenToDiagram(new Size(Window.getClientWidth(), Window.getClientHeight()));
        Oblong diagramBounds = findBounds();
        // take a shortcut if fontheight governed.
        if (zoom.isFontHeightGoverned()) {
            return true;
        }

        // otherwise keep zooming out only while the screen covers less than three times the diagram size in either direction.

        if (screenSizeOnDiagram.getWidth() < (3 * diagramBounds.getWidth())) {
            return true;
        }
        if (screenSizeOnDiagram.getHeight() < (3 * diagramBounds.getHeight())) {
            return true;
        }

        return false;
    }

    /**
     * Matches the wildcard against each top-level type's simple name, not its qualified name. It
     * sets the field directly without setSelection; the selectionChanged flag from load and the
     * redraw from the zoomToFit call after it cover the repaint.
     */
    private void selectByFilter(String pattern) {
        List<IModelType> selectedTypes = new ArrayList<IModelType>();
        for (ClassBox classBox : classBoxes) {
            if (WildcardMatcher.matches(pattern, classBox.getModelElement().getElementName())) {
                selectedTypes.add(classBox.getModelElement());
            }
        }
        selection = SelectionHelper.createTopLevelSelection(selectedTypes);
    }

    public String getCurrentDiagramStyleName() {
        return styleHelper.getDiagramStyle().getName();
    }
}
