/*
 * Pairs a filter with its ordered switch values, passes both to the filter when testing a type,
 * and prints them as signature(values).
 */
package com.renretro.filters.common.switches;

import com.renretro.filters.common.model.IModelElementFilter;
import com.renretro.model.common.members.IModelType;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter together with the values of its switches.
 */
public class ModelElementFilterAndSwitchValues {

	public final IModelElementFilter elementFilter;
	public final List<String> switchValues = new ArrayList<String>();

	public ModelElementFilterAndSwitchValues(IModelElementFilter elementFilter) {
		this.elementFilter = elementFilter;
	}

	public void setValue(int index, String value) {
		// Pads with empty strings up to the index. For example, setValue(3, "x") on an empty list
		// leaves "", "", "", "x".
		while (switchValues.size() <= index)
			switchValues.add(""); //$NON-NLS-1$
		switchValues.set(index, value);
	}

	public boolean includes(IModelType type) {
		return elementFilter.includes(type, switchValues);
	}

	@Override
	public String toString() {
		if (switchValues.isEmpty())
			return elementFilter.getSignature();
		return elementFilter.getSignature() + "(" + String.join(", ", switchValues) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
