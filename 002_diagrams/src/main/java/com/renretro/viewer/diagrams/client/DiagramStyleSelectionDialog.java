/*
 * Shows a list box of the configuration's diagram styles, thinned to a fixed set of names, and
 * applies the chosen one to the DiagramPanel. getThinnedList runs once at construction, and the
 * list box is filled from that same list in the same order, so a list-box index is also an index
 * into diagramStyleList. The dialog is hidden after either button is clicked.
 */
package com.renretro.viewer.diagrams.client;

import com.renretro.config.common.internal.DiagramStyle;
import com.renretro.config.common.selector.IConfigurationPart;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.List;

public class DiagramStyleSelectionDialog extends DialogBox {

	public DiagramStyleSelectionDialog(final DiagramPanel diagramPanel) {
		final List<IConfigurationPart> diagramStyleList = getThinnedList(diagramPanel);

		setHTML("Diagram Style Selection - RenreTro");

		VerticalPanel vPnl = new VerticalPanel();
		this.setWidget(vPnl);
		vPnl.setSize("596px", "322px");

		final ListBox lstBox = new ListBox();
		vPnl.add(lstBox);
		lstBox.setSize("100%", "100%");
		// Shows 25 rows at once inside the fixed 596 by 322 pixel panel.
		lstBox.setVisibleItemCount(25);

		// populate the styles
		for (IConfigurationPart ce : diagramStyleList) {
			lstBox.addItem(ce.getName());
		}

		HorizontalPanel hPnl = new HorizontalPanel();
		hPnl.setVerticalAlignment(HasVerticalAlignment.ALIGN_BOTTOM);
		hPnl.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		hPnl.setSpacing(5);
		vPnl.add(hPnl);
		hPnl.setWidth("100%");

		// Add a "cancel" button to the bottom of the dialog
		Button selectButton = new Button("Cancel");
		// The button labelled Cancel only hides the dialog.
		selectButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				DiagramStyleSelectionDialog.this.hide();
			}
		});
		hPnl.add(selectButton);

		// Add a "select" button to the bottom of the dialog
		Button cancelButton = new Button("Select");
		cancelButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// getSelectedIndex gives -1 when nothing is selected, in which case the dialog
				// closes without changing the style.
				int selectedIndex = lstBox.getSelectedIndex();
				// nothing is selected when the index is negative
				if (selectedIndex >= 0) {
					diagramPanel.selectDiagramStyle((DiagramStyle) diagramStyleList.get(selectedIndex));
				}
				DiagramStyleSelectionDialog.this.hide();
			}
		});
		hPnl.add(cancelButton);
	}

	/**
	 * Keeps, in configuration order, those parts of DiagramStyle.ALL_DIAGRAM_STYLES whose name
	 * matches an entry of includeList, ignoring case; parts not named there are left out, and
	 * since the entries are distinct each part is added at most once. For example, a part named
	 * "HideConstructors" is kept, and one named "hideFields" is not.
	 */
	private List<IConfigurationPart> getThinnedList(final DiagramPanel diagramPanel) {
		String includeList[] = { "defaultDiagramStyle", "enlargedOverriding", "hideAllMembers",
				"hideConstructors", "hideGetAndSet", "hideOverridingMethods",
				"hideSerialUIDFields", "highlightAbstractClasses", "highlightAspectJ",
				"highlightDeprecated", "highlightExceptions", "highlightGeneratedClasses",
				"highlightInterfaces", "highlightJMX", "highlightJUnit3", "highlightSerializable",
				"highlightSpring", "justFieldsAndFieldLines", "showLargeStaticMembers",
				"showOnlyConstructors", "showOnlyFields", "showOnlyGetAndSet",
				"showOnlyOverridingMethods", "showOnlyStaticMembers",
				"showOnlySynchronizedMethods", "showPrivateMembersOnly", "showPublicMembersOnly",
				"standardColors" };

		List<IConfigurationPart> result = new ArrayList<IConfigurationPart>();
		for (IConfigurationPart diagramStyle : diagramPanel.getConfigurationView().getParts(
				DiagramStyle.ALL_DIAGRAM_STYLES)) {
			for (String includeStr : includeList) {
				if (includeStr.equalsIgnoreCase(diagramStyle.getName())) {
					result.add(diagramStyle);
				}
			}
		}
		return result;
	}

}
