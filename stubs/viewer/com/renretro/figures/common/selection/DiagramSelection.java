package com.renretro.figures.common.selection;

import com.renretro.model.api.elements.IModelMember;
import com.renretro.model.api.elements.IModelType;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the host product's renderer: the selected elements of a diagram, unchangeable.
 */
public class DiagramSelection {

	public static final DiagramSelection EMPTY = new DiagramSelection(new ArrayList<IModelMember>());

	private final List<IModelMember> elements;

	DiagramSelection(List<? extends IModelMember> elements) {
		this.elements = new ArrayList<IModelMember>(elements);
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	public int size() {
		return elements.size();
	}

	/** Whether the selection is one field or method rather than types. */
	public boolean isSingleMemberSelection() {
		return elements.size() == 1 && !(elements.get(0) instanceof IModelType);
	}

	/** The first selected element, or null. */
	public IModelMember getFirstElement() {
		return elements.isEmpty() ? null : elements.get(0);
	}

	public boolean contains(IModelMember element) {
		return elements.contains(element);
	}

	public DiagramSelection with(IModelMember element) {
		List<IModelMember> result = new ArrayList<IModelMember>(elements);
		if (!result.contains(element))
			result.add(element);
		return new DiagramSelection(result);
	}

	public DiagramSelection without(IModelMember element) {
		List<IModelMember> result = new ArrayList<IModelMember>(elements);
		result.remove(element);
		return new DiagramSelection(result);
	}

	/** Selected ones of the given types become unselected, the others selected. */
	public DiagramSelection invertStatesOf(List<IModelType> types) {
		DiagramSelection result = this;
		for (IModelType type : types)
			result = contains(type) ? result.without(type) : result.with(type);
		return result;
	}
}
