package com.renretro.filters.common.model;

import com.renretro.filters.common.util.IModelElementFilterFilter;

/**
 * A filter of types.
 */
public interface IModelTypeFilter extends IModelElementFilter {

	/** Accepts every type filter. */
	IModelElementFilterFilter ALL_TYPE_FILTERS = new IModelElementFilterFilter() {
		@Override
		public boolean accepts(IModelElementFilter filter) {
			return filter instanceof IModelTypeFilter;
		}
	};

	/** The stereotype shown on the types it includes, or null. */
	String getStereotype();
}
