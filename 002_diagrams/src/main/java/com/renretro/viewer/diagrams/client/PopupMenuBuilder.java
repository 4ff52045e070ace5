/*
 * Builds and shows a context popup for an object in the diagram. The constructor creates an
 * auto-hiding popup placed near the given location. buildFor then adds a vertical menu bar whose
 * commands depend on the target's type, and shows the panel. Each command acts on the DiagramPanel
 * or on the target figure and then hides the popup.
 */
package com.renretro.viewer.diagrams.client;

import com.renretro.figures.common.boxes.ClassBox;
import com.renretro.figures.common.boxes.ElementBox;
import com.renretro.figures.common.boxes.TypeText;
import com.renretro.figures.common.controller.PopupEvent;
import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.lines.Association;
import com.renretro.figures.common.selection.SelectionHelper;
import com.renretro.model.api.elements.IModelType;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

public class PopupMenuBuilder implements PopupEvent.IPopupMenuBuilder {

	private final PopupPanel popupPanel;
	private final VerticalPanel popupContents;
	private final DiagramPanel diagramPanel;

	PopupMenuBuilder(DiagramPanel diagramPanel, Position location) {
		this.diagramPanel = diagramPanel;
		popupPanel = new PopupPanel(true);
		popupPanel.setStyleName("popup");  //$NON-NLS-1$
		popupContents = new VerticalPanel();
		popupPanel.add(popupContents);
		// The popup is kept at least 100 pixels from the right and bottom window edges. For
		// example, in a window 1000 wide with x = 950, only 50 pixels remain, so x becomes 900; y
		// is clamped the same way against the window height.
		int x = (int) location.getX();
		if (Window.getClientWidth() - x < 100)
			x = Window.getClientWidth() - 100;
		int y = (int) location.getY();
		if (Window.getClientHeight() - y < 100)
			y = Window.getClientHeight() - 100;
		popupPanel.setPopupPosition(x, y);
	}

	public void buildFor(Object targetObject) {

		// The checks are not exclusive, so an object that matches more than one adds one menu bar
		// per match, in this order. If nothing matches, an empty popup is still shown.
		if (targetObject instanceof ClassBox) {
			IModelType modelType = ((ClassBox) targetObject).getModelElement();
			buildFor((ClassBox) targetObject, modelType);
		}
		if (targetObject instanceof ElementBox) {
			buildForElementBox((ElementBox) targetObject);
		}
		if (targetObject instanceof Association) {
			buildForAssociation((Association) targetObject);
		}
		if (targetObject instanceof TypeText) {
			buildForTypeText((TypeText) targetObject);
		}
		if ( targetObject instanceof DiagramPanel) {
			buildForDiagramPanel();
		}
		popupPanel.show();
	}

	private void buildForDiagramPanel() {
		MenuBar bar = new MenuBar(true);
		bar.setVisible(true);
		popupContents.add(bar);
		bar.addItem(new MenuItem("Zoom to fit",true,new Command() { //$NON-NLS-1$
			public void execute() {
				diagramPanel.zoomToFit();
				popupPanel.hide();
			}
		}));
		bar.addItem(new MenuItem("Select diagram style",true,new Command() { //$NON-NLS-1$
			public void execute() {
				DiagramStyleSelectionDialog dialog = new DiagramStyleSelectionDialog(
						diagramPanel);
				dialog.center();
				dialog.show();
				popupPanel.hide();
			}
		}));
		// Calls autoLayout(true) and then zoomToFit, the same sequence as the toolbar's
		// NewLayoutButton.
		bar.addItem(new MenuItem("New layout",true,new Command() { //$NON-NLS-1$
			public void execute() {
				diagramPanel.autoLayout(true);
				diagramPanel.zoomToFit();
				popupPanel.hide();
			}
		}));
	}

	private void buildFor(final ClassBox classBox, IModelType modelType) {		
		MenuBar bar = new MenuBar(true);
		bar.setVisible(true);
		popupContents.add(bar);
		bar.addItem(new MenuItem("Zoom in", true, new Command() { //$NON-NLS-1$
			public void execute() {
				classBox.zoomTo();
				popupPanel.hide();
				diagramPanel.redraw();
			}
		}));
	}
	
	private void buildForElementBox(ElementBox elementBox) {
	}
	public void buildForAssociation(final Association association) {
		MenuBar bar = new MenuBar(true);
		bar.setVisible(true);
		popupContents.add(bar);
		
		// The head is the association's remote class box, and its element name goes into the
		// label. Choosing the command zooms to that box's top-left corner and makes the box the
		// root's selection.
		bar.addItem(new MenuItem("Go to Head (" + association.getRemoteClassBox().getModelElement().getElementName() + ")", true, new Command() { //$NON-NLS-1$ //$NON-NLS-2$
			public void execute() {
				(association.getOwner()).getFigureRoot().zoomTo(
						association.getRemoteClassBox().getAbsoluteTopLeft());				
				association.getOwner().getFigureRoot().setSelection(
						SelectionHelper.createSelection(association.getRemoteClassBox()));
				popupPanel.hide();
				diagramPanel.redraw();
			}
		}));
		
		// The owner's name is added only when the owner is an ElementBox with a non-empty name,
		// and a null name counts as empty. For example, an owner named Foo gives "Go to Tail
		// (Foo)"; otherwise the label is just "Go to Tail".
		String elementName = ""; //$NON-NLS-1$
		if (association.getOwner() instanceof ElementBox) {
			elementName = ((ElementBox)association.getOwner()).getModelElement().getElementName();
			if (elementName == null)
				elementName = ""; //$NON-NLS-1$
			if (elementName.length() > 0)
				elementName = " (" + elementName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Unlike the head command, this one only zooms to the owner's top-left corner and leaves
		// the selection unchanged.
		bar.addItem(new MenuItem("Go to Tail" + elementName, true, new Command() { //$NON-NLS-1$
			public void execute() {
				(association.getOwner()).getFigureRoot().zoomTo(
						association.getOwner().getAbsoluteTopLeft());
				popupPanel.hide();
				diagramPanel.redraw();
			}
		}));
		
	}
	public void buildForTypeText(TypeText typeText) {
	}

}
