package com.renretro.filters.api;

import com.renretro.filters.common.model.IModelElementFilter;
import com.renretro.filters.common.model.IModelTypeFilter;
import com.renretro.filters.common.util.IModelElementFilterFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the host product's filter registry: a few plain filters. A signature it does
 * not hold gets a filter of that signature that lets every element through.
 */
public class DisplayStyleRegistry {

	private final Map<String, PlainFilter> filters = new LinkedHashMap<String, PlainFilter>();

	DisplayStyleRegistry() {
		for (PlainFilter.Rule rule : PlainFilter.Rule.values())
			filters.put(rule.signature, new PlainFilter(rule.signature, rule, true));
	}

	public IModelElementFilter getModelElementFilter(String signature) {
		return getModelTypeFilter(signature);
	}

	public synchronized IModelTypeFilter getModelTypeFilter(String signature) {
		PlainFilter filter = filters.get(signature);
		return filter != null ? filter : new PlainFilter(signature, PlainFilter.Rule.ALL, false);
	}

	public synchronized List<IModelElementFilter> getModelElementFilters(IModelElementFilterFilter filterFilter) {
		List<IModelElementFilter> result = new ArrayList<IModelElementFilter>();
		for (PlainFilter f : filters.values())
			if (filterFilter.accepts(f))
				result.add(f);
		return result;
	}
}
