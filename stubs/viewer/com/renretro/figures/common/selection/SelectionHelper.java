/*
 * Static helpers that build type selections from a type, type list or box's element.
 */
package com.renretro.figures.common.selection;

import com.renretro.figures.common.boxes.ClassBox;
import com.renretro.model.api.elements.IModelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the host product's renderer: selections of types and boxes.
 */
public class SelectionHelper {

	public static DiagramSelection createTopLevelSelection(IModelType type) {
		return new DiagramSelection(Collections.singletonList(type));
	}

	public static DiagramSelection createTopLevelSelection(List<IModelType> types) {
		return new DiagramSelection(types);
	}

	public static DiagramSelection createSelection(ClassBox classBox) {
		return createTopLevelSelection(classBox.getModelElement());
	}

	public static List<IModelType> collectTypesOf(List<ClassBox> classBoxes) {
		List<IModelType> result = new ArrayList<IModelType>();
		for (ClassBox box : classBoxes)
			result.add(box.getModelElement());
		return result;
	}

	private SelectionHelper() {
	}
}
